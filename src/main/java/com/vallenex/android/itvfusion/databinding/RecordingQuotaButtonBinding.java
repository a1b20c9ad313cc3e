/*
 * Wraps a layout whose whole content is a single Button and gives typed access to it. inflate
 * builds the view and hands it to bind. bind casts the root and stores it twice, once as the root
 * and once as btnIncreaseQuota.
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

public final class RecordingQuotaButtonBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  /**
   * Same object as rootView, because the layout's root is the button itself.
   */
  @NonNull
  public final Button btnIncreaseQuota;

  private RecordingQuotaButtonBinding(@NonNull Button rootView, @NonNull Button btnIncreaseQuota) {
    this.rootView = rootView;
    this.btnIncreaseQuota = btnIncreaseQuota;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static RecordingQuotaButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecordingQuotaButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.recording_quota_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecordingQuotaButtonBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // There is no child lookup, so a root that is not a Button fails here with ClassCastException.
    Button btnIncreaseQuota = (Button) rootView;

    return new RecordingQuotaButtonBinding((Button) rootView, btnIncreaseQuota);
  }
}
