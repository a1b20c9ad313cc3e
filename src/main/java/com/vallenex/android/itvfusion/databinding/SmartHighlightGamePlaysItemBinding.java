/*
 * Binds a list item layout with a LinearLayout root holding a background image, a plays image, a
 * name, a duration and a FrameLayout plays container. Both inflate overloads create the item and
 * pass its root to bind, which checks the five children in order. bind throws naming the first
 * absent child, and otherwise returns an immutable holder whose fields are all non-null.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class SmartHighlightGamePlaysItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final TextView duration;

  /**
   * Bound from R.id.name. The players item uses separate ids for its name texts.
   */
  @NonNull
  public final TextView name;

  @NonNull
  public final FrameLayout playsContainer;

  @NonNull
  public final ImageView playsImage;

  private SmartHighlightGamePlaysItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView backgroundImage, @NonNull TextView duration, @NonNull TextView name,
      @NonNull FrameLayout playsContainer, @NonNull ImageView playsImage) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.duration = duration;
    this.name = name;
    this.playsContainer = playsContainer;
    this.playsImage = playsImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmartHighlightGamePlaysItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmartHighlightGamePlaysItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated item's own root is returned because attachToRoot is false. Parent only supplies
    // layout params, and attaching is left to addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.smart_highlight_game_plays_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmartHighlightGamePlaysItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the first missing view.
    int id;
    // Lookups run in field order. If only plays_image is missing, the four earlier lookups succeed
    // and the message names plays_image.
    missingId: {
      id = R.id.background_image;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.plays_container;
      FrameLayout playsContainer = ViewBindings.findChildViewById(rootView, id);
      if (playsContainer == null) {
        break missingId;
      }

      id = R.id.plays_image;
      ImageView playsImage = ViewBindings.findChildViewById(rootView, id);
      if (playsImage == null) {
        break missingId;
      }

      // The root cast happens after all five children are found, so a non-LinearLayout root throws
      // ClassCastException only when no child is missing.
      return new SmartHighlightGamePlaysItemBinding((LinearLayout) rootView, backgroundImage,
          duration, name, playsContainer, playsImage);
    }
    // Reached only through a break, so id holds the identifier of the first view that could not be
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
