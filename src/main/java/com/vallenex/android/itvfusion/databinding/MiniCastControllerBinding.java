/*
 * Wraps the root view of the mini_cast_controller layout and exposes no child views, so callers
 * reach its contents only through getRoot. Both inflate overloads end in bind, which only checks
 * for null and stores the root.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenex.android.itvfusion.R;

public final class MiniCastControllerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private MiniCastControllerBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MiniCastControllerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MiniCastControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    // Passing parent with false lets the inflater use parent's layout params for the root without
    // attaching it. The addView below attaches it only when attachToRoot is set, so a true
    // attachToRoot needs a non-null parent.
    View root = inflater.inflate(R.layout.mini_cast_controller, parent, false);
    if (attachToRoot) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MiniCastControllerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new MiniCastControllerBinding(rootView);
  }
}
