/*
 * Binds the drawer_header_layout view tree, a ConstraintLayout root with two ImageView children,
 * to typed fields. The inflate overloads create the tree from that layout and delegate to bind.
 * bind looks up the logo image and then the user image by id, and throws naming the id at the
 * first one not found.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class DrawerHeaderLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView drawerHeaderLogoIv;

  @NonNull
  public final ImageView drawerHeaderUserIv;

  /**
   * Only bind calls this, and only after both images were found.
   */
  private DrawerHeaderLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView drawerHeaderLogoIv, @NonNull ImageView drawerHeaderUserIv) {
    this.rootView = rootView;
    this.drawerHeaderLogoIv = drawerHeaderLogoIv;
    this.drawerHeaderUserIv = drawerHeaderUserIv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout's own root. The parent, if any, only
    // supplies layout params, and attaching happens in the addView call below.
    View root = inflater.inflate(R.layout.drawer_header_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerHeaderLayoutBinding bind(@NonNull View rootView) {
    // The first missing child breaks out to the error below with its id.
    int id;
    missingId: {
      // The logo is checked first, so when both images are missing the error names
      // drawer_header_logo_iv.
      id = R.id.drawer_header_logo_iv;
      ImageView drawerHeaderLogoIv = ViewBindings.findChildViewById(rootView, id);
      if (drawerHeaderLogoIv == null) {
        break missingId;
      }

      id = R.id.drawer_header_user_iv;
      ImageView drawerHeaderUserIv = ViewBindings.findChildViewById(rootView, id);
      if (drawerHeaderUserIv == null) {
        break missingId;
      }

      // Casting requires the inflated root to be a ConstraintLayout; any other root class throws
      // ClassCastException.
      return new DrawerHeaderLayoutBinding((ConstraintLayout) rootView, drawerHeaderLogoIv,
          drawerHeaderUserIv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
