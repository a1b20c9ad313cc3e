/*
 * Binds the recording_category_radio_button layout, whose root is a single RadioButton with no
 * child views. bind checks for null, casts the view to RadioButton and stores it.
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

public final class RecordingCategoryRadioButtonBinding implements ViewBinding {
  @NonNull
  private final RadioButton rootView;

  private RecordingCategoryRadioButtonBinding(@NonNull RadioButton rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RadioButton getRoot() {
    return rootView;
  }

  @NonNull
  public static RecordingCategoryRadioButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecordingCategoryRadioButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    // The parent supplies layout params only; the root is attached by addView when attachToRoot is
    // true, so parent must not be null then.
    View root = inflater.inflate(R.layout.recording_category_radio_button, parent, false);
    if (attachToRoot) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecordingCategoryRadioButtonBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout's root must be a RadioButton; any other view type throws ClassCastException here.
    return new RecordingCategoryRadioButtonBinding((RadioButton) rootView);
  }
}
