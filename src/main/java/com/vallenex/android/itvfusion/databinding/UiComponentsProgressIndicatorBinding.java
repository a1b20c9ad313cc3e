/*
 * Binds the ui_components_progress_indicator layout, exposing four ProgressBar views inside a
 * ConstraintLayout root. inflate creates the tree and delegates to bind. bind looks up
 * accentProgress, liveTvProgress, mainProgress and recordingsProgress in that order and constructs
 * the binding only after all four are found. The first absent one ends the search with a
 * NullPointerException that names it.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class UiComponentsProgressIndicatorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar accentProgress;

  @NonNull
  public final ProgressBar liveTvProgress;

  @NonNull
  public final ProgressBar mainProgress;

  @NonNull
  public final ProgressBar recordingsProgress;

  private UiComponentsProgressIndicatorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar accentProgress, @NonNull ProgressBar liveTvProgress,
      @NonNull ProgressBar mainProgress, @NonNull ProgressBar recordingsProgress) {
    this.rootView = rootView;
    this.accentProgress = accentProgress;
    this.liveTvProgress = liveTvProgress;
    this.mainProgress = mainProgress;
    this.recordingsProgress = recordingsProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiComponentsProgressIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiComponentsProgressIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached. When attachToParent is true the root is added to parent, which must
    // then be non-null.
    View root = inflater.inflate(R.layout.ui_components_progress_indicator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiComponentsProgressIndicatorBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id being searched, so breaking out reports that view. For example, with
    // accentProgress and liveTvProgress present but mainProgress absent, the block exits at the
    // third check and id is R.id.mainProgress.
    missingId: {
      id = R.id.accentProgress;
      ProgressBar accentProgress = ViewBindings.findChildViewById(rootView, id);
      if (accentProgress == null) {
        break missingId;
      }

      id = R.id.liveTvProgress;
      ProgressBar liveTvProgress = ViewBindings.findChildViewById(rootView, id);
      if (liveTvProgress == null) {
        break missingId;
      }

      id = R.id.mainProgress;
      ProgressBar mainProgress = ViewBindings.findChildViewById(rootView, id);
      if (mainProgress == null) {
        break missingId;
      }

      id = R.id.recordingsProgress;
      ProgressBar recordingsProgress = ViewBindings.findChildViewById(rootView, id);
      if (recordingsProgress == null) {
        break missingId;
      }

      // Runs only when all four lookups returned a view; the ConstraintLayout cast is the last
      // check.
      return new UiComponentsProgressIndicatorBinding((ConstraintLayout) rootView, accentProgress,
          liveTvProgress, mainProgress, recordingsProgress);
    }
    // Converts the int id to a resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
