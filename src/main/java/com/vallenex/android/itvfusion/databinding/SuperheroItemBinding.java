/*
 * Holds references to the views of the superhero_item layout under a ConstraintLayout root: a
 * poster, a background gradient, title and description text, and up to three guidelines. Either
 * inflate overload builds the view tree and passes it to bind. bind resolves each child by id in a
 * fixed order and either returns a fully populated binding or throws, naming the first required
 * view it could not find. The start and end guidelines are the only members that can be null, so
 * callers must check them before use.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class SuperheroItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View backgroundGradient;

  @NonNull
  public final TextView superheroItemDescription;

  @NonNull
  public final Guideline superheroItemInfoBottomGuideline;

  /**
   * Null when the bound layout has no such guideline; the start guideline below follows the same
   * rule.
   */
  @Nullable
  public final Guideline superheroItemInfoEndGuideline;

  @Nullable
  public final Guideline superheroItemInfoStartGuideline;

  @NonNull
  public final TextView superheroItemTitle;

  @NonNull
  public final ImageView superheroPoster;

  private SuperheroItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View backgroundGradient, @NonNull TextView superheroItemDescription,
      @NonNull Guideline superheroItemInfoBottomGuideline,
      @Nullable Guideline superheroItemInfoEndGuideline,
      @Nullable Guideline superheroItemInfoStartGuideline, @NonNull TextView superheroItemTitle,
      @NonNull ImageView superheroPoster) {
    this.rootView = rootView;
    this.backgroundGradient = backgroundGradient;
    this.superheroItemDescription = superheroItemDescription;
    this.superheroItemInfoBottomGuideline = superheroItemInfoBottomGuideline;
    this.superheroItemInfoEndGuideline = superheroItemInfoEndGuideline;
    this.superheroItemInfoStartGuideline = superheroItemInfoStartGuideline;
    this.superheroItemTitle = superheroItemTitle;
    this.superheroPoster = superheroPoster;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SuperheroItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached tree with no parent, so the layout root's XML layout params have no
    // parent to be resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SuperheroItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout root rather than the
    // parent. When attachToParent is set, the root is added afterwards, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.superhero_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SuperheroItemBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in declaration order and each one stores its id first. So when both the
    // description and the title are missing, the exception names the description, which is checked
    // first.
    missingId: {
      id = R.id.background_gradient;
      View backgroundGradient = ViewBindings.findChildViewById(rootView, id);
      if (backgroundGradient == null) {
        break missingId;
      }

      id = R.id.superhero_item_description;
      TextView superheroItemDescription = ViewBindings.findChildViewById(rootView, id);
      if (superheroItemDescription == null) {
        break missingId;
      }

      id = R.id.superhero_item_info_bottom_guideline;
      Guideline superheroItemInfoBottomGuideline = ViewBindings.findChildViewById(rootView, id);
      if (superheroItemInfoBottomGuideline == null) {
        break missingId;
      }

      // The end and start guidelines are optional and may be absent from the layout.
      Guideline superheroItemInfoEndGuideline = ViewBindings.findChildViewById(rootView,
          R.id.superhero_item_info_end_guideline);

      // Like the end guideline above, this lookup leaves id untouched and has no null check, so a
      // missing guideline never reaches the error path and is stored as null.
      Guideline superheroItemInfoStartGuideline = ViewBindings.findChildViewById(rootView,
          R.id.superhero_item_info_start_guideline);

      id = R.id.superhero_item_title;
      TextView superheroItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (superheroItemTitle == null) {
        break missingId;
      }

      id = R.id.superhero_poster;
      ImageView superheroPoster = ViewBindings.findChildViewById(rootView, id);
      if (superheroPoster == null) {
        break missingId;
      }

      // The root cast requires the layout's top view to be a ConstraintLayout; any other type
      // throws ClassCastException here.
      return new SuperheroItemBinding((ConstraintLayout) rootView, backgroundGradient,
          superheroItemDescription, superheroItemInfoBottomGuideline, superheroItemInfoEndGuideline,
          superheroItemInfoStartGuideline, superheroItemTitle, superheroPoster);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
