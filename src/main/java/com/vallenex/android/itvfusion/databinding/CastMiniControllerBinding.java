/*
 * Binds the cast_mini_controller tree, whose root is a LinearLayout, to typed fields for its nine
 * required child views plus the root itself. inflate produces the tree and passes its root to
 * bind. bind searches the ids in a fixed order. It throws a NullPointerException with the resource
 * name of the first absent id, or otherwise returns a binding with every field set.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class CastMiniControllerBinding implements ViewBinding {
  /**
   * Same object as containerAll, since both come from the single root cast in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as ImageView, so the lookup accepts any ImageView subclass under button_0,
   * ImageButton included.
   */
  @NonNull
  public final ImageView button0;

  @NonNull
  public final ImageView button1;

  @NonNull
  public final ImageView button2;

  /**
   * Typed as plain View, so a view of any class under the center id satisfies bind.
   */
  @NonNull
  public final View center;

  @NonNull
  public final LinearLayout containerAll;

  @NonNull
  public final RelativeLayout containerCurrent;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView titleView;

  /**
   * The argument order must match the call at the end of bind. Several parameters share the
   * ImageView or TextView types, so a swapped pair would still compile.
   */
  private CastMiniControllerBinding(@NonNull LinearLayout rootView, @NonNull ImageView button0,
      @NonNull ImageView button1, @NonNull ImageView button2, @NonNull View center,
      @NonNull LinearLayout containerAll, @NonNull RelativeLayout containerCurrent,
      @NonNull ImageView iconView, @NonNull ProgressBar progressBar,
      @NonNull TextView subtitleView, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.button0 = button0;
    this.button1 = button1;
    this.button2 = button2;
    this.center = center;
    this.containerAll = containerAll;
    this.containerCurrent = containerCurrent;
    this.iconView = iconView;
    this.progressBar = progressBar;
    this.subtitleView = subtitleView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CastMiniControllerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CastMiniControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so root is the LinearLayout itself rather than parent. With attachToParent
    // true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.cast_mini_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CastMiniControllerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.button_0;
      ImageView button0 = ViewBindings.findChildViewById(rootView, id);
      if (button0 == null) {
        break missingId;
      }

      id = R.id.button_1;
      ImageView button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button_2;
      ImageView button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.center;
      View center = ViewBindings.findChildViewById(rootView, id);
      if (center == null) {
        break missingId;
      }

      // No id search for this field. The root is cast and reused, which throws a
      // ClassCastException if it is not a LinearLayout, before container_current and the later ids
      // are checked.
      LinearLayout containerAll = (LinearLayout) rootView;

      id = R.id.container_current;
      RelativeLayout containerCurrent = ViewBindings.findChildViewById(rootView, id);
      if (containerCurrent == null) {
        break missingId;
      }

      id = R.id.icon_view;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.subtitle_view;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded. The root is cast a second time here for
      // rootView and refers to the same object as containerAll.
      return new CastMiniControllerBinding((LinearLayout) rootView, button0, button1, button2,
          center, containerAll, containerCurrent, iconView, progressBar, subtitleView, titleView);
    }
    // For example, a tree missing icon_view but holding button_0 through container_current ends
    // here with id set to icon_view, so the message ends in id/icon_view. progressBar and the ids
    // after it are not searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
