/*
 * Wraps the empty_result_search layout, a RelativeLayout that contains one TextView, tv_no_result.
 * inflate builds the tree and passes its root to bind. bind returns a binding when that text view
 * is present and otherwise throws a NullPointerException naming the missing id.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class EmptyResultSearchBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView tvNoResult;

  private EmptyResultSearchBinding(@NonNull RelativeLayout rootView, @NonNull TextView tvNoResult) {
    this.rootView = rootView;
    this.tvNoResult = tvNoResult;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyResultSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmptyResultSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here, and attachment, when asked for, is the
    // separate addView step, so bind receives the inflated root itself.
    View root = inflater.inflate(R.layout.empty_result_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptyResultSearchBinding bind(@NonNull View rootView) {
    // A missing child breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.tv_no_result;
      // Assigning to TextView casts the found view, so a view of another class under tv_no_result
      // fails with ClassCastException rather than with the missing-view error.
      TextView tvNoResult = ViewBindings.findChildViewById(rootView, id);
      if (tvNoResult == null) {
        break missingId;
      }

      return new EmptyResultSearchBinding((RelativeLayout) rootView, tvNoResult);
    }
    // Reached only when tv_no_result was not found, so id still holds that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
