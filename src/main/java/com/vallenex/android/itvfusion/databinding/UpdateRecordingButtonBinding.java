/*
 * Binds the update_recording_button layout, whose root is itself a Button, so the binding exposes
 * that same view both as the root and as updateRecordingButton.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenex.android.itvfusion.R;

public final class UpdateRecordingButtonBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  @NonNull
  public final Button updateRecordingButton;

  private UpdateRecordingButtonBinding(@NonNull Button rootView,
      @NonNull Button updateRecordingButton) {
    this.rootView = rootView;
    this.updateRecordingButton = updateRecordingButton;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateRecordingButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateRecordingButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; attaching on request needs a non-null parent.
    View root = inflater.inflate(R.layout.update_recording_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateRecordingButtonBinding bind(@NonNull View rootView) {
    // A null root is the only failure checked, as there are no children to find. A root that is
    // not a Button fails at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Both fields end up referring to the one root Button.
    Button updateRecordingButton = (Button) rootView;

    return new UpdateRecordingButtonBinding((Button) rootView, updateRecordingButton);
  }
}
