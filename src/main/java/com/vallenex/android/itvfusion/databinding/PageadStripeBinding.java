/*
 * Binds the pagead_stripe layout: a title text and an included stripe container under a
 * LinearLayoutCompat root. bind looks up the title first, then finds the container view and binds
 * it through StripeContainerBinding.bind. The container's own views are therefore reached through
 * the stripeContainer field rather than as direct fields. If either lookup finds nothing, bind
 * throws with the missing resource name.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class PageadStripeBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView pageadStripeTitle;

  @NonNull
  public final StripeContainerBinding stripeContainer;

  private PageadStripeBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView pageadStripeTitle, @NonNull StripeContainerBinding stripeContainer) {
    this.rootView = rootView;
    this.pageadStripeTitle = pageadStripeTitle;
    this.stripeContainer = stripeContainer;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static PageadStripeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageadStripeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    // Passing parent with false gives the root parent's layout params while leaving attachment to
    // the addView below. That call only runs for attachToRoot, and a null parent there would fail.
    View root = inflater.inflate(R.layout.pagead_stripe, parent, false);
    if (attachToRoot) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageadStripeBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported.
    int id;
    missingId: {
      id = R.id.pagead_stripe_title;
      AppCompatTextView pageadStripeTitle = ViewBindings.findChildViewById(rootView, id);
      if (pageadStripeTitle == null) {
        break missingId;
      }

      id = R.id.stripe_container;
      // Kept as a plain View because it is only handed to the nested binding, not stored directly.
      View stripeContainer = ViewBindings.findChildViewById(rootView, id);
      if (stripeContainer == null) {
        break missingId;
      }
      // Runs only after the container view is known to exist, so the nested bind always receives a
      // non-null view.
      StripeContainerBinding binding_stripeContainer = StripeContainerBinding.bind(stripeContainer);

      // The root must be a LinearLayoutCompat for this cast to succeed.
      return new PageadStripeBinding((LinearLayoutCompat) rootView, pageadStripeTitle,
          binding_stripeContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
