/*
 * Binds a layout whose whole content is one TextView, exposing it both as the root and as
 * detailsAssetCategories. No child lookup is needed, so bind only rejects null and casts.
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

public final class DetailsInfoContentLayoutBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView detailsAssetCategories;

  private DetailsInfoContentLayoutBinding(@NonNull TextView rootView,
      @NonNull TextView detailsAssetCategories) {
    this.rootView = rootView;
    this.detailsAssetCategories = detailsAssetCategories;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailsInfoContentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailsInfoContentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.details_info_content_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailsInfoContentLayoutBinding bind(@NonNull View rootView) {
    // Annotations are not enforced at runtime, so a null view is rejected here with the message
    // rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A view that is not a TextView throws ClassCastException here, so bind never returns a
    // partial binding.
    TextView rootView_ = (TextView) rootView;
    // Same object as rootView_, so getRoot and detailsAssetCategories return one TextView.
    TextView detailsAssetCategories = (TextView) rootView;

    return new DetailsInfoContentLayoutBinding(rootView_, detailsAssetCategories);
  }
}
