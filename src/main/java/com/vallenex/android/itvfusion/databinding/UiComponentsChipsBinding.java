/*
 * Binds the ui_components_chips layout, whose ConstraintLayout root holds five Button chips and
 * one ToggleButton filter chip. inflate produces the tree and passes it to bind. bind finds each
 * chip by id in declaration order and builds the binding only when all six exist. Otherwise it
 * throws a NullPointerException naming the first id it failed to find.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class UiComponentsChipsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button chipLeadingTrailingIcon;

  @NonNull
  public final Button disabledChip;

  /**
   * Typed as ToggleButton, unlike the other chips, so it carries a checked state.
   */
  @NonNull
  public final ToggleButton filterChip;

  @NonNull
  public final Button inputChip;

  @NonNull
  public final Button longStringChip;

  @NonNull
  public final Button mainChip;

  private UiComponentsChipsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button chipLeadingTrailingIcon, @NonNull Button disabledChip,
      @NonNull ToggleButton filterChip, @NonNull Button inputChip, @NonNull Button longStringChip,
      @NonNull Button mainChip) {
    this.rootView = rootView;
    this.chipLeadingTrailingIcon = chipLeadingTrailingIcon;
    this.disabledChip = disabledChip;
    this.filterChip = filterChip;
    this.inputChip = inputChip;
    this.longStringChip = longStringChip;
    this.mainChip = mainChip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiComponentsChipsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiComponentsChipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so parent only sets layout parameters. attachToParent true
    // requires a non-null parent for the addView call.
    View root = inflater.inflate(R.layout.ui_components_chips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiComponentsChipsBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup so that after a break it still holds the failing id. For
    // example, if chipLeadingTrailingIcon is found but disabledChip is absent, the block exits at
    // the second check and the message names disabledChip.
    missingId: {
      id = R.id.chipLeadingTrailingIcon;
      Button chipLeadingTrailingIcon = ViewBindings.findChildViewById(rootView, id);
      if (chipLeadingTrailingIcon == null) {
        break missingId;
      }

      id = R.id.disabledChip;
      Button disabledChip = ViewBindings.findChildViewById(rootView, id);
      if (disabledChip == null) {
        break missingId;
      }

      id = R.id.filterChip;
      ToggleButton filterChip = ViewBindings.findChildViewById(rootView, id);
      if (filterChip == null) {
        break missingId;
      }

      id = R.id.inputChip;
      Button inputChip = ViewBindings.findChildViewById(rootView, id);
      if (inputChip == null) {
        break missingId;
      }

      id = R.id.longStringChip;
      Button longStringChip = ViewBindings.findChildViewById(rootView, id);
      if (longStringChip == null) {
        break missingId;
      }

      id = R.id.mainChip;
      Button mainChip = ViewBindings.findChildViewById(rootView, id);
      if (mainChip == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed. The root cast throws ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new UiComponentsChipsBinding((ConstraintLayout) rootView, chipLeadingTrailingIcon,
          disabledChip, filterChip, inputChip, longStringChip, mainChip);
    }
    // Resolves the id to its resource name so the exception reports which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
