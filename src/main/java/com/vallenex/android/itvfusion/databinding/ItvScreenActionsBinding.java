/*
 * Binds the itv_screen_actions layout: a LinearLayout root with an icon and a name, both required.
 * inflate creates the views and hands the root to bind. bind looks up the icon and then the name,
 * and builds the binding only when both exist. The order matters for errors: if both views are
 * missing, the message names itv_screen_action_icon, because the first failed lookup ends the
 * search.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class ItvScreenActionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itvScreenActionIcon;

  @NonNull
  public final TextView itvScreenActionName;

  /**
   * Only bind calls this, after both lookups have returned non-null views.
   */
  private ItvScreenActionsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView itvScreenActionIcon, @NonNull TextView itvScreenActionName) {
    this.rootView = rootView;
    this.itvScreenActionIcon = itvScreenActionIcon;
    this.itvScreenActionName = itvScreenActionName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItvScreenActionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItvScreenActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater, so the returned view is always the new root
    // and never the parent.
    View root = inflater.inflate(R.layout.itv_screen_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItvScreenActionsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    missingId: {
      id = R.id.itv_screen_action_icon;
      ImageView itvScreenActionIcon = ViewBindings.findChildViewById(rootView, id);
      if (itvScreenActionIcon == null) {
        break missingId;
      }

      // id is reassigned before this lookup, so a missing name is reported under its own id and
      // not under the icon's.
      id = R.id.itv_screen_action_name;
      TextView itvScreenActionName = ViewBindings.findChildViewById(rootView, id);
      if (itvScreenActionName == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws a ClassCastException here, after both children
      // have been found.
      return new ItvScreenActionsBinding((LinearLayout) rootView, itvScreenActionIcon,
          itvScreenActionName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
