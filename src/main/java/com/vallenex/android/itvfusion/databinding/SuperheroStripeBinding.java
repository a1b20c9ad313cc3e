/*
 * Binds the superhero_stripe layout: a ConstraintLayout holding an included stripe container and a
 * RecyclerDotsView. bind first finds the container view and wraps it in a nested
 * StripeContainerBinding, so its children are reachable through stripeContainer. It then finds the
 * dots view; if either id is missing, it throws a NullPointerException naming it.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.views.RecyclerDotsView;

public final class SuperheroStripeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding over the included container, not the raw view.
   */
  @NonNull
  public final StripeContainerBinding stripeContainer;

  @NonNull
  public final RecyclerDotsView stripeDotsView;

  private SuperheroStripeBinding(@NonNull ConstraintLayout rootView,
      @NonNull StripeContainerBinding stripeContainer,
      @NonNull RecyclerDotsView stripeDotsView) {
    this.rootView = rootView;
    this.stripeContainer = stripeContainer;
    this.stripeDotsView = stripeDotsView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SuperheroStripeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SuperheroStripeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the binding's root is always the layout root; attaching afterwards
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.superhero_stripe, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SuperheroStripeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.stripe_container;
      View stripeContainer = ViewBindings.findChildViewById(rootView, id);
      if (stripeContainer == null) {
        break missingId;
      }
      // The nested bind runs before stripe_dots_view is looked up, so any exception it raises
      // comes before a missing dots view is noticed.
      StripeContainerBinding binding_stripeContainer = StripeContainerBinding.bind(stripeContainer);

      id = R.id.stripe_dots_view;
      RecyclerDotsView stripeDotsView = ViewBindings.findChildViewById(rootView, id);
      if (stripeDotsView == null) {
        break missingId;
      }

      return new SuperheroStripeBinding((ConstraintLayout) rootView, binding_stripeContainer,
          stripeDotsView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
