/*
 * Wraps a layout whose root is itself a RadioButton, so the binding exposes nothing but that root.
 * inflate creates the button from cast_media_radio_button and bind casts it.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenex.android.itvfusion.R;

public final class CastMediaRadioButtonBinding implements ViewBinding {
  @NonNull
  private final RadioButton rootView;

  private CastMediaRadioButtonBinding(@NonNull RadioButton rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RadioButton getRoot() {
    return rootView;
  }

  @NonNull
  public static CastMediaRadioButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CastMediaRadioButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the RadioButton itself is returned. parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.cast_media_radio_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CastMediaRadioButtonBinding bind(@NonNull View rootView) {
    // An explicit check, because no child lookup runs here that could fail first. A non-null view
    // that is not a RadioButton fails the cast below with a ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new CastMediaRadioButtonBinding((RadioButton) rootView);
  }
}
