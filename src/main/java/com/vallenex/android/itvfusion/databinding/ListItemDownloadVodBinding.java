/*
 * Binds the list_item_download_vod layout for a list row. The row holds an image area with its
 * title, lock and play icons, the item titles, a download icon, a progress bar and two status
 * texts. inflate creates the row and bind resolves eleven required children in a fixed order.
 * Building the binding is all or nothing: the first missing id ends bind with a
 * NullPointerException naming it. listItemContainer is not looked up; it is the root itself.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.views.DownloadIconView;

public final class ListItemDownloadVodBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A custom view from the app's shared views; the lookup result is assigned to this type, so a
   * different class under download_icon_view throws a ClassCastException in bind.
   */
  @NonNull
  public final DownloadIconView downloadIconView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final FrameLayout imageContainer;

  @NonNull
  public final AppCompatTextView imageTitle;

  @NonNull
  public final AppCompatTextView itemSubtitle;

  @NonNull
  public final AppCompatTextView itemTitle;

  /**
   * Refers to the same object as rootView. It is a public, typed handle to the row root, next to
   * the private field behind getRoot.
   */
  @NonNull
  public final LinearLayout listItemContainer;

  @NonNull
  public final ImageView lock;

  @NonNull
  public final ImageView playImage;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatTextView statusText1;

  @NonNull
  public final AppCompatTextView statusText2;

  /**
   * Private; bind supplies every argument after its checks, and the constructor only stores them.
   */
  private ListItemDownloadVodBinding(@NonNull LinearLayout rootView,
      @NonNull DownloadIconView downloadIconView, @NonNull ImageView image,
      @NonNull FrameLayout imageContainer, @NonNull AppCompatTextView imageTitle,
      @NonNull AppCompatTextView itemSubtitle, @NonNull AppCompatTextView itemTitle,
      @NonNull LinearLayout listItemContainer, @NonNull ImageView lock,
      @NonNull ImageView playImage, @NonNull ProgressBar progressBar,
      @NonNull AppCompatTextView statusText1, @NonNull AppCompatTextView statusText2) {
    this.rootView = rootView;
    this.downloadIconView = downloadIconView;
    this.image = image;
    this.imageContainer = imageContainer;
    this.imageTitle = imageTitle;
    this.itemSubtitle = itemSubtitle;
    this.itemTitle = itemTitle;
    this.listItemContainer = listItemContainer;
    this.lock = lock;
    this.playImage = playImage;
    this.progressBar = progressBar;
    this.statusText1 = statusText1;
    this.statusText2 = statusText2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemDownloadVodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemDownloadVodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind always gets the row itself. With attachToParent true,
    // the row is added with addView after inflation.
    View root = inflater.inflate(R.layout.list_item_download_vod, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemDownloadVodBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    missingId: {
      // Each lookup sets id first. For example, if progress_bar is missing, the message names
      // progress_bar, even though download_icon_view through play_image were found.
      id = R.id.download_icon_view;
      DownloadIconView downloadIconView = ViewBindings.findChildViewById(rootView, id);
      if (downloadIconView == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.image_container;
      FrameLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.image_title;
      AppCompatTextView imageTitle = ViewBindings.findChildViewById(rootView, id);
      if (imageTitle == null) {
        break missingId;
      }

      id = R.id.item_subtitle;
      AppCompatTextView itemSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (itemSubtitle == null) {
        break missingId;
      }

      id = R.id.item_title;
      AppCompatTextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      // The root itself, cast instead of searched for. id is not changed here, so a missing view
      // can never be reported under this container.
      LinearLayout listItemContainer = (LinearLayout) rootView;

      // Lookups resume after the root cast; this cast runs before lock is searched for, so a root
      // that is not a LinearLayout fails here with a ClassCastException rather than with a
      // missing-view message.
      id = R.id.lock;
      ImageView lock = ViewBindings.findChildViewById(rootView, id);
      if (lock == null) {
        break missingId;
      }

      id = R.id.play_image;
      ImageView playImage = ViewBindings.findChildViewById(rootView, id);
      if (playImage == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.status_text_1;
      AppCompatTextView statusText1 = ViewBindings.findChildViewById(rootView, id);
      if (statusText1 == null) {
        break missingId;
      }

      id = R.id.status_text_2;
      AppCompatTextView statusText2 = ViewBindings.findChildViewById(rootView, id);
      if (statusText2 == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed; the same root is passed twice, once as
      // rootView and once as listItemContainer.
      return new ListItemDownloadVodBinding((LinearLayout) rootView, downloadIconView, image,
          imageContainer, imageTitle, itemSubtitle, itemTitle, listItemContainer, lock, playImage,
          progressBar, statusText1, statusText2);
    }
    // Only a break reaches this line, so id always names a required view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
