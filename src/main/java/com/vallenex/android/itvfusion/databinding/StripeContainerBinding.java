/*
 * Binds a horizontal-list container layout whose FrameLayout root also serves as the stripe
 * container. It holds a RecyclerView plus two text views for the loading and no-results states.
 * Both inflate overloads create the tree and pass it to bind, which checks the three children in
 * order and throws naming the first absent one. The binding only holds the views; showing one
 * state or another is left to the caller.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class StripeContainerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The root itself, assigned without a lookup, so it is the same object getRoot() returns.
   */
  @NonNull
  public final FrameLayout stripeContainer;

  @NonNull
  public final TextView stripeLoadingIndicator;

  @NonNull
  public final TextView stripeNoResults;

  /**
   * Typed as the androidx RecyclerView, so a list view of another class with this id makes bind
   * throw ClassCastException at assignment.
   */
  @NonNull
  public final RecyclerView stripeRecyclerView;

  private StripeContainerBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout stripeContainer, @NonNull TextView stripeLoadingIndicator,
      @NonNull TextView stripeNoResults, @NonNull RecyclerView stripeRecyclerView) {
    this.rootView = rootView;
    this.stripeContainer = stripeContainer;
    this.stripeLoadingIndicator = stripeLoadingIndicator;
    this.stripeNoResults = stripeNoResults;
    this.stripeRecyclerView = stripeRecyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StripeContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StripeContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that bind receives this layout's root, not parent. The addView
    // below attaches it on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.stripe_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StripeContainerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the first missing view.
    int id;
    missingId: {
      // Taken before any lookup. A root that is not a FrameLayout throws ClassCastException here,
      // before any missing child can be reported.
      FrameLayout stripeContainer = (FrameLayout) rootView;

      id = R.id.stripe_loading_indicator;
      TextView stripeLoadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (stripeLoadingIndicator == null) {
        break missingId;
      }

      id = R.id.stripe_no_results;
      TextView stripeNoResults = ViewBindings.findChildViewById(rootView, id);
      if (stripeNoResults == null) {
        break missingId;
      }

      id = R.id.stripe_recycler_view;
      RecyclerView stripeRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (stripeRecyclerView == null) {
        break missingId;
      }

      // All three children were found. The root cast repeats the earlier one, so rootView and
      // stripeContainer refer to the same view.
      return new StripeContainerBinding((FrameLayout) rootView, stripeContainer,
          stripeLoadingIndicator, stripeNoResults, stripeRecyclerView);
    }
    // Only a break reaches this point. If the loading indicator exists but stripe_no_results does
    // not, id names stripe_no_results and the RecyclerView is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
