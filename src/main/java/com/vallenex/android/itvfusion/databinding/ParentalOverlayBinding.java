/*
 * Binds the parental_overlay layout, whose root is a single TextView. bind has no child lookups.
 * It checks for null and then stores the same TextView both as the root and as parentalAlertView.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenex.android.itvfusion.R;

public final class ParentalOverlayBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView parentalAlertView;

  private ParentalOverlayBinding(@NonNull TextView rootView, @NonNull TextView parentalAlertView) {
    this.rootView = rootView;
    this.parentalAlertView = parentalAlertView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ParentalOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParentalOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    View root = inflater.inflate(R.layout.parental_overlay, parent, false);
    if (attachToRoot) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParentalOverlayBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The alert view is the root itself, not a child. Both fields therefore refer to one object,
    // and a root that is not a TextView throws ClassCastException here.
    TextView parentalAlertView = (TextView) rootView;

    return new ParentalOverlayBinding((TextView) rootView, parentalAlertView);
  }
}
