/*
 * Binds the fast_forward_and_rewind_onboarding layout, whose root is a RelativeLayout with no
 * bound children. bind null-checks the root and stores it both as rootView and as
 * fastForwardAndRewindOnboardingView, so getRoot and that field return the same view.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenex.android.itvfusion.R;

public final class FastForwardAndRewindOnboardingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout fastForwardAndRewindOnboardingView;

  private FastForwardAndRewindOnboardingBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout fastForwardAndRewindOnboardingView) {
    this.rootView = rootView;
    this.fastForwardAndRewindOnboardingView = fastForwardAndRewindOnboardingView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FastForwardAndRewindOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FastForwardAndRewindOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that the returned view is this layout's root and not the
    // parent.
    View root = inflater.inflate(R.layout.fast_forward_and_rewind_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FastForwardAndRewindOnboardingBinding bind(@NonNull View rootView) {
    // Runtime check, since the NonNull annotation on the parameter is not enforced by itself.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Not looked up by id: the root itself fills this field, and a root of another class throws
    // ClassCastException.
    RelativeLayout fastForwardAndRewindOnboardingView = (RelativeLayout) rootView;

    return new FastForwardAndRewindOnboardingBinding((RelativeLayout) rootView,
        fastForwardAndRewindOnboardingView);
  }
}
