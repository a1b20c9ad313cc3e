/*
 * Binds a layout whose views are inflated straight into a caller-supplied parent, so the parent
 * itself becomes the binding root and all three lookups search beneath it. Unlike a layout
 * inflated on its own, it has no parentless inflate and no attach flag: a parent is mandatory and
 * always attached to.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class SharedFragmentViewBinding implements ViewBinding {
  /**
   * Plain View because it is whatever container was passed to inflate, or whatever view was passed
   * to bind.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final LinearLayout fragmentController;

  @NonNull
  public final FrameLayout title;

  private SharedFragmentViewBinding(@NonNull View rootView, @NonNull FrameLayout content,
      @NonNull LinearLayout fragmentController, @NonNull FrameLayout title) {
    this.rootView = rootView;
    this.content = content;
    this.fragmentController = fragmentController;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SharedFragmentViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at run time, so a null parent is rejected here with a message
    // naming the argument.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent, and its return value is not used. bind then
    // searches parent, where the new views now live.
    inflater.inflate(R.layout.shared_fragment_view, parent);
    return bind(parent);
  }

  @NonNull
  public static SharedFragmentViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the first missing view.
    int id;
    // A break lands on the throw with id naming the failed lookup. For example, a missing
    // fragment_controller is reported even when content was found.
    missingId: {
      id = R.id.content;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.fragment_controller;
      LinearLayout fragmentController = ViewBindings.findChildViewById(rootView, id);
      if (fragmentController == null) {
        break missingId;
      }

      id = R.id.title;
      FrameLayout title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new SharedFragmentViewBinding(rootView, content, fragmentController, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
