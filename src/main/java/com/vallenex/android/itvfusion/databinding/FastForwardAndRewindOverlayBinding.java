/*
 * Binds the fast_forward_and_rewind_overlay layout, a RelativeLayout root containing the app's
 * FastForwardAndRewindView. inflate builds the tree and passes its root to bind. bind finds that
 * one child by id and builds the binding, or throws a NullPointerException naming the id when it
 * is absent.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.views.FastForwardAndRewindView;

public final class FastForwardAndRewindOverlayBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found under fast_forward_and_rewind_view among the root's descendants, not taken from the root
   * itself.
   */
  @NonNull
  public final FastForwardAndRewindView fastForwardAndRewindView;

  private FastForwardAndRewindOverlayBinding(@NonNull RelativeLayout rootView,
      @NonNull FastForwardAndRewindView fastForwardAndRewindView) {
    this.rootView = rootView;
    this.fastForwardAndRewindView = fastForwardAndRewindView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FastForwardAndRewindOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FastForwardAndRewindOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fast_forward_and_rewind_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FastForwardAndRewindOverlayBinding bind(@NonNull View rootView) {
    // A missing child breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.fast_forward_and_rewind_view;
      // The assignment casts the found view to FastForwardAndRewindView, so a view of another
      // class under this id throws ClassCastException rather than breaking out.
      FastForwardAndRewindView fastForwardAndRewindView = ViewBindings.findChildViewById(rootView, id);
      if (fastForwardAndRewindView == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast to succeed.
      return new FastForwardAndRewindOverlayBinding((RelativeLayout) rootView,
          fastForwardAndRewindView);
    }
    // Only a missing fast_forward_and_rewind_view leads here, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
