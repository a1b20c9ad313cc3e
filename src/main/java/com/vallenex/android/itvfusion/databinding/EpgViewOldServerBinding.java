/*
 * Binds the epg_view_old_server layout, whose root is the app's EpgView and which has no other
 * bound children. bind checks the root for null and uses it for both rootView and epgView, so the
 * two always refer to the same view.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.views.EpgView;

public final class EpgViewOldServerBinding implements ViewBinding {
  @NonNull
  private final EpgView rootView;

  @NonNull
  public final EpgView epgView;

  private EpgViewOldServerBinding(@NonNull EpgView rootView, @NonNull EpgView epgView) {
    this.rootView = rootView;
    this.epgView = epgView;
  }

  @Override
  @NonNull
  public EpgView getRoot() {
    return rootView;
  }

  @NonNull
  public static EpgViewOldServerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EpgViewOldServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.epg_view_old_server, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EpgViewOldServerBinding bind(@NonNull View rootView) {
    // Runtime null guard; with no child lookups, this and a wrong root class are the only ways
    // bind can fail.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other class fails here with ClassCastException.
    EpgView epgView = (EpgView) rootView;

    return new EpgViewOldServerBinding((EpgView) rootView, epgView);
  }
}
