/*
 * Binds the superhero_widescreen_stripe layout, which has the same shape as the narrow stripe
 * binding. Its ConstraintLayout root holds an included stripe container, exposed as a nested
 * StripeContainerBinding, and a RecyclerDotsView. Both views are required, and bind checks them in
 * that order, throwing a NullPointerException with the resource name of the first one that is
 * absent.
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

public final class SuperheroWidescreenStripeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final StripeContainerBinding stripeContainer;

  @NonNull
  public final RecyclerDotsView stripeDotsView;

  private SuperheroWidescreenStripeBinding(@NonNull ConstraintLayout rootView,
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
  public static SuperheroWidescreenStripeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SuperheroWidescreenStripeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so inflate returns the layout root itself; the optional
    // attach happens next and needs a non-null parent.
    View root = inflater.inflate(R.layout.superhero_widescreen_stripe, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SuperheroWidescreenStripeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.stripe_container;
      View stripeContainer = ViewBindings.findChildViewById(rootView, id);
      if (stripeContainer == null) {
        break missingId;
      }
      // The container's children are bound through its own binding at this point, before
      // stripe_dots_view is checked.
      StripeContainerBinding binding_stripeContainer = StripeContainerBinding.bind(stripeContainer);

      id = R.id.stripe_dots_view;
      RecyclerDotsView stripeDotsView = ViewBindings.findChildViewById(rootView, id);
      if (stripeDotsView == null) {
        break missingId;
      }

      // Requires the layout root to be a ConstraintLayout; otherwise the cast throws
      // ClassCastException.
      return new SuperheroWidescreenStripeBinding((ConstraintLayout) rootView, binding_stripeContainer,
          stripeDotsView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
