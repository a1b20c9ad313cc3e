/*
 * Holds the root ScrollView of the ui_components_buttons layout, which exposes no child views, so
 * binding only checks and casts the root.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenex.android.itvfusion.R;

public final class UiComponentsButtonsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  private UiComponentsButtonsBinding(@NonNull ScrollView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static UiComponentsButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiComponentsButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only. The view is attached by hand when attachToParent
    // is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.ui_components_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiComponentsButtonsBinding bind(@NonNull View rootView) {
    // With no children to look up, a null root is the only failure checked; a root that is not a
    // ScrollView fails at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new UiComponentsButtonsBinding((ScrollView) rootView);
  }
}
