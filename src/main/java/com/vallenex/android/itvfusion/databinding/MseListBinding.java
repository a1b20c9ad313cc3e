/*
 * Binds the mse_list layout: a ListView and its title TextView under a LinearLayout root, held as
 * final fields. Both inflate overloads feed the inflated root into bind. bind checks the list
 * first and the title second, and throws naming the first id it cannot find.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class MseListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView mseList;

  @NonNull
  public final TextView mseListTitle;

  private MseListBinding(@NonNull LinearLayout rootView, @NonNull ListView mseList,
      @NonNull TextView mseListTitle) {
    this.rootView = rootView;
    this.mseList = mseList;
    this.mseListTitle = mseListTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MseListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MseListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToRoot) {
    // The parent gives the root its layout params while it stays detached. It is attached by
    // addView only when attachToRoot is true, and then parent must not be null.
    View root = inflater.inflate(R.layout.mse_list, parent, false);
    if (attachToRoot) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MseListBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported.
    int id;
    // A failed lookup breaks out of this block with id still set to the missing view. For example,
    // if mse_list is absent, id stays R.id.mse_list and the title is never looked up.
    missingId: {
      id = R.id.mse_list;
      ListView mseList = ViewBindings.findChildViewById(rootView, id);
      if (mseList == null) {
        break missingId;
      }

      id = R.id.mse_list_title;
      TextView mseListTitle = ViewBindings.findChildViewById(rootView, id);
      if (mseListTitle == null) {
        break missingId;
      }

      // Reached only when both lookups succeed. The root must be a LinearLayout or the cast
      // throws.
      return new MseListBinding((LinearLayout) rootView, mseList, mseListTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
