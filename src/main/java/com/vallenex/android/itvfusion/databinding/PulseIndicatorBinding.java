/*
 * Binds the pulse_indicator layout, a FrameLayout root holding one AVLoadingIndicatorView. The
 * inflate overloads pass the inflated root to bind. bind looks that view up and returns a binding
 * holding it, or throws with the missing id's resource name.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.widget.indicator.AVLoadingIndicatorView;

public final class PulseIndicatorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AVLoadingIndicatorView stripeLoadingIndicator;

  private PulseIndicatorBinding(@NonNull FrameLayout rootView,
      @NonNull AVLoadingIndicatorView stripeLoadingIndicator) {
    this.rootView = rootView;
    this.stripeLoadingIndicator = stripeLoadingIndicator;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PulseIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PulseIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    // The parent only supplies layout params here; addView attaches the root when attachToRoot is
    // set, and parent must then be non-null.
    View root = inflater.inflate(R.layout.pulse_indicator, parent, false);
    if (attachToRoot) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PulseIndicatorBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported.
    int id;
    // There is only one lookup, so a break always leaves id as R.id.stripe_loading_indicator.
    missingId: {
      id = R.id.stripe_loading_indicator;
      AVLoadingIndicatorView stripeLoadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (stripeLoadingIndicator == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a FrameLayout.
      return new PulseIndicatorBinding((FrameLayout) rootView, stripeLoadingIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
