/*
 * Wraps the details-screen button layout: a ConstraintLayout root holding an image and a separate
 * background view. Both inflate overloads create the layout detached, optionally add it to a
 * parent, and then bind finds both children and builds the binding.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class DetailsInfoButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView buttonImage;

  @NonNull
  public final View buttonImageBackground;

  private DetailsInfoButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView buttonImage, @NonNull View buttonImageBackground) {
    this.rootView = rootView;
    this.buttonImage = buttonImage;
    this.buttonImageBackground = buttonImageBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailsInfoButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the result is detached and gets no layout parameters from a parent; the
    // caller has to attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailsInfoButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent only supplies layout parameters; attaching
    // happens below through addView, which needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.details_info_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailsInfoButtonBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.button_image;
      ImageView buttonImage = ViewBindings.findChildViewById(rootView, id);
      if (buttonImage == null) {
        break missingId;
      }

      id = R.id.button_image_background;
      View buttonImageBackground = ViewBindings.findChildViewById(rootView, id);
      if (buttonImageBackground == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after both children were found, so a root of
      // another type throws ClassCastException at this point.
      return new DetailsInfoButtonBinding((ConstraintLayout) rootView, buttonImage,
          buttonImageBackground);
    }
    // The image is checked first, so if both children are absent the message ends with
    // id/button_image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
