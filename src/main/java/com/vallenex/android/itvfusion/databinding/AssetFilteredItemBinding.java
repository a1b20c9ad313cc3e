/*
 * Binds the asset_filtered_item layout, whose root is a ConstraintLayout, to ten typed child
 * views: two ImageViews, one plain View, a ProgressBar, five TextViews and one LinearLayout. Both
 * inflate overloads funnel into bind, which resolves each child by id in declaration order. It
 * builds the object only when all ten are present, and otherwise it aborts with a
 * NullPointerException that names the first missing view.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class AssetFilteredItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView assetsItemPoster;

  /**
   * Declared as a plain View, so the layout may use any View subclass for assets_item_tint without
   * this binding changing.
   */
  @NonNull
  public final View assetsItemTint;

  @NonNull
  public final ProgressBar assetsProgressBar;

  @NonNull
  public final TextView assetsSubcatTitle;

  @NonNull
  public final TextView channelNumber;

  @NonNull
  public final TextView tvContentDefaultCallsign;

  @NonNull
  public final ImageView tvContentDefaultChannelImage;

  @NonNull
  public final LinearLayout tvContentDefaultLayout;

  @NonNull
  public final TextView tvContentDefaultSubtitle;

  @NonNull
  public final TextView tvContentDefaultTitle;

  /**
   * Private and reached only from bind after all ten lookups succeed. Several adjacent parameters
   * are TextViews, so the argument order in bind must match this list.
   */
  private AssetFilteredItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView assetsItemPoster, @NonNull View assetsItemTint,
      @NonNull ProgressBar assetsProgressBar, @NonNull TextView assetsSubcatTitle,
      @NonNull TextView channelNumber, @NonNull TextView tvContentDefaultCallsign,
      @NonNull ImageView tvContentDefaultChannelImage, @NonNull LinearLayout tvContentDefaultLayout,
      @NonNull TextView tvContentDefaultSubtitle, @NonNull TextView tvContentDefaultTitle) {
    this.rootView = rootView;
    this.assetsItemPoster = assetsItemPoster;
    this.assetsItemTint = assetsItemTint;
    this.assetsProgressBar = assetsProgressBar;
    this.assetsSubcatTitle = assetsSubcatTitle;
    this.channelNumber = channelNumber;
    this.tvContentDefaultCallsign = tvContentDefaultCallsign;
    this.tvContentDefaultChannelImage = tvContentDefaultChannelImage;
    this.tvContentDefaultLayout = tvContentDefaultLayout;
    this.tvContentDefaultSubtitle = tvContentDefaultSubtitle;
    this.tvContentDefaultTitle = tvContentDefaultTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssetFilteredItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssetFilteredItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the layout params. Attachment is done by addView below,
    // so the returned root is the item's ConstraintLayout, not the parent.
    View root = inflater.inflate(R.layout.asset_filtered_item, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssetFilteredItemBinding bind(@NonNull View rootView) {
    // Tracks the id under lookup so the error path can name the first missing view.
    int id;
    missingId: {
      id = R.id.assets_item_poster;
      // Lookups follow field order. For example, if assets_progress_bar and channel_number are
      // both absent, the block breaks at the third lookup and only assets_progress_bar is
      // reported.
      ImageView assetsItemPoster = ViewBindings.findChildViewById(rootView, id);
      if (assetsItemPoster == null) {
        break missingId;
      }

      id = R.id.assets_item_tint;
      View assetsItemTint = ViewBindings.findChildViewById(rootView, id);
      if (assetsItemTint == null) {
        break missingId;
      }

      id = R.id.assets_progress_bar;
      ProgressBar assetsProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (assetsProgressBar == null) {
        break missingId;
      }

      id = R.id.assets_subcat_title;
      TextView assetsSubcatTitle = ViewBindings.findChildViewById(rootView, id);
      if (assetsSubcatTitle == null) {
        break missingId;
      }

      id = R.id.channel_number;
      TextView channelNumber = ViewBindings.findChildViewById(rootView, id);
      if (channelNumber == null) {
        break missingId;
      }

      id = R.id.tv_content_default_callsign;
      TextView tvContentDefaultCallsign = ViewBindings.findChildViewById(rootView, id);
      if (tvContentDefaultCallsign == null) {
        break missingId;
      }

      id = R.id.tv_content_default_channel_image;
      ImageView tvContentDefaultChannelImage = ViewBindings.findChildViewById(rootView, id);
      if (tvContentDefaultChannelImage == null) {
        break missingId;
      }

      id = R.id.tv_content_default_layout;
      // A view with this id that is not a LinearLayout fails with ClassCastException here instead
      // of reaching the missing-id path.
      LinearLayout tvContentDefaultLayout = ViewBindings.findChildViewById(rootView, id);
      if (tvContentDefaultLayout == null) {
        break missingId;
      }

      id = R.id.tv_content_default_subtitle;
      TextView tvContentDefaultSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvContentDefaultSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_content_default_title;
      TextView tvContentDefaultTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvContentDefaultTitle == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new AssetFilteredItemBinding((ConstraintLayout) rootView, assetsItemPoster,
          assetsItemTint, assetsProgressBar, assetsSubcatTitle, channelNumber,
          tvContentDefaultCallsign, tvContentDefaultChannelImage, tvContentDefaultLayout,
          tvContentDefaultSubtitle, tvContentDefaultTitle);
    }
    // Resolves the numeric id to its resource name for the message, for example one ending in
    // id/channel_number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
