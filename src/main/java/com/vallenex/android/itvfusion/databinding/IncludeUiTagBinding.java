/*
 * Wraps the include_ui_tag layout, whose root is itself the only TextView. tvUiTag and getRoot
 * therefore return the same object. bind does no search: it rejects a null root and casts.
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

public final class IncludeUiTagBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvUiTag;

  private IncludeUiTagBinding(@NonNull TextView rootView, @NonNull TextView tvUiTag) {
    this.rootView = rootView;
    this.tvUiTag = tvUiTag;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeUiTagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeUiTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.include_ui_tag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeUiTagBinding bind(@NonNull View rootView) {
    // An explicit check, because no lookup runs here that would fail on a null root; the message
    // names the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A cast, not a search; a root that is not a TextView throws a ClassCastException here.
    TextView tvUiTag = (TextView) rootView;

    return new IncludeUiTagBinding((TextView) rootView, tvUiTag);
  }
}
