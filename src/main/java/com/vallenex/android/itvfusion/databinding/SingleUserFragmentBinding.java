/*
 * Holds references to an avatar image and a username text inside a RelativeLayout root. Both
 * inflate overloads build the tree and pass it to bind, which looks up the two required children
 * in turn and fails on the first absent one. The resulting binding is immutable, and getRoot()
 * returns the RelativeLayout to be placed in a hierarchy.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class SingleUserFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView singleUserAvatarIv;

  @NonNull
  public final TextView singleUserUsernameTv;

  private SingleUserFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView singleUserAvatarIv, @NonNull TextView singleUserUsernameTv) {
    this.rootView = rootView;
    this.singleUserAvatarIv = singleUserAvatarIv;
    this.singleUserUsernameTv = singleUserUsernameTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleUserFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleUserFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root, which bind needs, while
    // parent still supplies layout params. A true attachToParent with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.single_user_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleUserFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the first missing view.
    int id;
    // If the avatar is missing, the username is never checked and id names single_user_avatar_iv.
    missingId: {
      id = R.id.single_user_avatar_iv;
      ImageView singleUserAvatarIv = ViewBindings.findChildViewById(rootView, id);
      if (singleUserAvatarIv == null) {
        break missingId;
      }

      id = R.id.single_user_username_tv;
      TextView singleUserUsernameTv = ViewBindings.findChildViewById(rootView, id);
      if (singleUserUsernameTv == null) {
        break missingId;
      }

      // The root is cast only after both children are found. A non-RelativeLayout root throws
      // ClassCastException instead of the missing-view error.
      return new SingleUserFragmentBinding((RelativeLayout) rootView, singleUserAvatarIv,
          singleUserUsernameTv);
    }
    // Reached only through a break, so id always holds the identifier of a view that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
