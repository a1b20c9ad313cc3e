/*
 * Binds the decoder_type_dialog_layout, whose RadioGroup root holds the radioHardware and
 * radioSoftware buttons. Because both buttons sit in one RadioGroup, checking one unchecks the
 * other. Both inflate overloads lead to bind, which requires both buttons to be present and
 * otherwise throws a NullPointerException naming the missing id.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class DecoderTypeDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final RadioGroup rootView;

  @NonNull
  public final RadioButton radioHardware;

  @NonNull
  public final RadioButton radioSoftware;

  private DecoderTypeDialogLayoutBinding(@NonNull RadioGroup rootView,
      @NonNull RadioButton radioHardware, @NonNull RadioButton radioSoftware) {
    this.rootView = rootView;
    this.radioHardware = radioHardware;
    this.radioSoftware = radioSoftware;
  }

  @Override
  @NonNull
  public RadioGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static DecoderTypeDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DecoderTypeDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params here. Attaching is done by addView, so parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.decoder_type_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DecoderTypeDialogLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // radio_hardware is searched first, so if both buttons are missing the message names
      // radio_hardware.
      id = R.id.radio_hardware;
      RadioButton radioHardware = ViewBindings.findChildViewById(rootView, id);
      if (radioHardware == null) {
        break missingId;
      }

      id = R.id.radio_software;
      RadioButton radioSoftware = ViewBindings.findChildViewById(rootView, id);
      if (radioSoftware == null) {
        break missingId;
      }

      // The root must be a RadioGroup, or this cast throws ClassCastException.
      return new DecoderTypeDialogLayoutBinding((RadioGroup) rootView, radioHardware, radioSoftware);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
