/*
 * Binds the fragment_step_server layout: a LinearLayout root, a continue button of type
 * MinervaButton and a TextInputEditText for the server address. inflate builds the tree and passes
 * its root to bind. bind resolves the button and then the text field by id and throws a
 * NullPointerException naming the first one missing.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.views.MinervaButton;

public final class FragmentStepServerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MinervaButton btnContinue;

  @NonNull
  public final TextInputEditText serverAddress;

  private FragmentStepServerBinding(@NonNull LinearLayout rootView,
      @NonNull MinervaButton btnContinue, @NonNull TextInputEditText serverAddress) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.serverAddress = serverAddress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStepServerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStepServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends layout params only. If attachToParent is true, parent must be non-null, since
    // addView is called on it.
    View root = inflater.inflate(R.layout.fragment_step_server, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStepServerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.btn_continue;
      // Here the view with id btn_continue must be a MinervaButton or a subclass of it.
      // FragmentStepOperatorBinding types the same id as MaterialButton for its own layout.
      MinervaButton btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.server_address;
      TextInputEditText serverAddress = ViewBindings.findChildViewById(rootView, id);
      if (serverAddress == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new FragmentStepServerBinding((LinearLayout) rootView, btnContinue, serverAddress);
    }
    // getResourceName turns the failed id into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
