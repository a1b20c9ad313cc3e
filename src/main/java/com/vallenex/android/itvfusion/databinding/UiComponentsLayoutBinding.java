/*
 * Binds the ui_components_layout view tree, a ConstraintLayout whose one required child is a
 * RecyclerView, and exposes that RecyclerView as uiComponentsRecyclerView. inflate builds the
 * tree, and bind checks for the child before constructing the binding.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class UiComponentsLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView uiComponentsRecyclerView;

  private UiComponentsLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView uiComponentsRecyclerView) {
    this.rootView = rootView;
    this.uiComponentsRecyclerView = uiComponentsRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiComponentsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiComponentsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters here. Attaching happens on the next line, so bind
    // always receives the inflated root, not the parent.
    View root = inflater.inflate(R.layout.ui_components_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiComponentsLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ui_components_recycler_view;
      // findChildViewById searches beneath rootView for the id. A null result means the layout
      // lacks the RecyclerView and leads to the exception below.
      RecyclerView uiComponentsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (uiComponentsRecyclerView == null) {
        break missingId;
      }

      // The root cast assumes a ConstraintLayout root; any other root type throws
      // ClassCastException here.
      return new UiComponentsLayoutBinding((ConstraintLayout) rootView, uiComponentsRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
