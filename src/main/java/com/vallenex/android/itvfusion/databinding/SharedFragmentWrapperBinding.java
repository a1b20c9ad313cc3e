/*
 * Wraps a layout whose root is the project's FragmentLayout and which holds one required
 * FrameLayout child, inner_fragment. Both inflate overloads funnel into bind, which checks that
 * child and then casts the root.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.phones.views.FragmentLayout;

public final class SharedFragmentWrapperBinding implements ViewBinding {
  /**
   * Typed as FragmentLayout, so getRoot() hands callers that class without a cast.
   */
  @NonNull
  private final FragmentLayout rootView;

  @NonNull
  public final FrameLayout innerFragment;

  private SharedFragmentWrapperBinding(@NonNull FragmentLayout rootView,
      @NonNull FrameLayout innerFragment) {
    this.rootView = rootView;
    this.innerFragment = innerFragment;
  }

  @Override
  @NonNull
  public FragmentLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SharedFragmentWrapperBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SharedFragmentWrapperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params here; attaching is done by the addView below, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.shared_fragment_wrapper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SharedFragmentWrapperBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the first missing view.
    int id;
    missingId: {
      id = R.id.inner_fragment;
      FrameLayout innerFragment = ViewBindings.findChildViewById(rootView, id);
      if (innerFragment == null) {
        break missingId;
      }

      // Reached only if inner_fragment exists. A root that is not a FragmentLayout then throws
      // ClassCastException.
      return new SharedFragmentWrapperBinding((FragmentLayout) rootView, innerFragment);
    }
    // With a single lookup, this message can only name inner_fragment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
