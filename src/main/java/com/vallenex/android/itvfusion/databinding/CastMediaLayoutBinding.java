/*
 * Binds the cast_media_layout tree, whose root is a ConstraintLayout, to typed fields. Ten child
 * views are required and separator may be absent. inflate builds the tree and hands its root to
 * bind. bind looks each id up under the root in order and returns a binding once all required ones
 * are found. Otherwise it throws a NullPointerException naming the first required id it could not
 * find.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class CastMediaLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout audioView;

  @NonNull
  public final LinearLayout audioViewList;

  @NonNull
  public final TextView audioViewTitle;

  @NonNull
  public final ImageView exitButton;

  /**
   * The only field callers must null-check. bind stores whatever the lookup returns, so this is
   * null when the tree has no view with the separator id.
   */
  @Nullable
  public final View separator;

  @NonNull
  public final RadioButton subtitleNotAvailable;

  @NonNull
  public final LinearLayout subtitleView;

  @NonNull
  public final LinearLayout subtitleViewList;

  @NonNull
  public final TextView subtitleViewTitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleView;

  /**
   * Only bind calls this. separator may be null here, while every other argument has already been
   * checked.
   */
  private CastMediaLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout audioView, @NonNull LinearLayout audioViewList,
      @NonNull TextView audioViewTitle, @NonNull ImageView exitButton, @Nullable View separator,
      @NonNull RadioButton subtitleNotAvailable, @NonNull LinearLayout subtitleView,
      @NonNull LinearLayout subtitleViewList, @NonNull TextView subtitleViewTitle,
      @NonNull TextView title, @NonNull LinearLayout titleView) {
    this.rootView = rootView;
    this.audioView = audioView;
    this.audioViewList = audioViewList;
    this.audioViewTitle = audioViewTitle;
    this.exitButton = exitButton;
    this.separator = separator;
    this.subtitleNotAvailable = subtitleNotAvailable;
    this.subtitleView = subtitleView;
    this.subtitleViewList = subtitleViewList;
    this.subtitleViewTitle = subtitleViewTitle;
    this.title = title;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CastMediaLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CastMediaLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so the returned view is the layout's ConstraintLayout rather than parent.
    // parent still supplies LayoutParams, and must be non-null when attachToParent is true because
    // addView is called on it directly.
    View root = inflater.inflate(R.layout.cast_media_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CastMediaLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.audio_view;
      LinearLayout audioView = ViewBindings.findChildViewById(rootView, id);
      if (audioView == null) {
        break missingId;
      }

      id = R.id.audio_view_list;
      LinearLayout audioViewList = ViewBindings.findChildViewById(rootView, id);
      if (audioViewList == null) {
        break missingId;
      }

      id = R.id.audio_view_title;
      TextView audioViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (audioViewTitle == null) {
        break missingId;
      }

      id = R.id.exit_button;
      ImageView exitButton = ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      // The separator is optional in this layout.
      View separator = ViewBindings.findChildViewById(rootView, R.id.separator);

      id = R.id.subtitle_not_available;
      RadioButton subtitleNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (subtitleNotAvailable == null) {
        break missingId;
      }

      id = R.id.subtitle_view;
      LinearLayout subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.subtitle_view_list;
      LinearLayout subtitleViewList = ViewBindings.findChildViewById(rootView, id);
      if (subtitleViewList == null) {
        break missingId;
      }

      id = R.id.subtitle_view_title;
      TextView subtitleViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitleViewTitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_view;
      LinearLayout titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The root cast throws a ClassCastException if the tree's root is not a ConstraintLayout. No
      // field other than rootView refers to the root.
      return new CastMediaLayoutBinding((ConstraintLayout) rootView, audioView, audioViewList,
          audioViewTitle, exitButton, separator, subtitleNotAvailable, subtitleView,
          subtitleViewList, subtitleViewTitle, title, titleView);
    }
    // Only reached through break. For instance, a tree lacking title but holding every earlier
    // required id reports the resource name of title, and title_view is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
