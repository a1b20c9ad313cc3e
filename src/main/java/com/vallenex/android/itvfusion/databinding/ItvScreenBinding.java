/*
 * Binds the itv_screen layout, which has an icon and a name that must exist and a pull view that
 * may be absent. The root is kept as a plain View and is never cast, so any root type is accepted.
 * inflate hands the new root to bind. bind fails only for the two required views; itvScreenPull is
 * stored as found, null included, and callers must check it before use.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class ItvScreenBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView itvScreenIcon;

  @NonNull
  public final TextView itvScreenName;

  /**
   * The only field marked Nullable; it is null whenever itv_screen_pull is not found under the
   * root.
   */
  @Nullable
  public final ImageView itvScreenPull;

  private ItvScreenBinding(@NonNull View rootView, @NonNull ImageView itvScreenIcon,
      @NonNull TextView itvScreenName, @Nullable ImageView itvScreenPull) {
    this.rootView = rootView;
    this.itvScreenIcon = itvScreenIcon;
    this.itvScreenName = itvScreenName;
    this.itvScreenPull = itvScreenPull;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItvScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItvScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.itv_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItvScreenBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    missingId: {
      id = R.id.itv_screen_icon;
      ImageView itvScreenIcon = ViewBindings.findChildViewById(rootView, id);
      if (itvScreenIcon == null) {
        break missingId;
      }

      id = R.id.itv_screen_name;
      TextView itvScreenName = ViewBindings.findChildViewById(rootView, id);
      if (itvScreenName == null) {
        break missingId;
      }

      // id is still set here, but no break follows this lookup. A missing pull view never reaches
      // the error path and never appears in its message.
      id = R.id.itv_screen_pull;
      ImageView itvScreenPull = ViewBindings.findChildViewById(rootView, id);

      // Takes rootView as it is, with no cast, so this step cannot throw a ClassCastException.
      return new ItvScreenBinding(rootView, itvScreenIcon, itvScreenName, itvScreenPull);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
