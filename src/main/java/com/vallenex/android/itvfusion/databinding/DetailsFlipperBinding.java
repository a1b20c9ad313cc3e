/*
 * Binds the details_flipper layout. Its FrameLayout root is also exposed as detailsFlipperRoot,
 * alongside a ViewStub detailsLoaded and a ProgressBar detailsLoading. Both inflate overloads
 * delegate to bind. bind takes the root by cast, finds the stub and the progress bar below it, and
 * throws a NullPointerException naming the first missing id.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class DetailsFlipperBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The same object as rootView, obtained by casting the root rather than by a child lookup.
   */
  @NonNull
  public final FrameLayout detailsFlipperRoot;

  @NonNull
  public final ViewStub detailsLoaded;

  @NonNull
  public final ProgressBar detailsLoading;

  private DetailsFlipperBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout detailsFlipperRoot, @NonNull ViewStub detailsLoaded,
      @NonNull ProgressBar detailsLoading) {
    this.rootView = rootView;
    this.detailsFlipperRoot = detailsFlipperRoot;
    this.detailsLoaded = detailsLoaded;
    this.detailsLoading = detailsLoading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailsFlipperBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailsFlipperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.details_flipper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailsFlipperBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root that is not a FrameLayout throws
    // ClassCastException before any id is checked.
    FrameLayout detailsFlipperRoot = (FrameLayout) rootView;
    int id;
    missingId: {
      id = R.id.details_loaded;
      // The field keeps the ViewStub object itself. ViewStub.inflate replaces the stub in its
      // parent, so after inflation this reference does not point at the inflated content.
      ViewStub detailsLoaded = ViewBindings.findChildViewById(rootView, id);
      if (detailsLoaded == null) {
        break missingId;
      }

      id = R.id.details_loading;
      ProgressBar detailsLoading = ViewBindings.findChildViewById(rootView, id);
      if (detailsLoading == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as detailsFlipperRoot, so getRoot and
      // detailsFlipperRoot return the same view.
      return new DetailsFlipperBinding((FrameLayout) rootView, detailsFlipperRoot, detailsLoaded,
          detailsLoading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
