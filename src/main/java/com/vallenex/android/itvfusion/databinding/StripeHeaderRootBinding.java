/*
 * Wraps the stripe_header_root layout, whose root view is a StripeHeaderView, and returns it with
 * that type from getRoot. Both inflate overloads end in bind, which only checks for null and
 * casts, because no child views are looked up.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.adapters.holders.stripe.StripeHeaderView;

public final class StripeHeaderRootBinding implements ViewBinding {
  @NonNull
  private final StripeHeaderView rootView;

  private StripeHeaderRootBinding(@NonNull StripeHeaderView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public StripeHeaderView getRoot() {
    return rootView;
  }

  @NonNull
  public static StripeHeaderRootBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StripeHeaderRootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the parent only supplies layout params; attaching is a separate
    // step, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.stripe_header_root, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StripeHeaderRootBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view is not a StripeHeaderView.
    return new StripeHeaderRootBinding((StripeHeaderView) rootView);
  }
}
