/*
 * Binds a layout whose root is a FragmentLayout and exposes no child views. inflate builds it from
 * R.layout.remote_fragment, and bind only checks for null and casts the root, so getRoot is the
 * sole accessor.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.phones.views.FragmentLayout;

public final class RemoteFragmentBinding implements ViewBinding {
  @NonNull
  private final FragmentLayout rootView;

  private RemoteFragmentBinding(@NonNull FragmentLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FragmentLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RemoteFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RemoteFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.remote_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RemoteFragmentBinding bind(@NonNull View rootView) {
    // The annotation is not enforced at run time, so this check gives a null root a
    // NullPointerException whose message is rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type fails here with ClassCastException.
    return new RemoteFragmentBinding((FragmentLayout) rootView);
  }
}
