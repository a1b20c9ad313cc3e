/*
 * Binds the view_waiting_wifi_line layout by inflating it straight into a required parent and then
 * finding its info_text view under that parent. As a result, the binding's root is the parent, not
 * a view created by the layout.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class ViewWaitingWifiLineBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatTextView infoText;

  private ViewWaitingWifiLineBinding(@NonNull View rootView, @NonNull AppCompatTextView infoText) {
    this.rootView = rootView;
    this.infoText = infoText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewWaitingWifiLineBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent, so bind searches parent for
    // info_text.
    inflater.inflate(R.layout.view_waiting_wifi_line, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewWaitingWifiLineBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.info_text;
      AppCompatTextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      // rootView here is whatever view was searched, which after inflate is the parent ViewGroup.
      return new ViewWaitingWifiLineBinding(rootView, infoText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
