/*
 * Binds the epg_view_new_server layout, whose root is the app's EpgView holding a channel filter
 * row. bind finds channel_filter_layout and then channel_filter_view, and throws with the first
 * missing id. It exposes the root twice, through getRoot and through the epgView field.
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
import com.vallenex.android.itvfusion.devices.shared.views.EpgView;

public final class EpgViewNewServerBinding implements ViewBinding {
  @NonNull
  private final EpgView rootView;

  @NonNull
  public final LinearLayout channelFilterLayout;

  @NonNull
  public final TextView channelFilterView;

  /**
   * Points at the same object as rootView, because bind fills both from the root view.
   */
  @NonNull
  public final EpgView epgView;

  private EpgViewNewServerBinding(@NonNull EpgView rootView,
      @NonNull LinearLayout channelFilterLayout, @NonNull TextView channelFilterView,
      @NonNull EpgView epgView) {
    this.rootView = rootView;
    this.channelFilterLayout = channelFilterLayout;
    this.channelFilterView = channelFilterView;
    this.epgView = epgView;
  }

  @Override
  @NonNull
  public EpgView getRoot() {
    return rootView;
  }

  @NonNull
  public static EpgViewNewServerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EpgViewNewServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.epg_view_new_server, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EpgViewNewServerBinding bind(@NonNull View rootView) {
    // The first missing child breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.channel_filter_layout;
      // Both filter views are searched among the EpgView's descendants. The layout is checked
      // before the text view, so it is the one named when both are absent.
      LinearLayout channelFilterLayout = ViewBindings.findChildViewById(rootView, id);
      if (channelFilterLayout == null) {
        break missingId;
      }

      id = R.id.channel_filter_view;
      TextView channelFilterView = ViewBindings.findChildViewById(rootView, id);
      if (channelFilterView == null) {
        break missingId;
      }

      // Taken from the root rather than looked up, so it has no missing-id check. A root that is
      // not an EpgView throws ClassCastException on this cast.
      EpgView epgView = (EpgView) rootView;

      return new EpgViewNewServerBinding((EpgView) rootView, channelFilterLayout, channelFilterView,
          epgView);
    }
    // Only the two filter lookups can lead here, and id holds whichever of them failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
