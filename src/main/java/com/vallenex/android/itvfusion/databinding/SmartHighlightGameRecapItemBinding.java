/*
 * Binds a recap list item layout with a LinearLayout root that wraps a ConstraintLayout principal
 * container holding an image, two text views and a timer text. Either inflate overload builds the
 * item and passes its root to bind. bind takes the root itself as the container field, then looks
 * up five children in order and throws naming the first missing one. A successful bind yields a
 * holder whose fields never change.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class SmartHighlightGameRecapItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as the root. It is not looked up by id, so getRoot() and container are
   * interchangeable.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView minutesNumber;

  /**
   * The androidx ConstraintLayout, so the layout's principal_container must be that class or the
   * cast at assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ConstraintLayout principalContainer;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView timer;

  private SmartHighlightGameRecapItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull ImageView imageView,
      @NonNull TextView minutesNumber, @NonNull ConstraintLayout principalContainer,
      @NonNull TextView textView, @NonNull TextView timer) {
    this.rootView = rootView;
    this.container = container;
    this.imageView = imageView;
    this.minutesNumber = minutesNumber;
    this.principalContainer = principalContainer;
    this.textView = textView;
    this.timer = timer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmartHighlightGameRecapItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmartHighlightGameRecapItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the item's root for bind to search. A
    // true attachToParent needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.smart_highlight_game_recap_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmartHighlightGameRecapItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the first missing view.
    int id;
    missingId: {
      // Done before any id is assigned. That is harmless because this step never breaks, but a
      // non-LinearLayout root throws ClassCastException here before any child is checked.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.minutes_number;
      TextView minutesNumber = ViewBindings.findChildViewById(rootView, id);
      if (minutesNumber == null) {
        break missingId;
      }

      id = R.id.principal_container;
      ConstraintLayout principalContainer = ViewBindings.findChildViewById(rootView, id);
      if (principalContainer == null) {
        break missingId;
      }

      // The ids imageView and textView are used exactly as the layout declares them.
      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.timer;
      TextView timer = ViewBindings.findChildViewById(rootView, id);
      if (timer == null) {
        break missingId;
      }

      // All five lookups succeeded. The root is cast a second time, for the root field, but it is
      // the same object as container.
      return new SmartHighlightGameRecapItemBinding((LinearLayout) rootView, container, imageView,
          minutesNumber, principalContainer, textView, timer);
    }
    // getResourceName turns the failed id into its package:type/entry name. For example, a missing
    // timer yields a name ending in id/timer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
