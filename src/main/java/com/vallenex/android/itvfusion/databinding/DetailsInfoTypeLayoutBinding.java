/*
 * Binds the details_info_type_layout layout, whose root is a single TextView. There are no child
 * lookups: bind only checks for null and casts.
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

public final class DetailsInfoTypeLayoutBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView detailsAssetCategories;

  private DetailsInfoTypeLayoutBinding(@NonNull TextView rootView,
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
  public static DetailsInfoTypeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailsInfoTypeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.details_info_type_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailsInfoTypeLayoutBinding bind(@NonNull View rootView) {
    // Casting null would succeed, so this check is what stops a binding with a null root from
    // being built.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The asset-categories field and the root are the same TextView object, so a change made
    // through either one shows through both. The cast throws ClassCastException if rootView is
    // another view type.
    TextView detailsAssetCategories = (TextView) rootView;

    return new DetailsInfoTypeLayoutBinding((TextView) rootView, detailsAssetCategories);
  }
}
