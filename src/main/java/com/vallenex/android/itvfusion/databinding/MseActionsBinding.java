/*
 * Binds the mse_actions layout. inflate builds the view tree, and bind finds the holder
 * LinearLayout and the title TextView under the root. The binding keeps those two views as final
 * fields beside a LinearLayout root. bind looks the views up in a fixed order and stops at the
 * first one it cannot find, throwing with that view's resource name.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class MseActionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout mseActionsHolder;

  @NonNull
  public final TextView mseActionsTitle;

  private MseActionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout mseActionsHolder, @NonNull TextView mseActionsTitle) {
    this.rootView = rootView;
    this.mseActionsHolder = mseActionsHolder;
    this.mseActionsTitle = mseActionsTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MseActionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MseActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    // The parent only supplies layout params here, because the inflater is told not to attach.
    // addView attaches the root only for attachToRoot, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.mse_actions, parent, false);
    if (attachToRoot) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MseActionsBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported.
    int id;
    // A break skips the return and leaves id set to the lookup that failed. For example, if the
    // holder is found but the title is not, id is R.id.mse_actions_title and the exception message
    // ends with that resource's name.
    missingId: {
      id = R.id.mse_actions_holder;
      LinearLayout mseActionsHolder = ViewBindings.findChildViewById(rootView, id);
      if (mseActionsHolder == null) {
        break missingId;
      }

      id = R.id.mse_actions_title;
      TextView mseActionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (mseActionsTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new MseActionsBinding((LinearLayout) rootView, mseActionsHolder, mseActionsTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
