/*
 * Binds the superhero_widescreen_item layout under a ConstraintLayout root: a poster image, a
 * metadata block exposed as a nested SuperheroWidescreenItemMetadataBinding, and two optional
 * guidelines. bind requires the metadata view and the poster, and it binds the metadata's own
 * children as soon as the metadata view is found. Missing guidelines are tolerated and leave those
 * fields null.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class SuperheroWidescreenItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Gives access to the metadata block's text, logo and tag views without further lookups.
   */
  @NonNull
  public final SuperheroWidescreenItemMetadataBinding metadata;

  /**
   * Null when the layout has no metadata_end_guideline; posterStartGuideline below follows the
   * same rule.
   */
  @Nullable
  public final Guideline metadataEndGuideline;

  @Nullable
  public final Guideline posterStartGuideline;

  @NonNull
  public final ImageView superheroPoster;

  private SuperheroWidescreenItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull SuperheroWidescreenItemMetadataBinding metadata,
      @Nullable Guideline metadataEndGuideline, @Nullable Guideline posterStartGuideline,
      @NonNull ImageView superheroPoster) {
    this.rootView = rootView;
    this.metadata = metadata;
    this.metadataEndGuideline = metadataEndGuideline;
    this.posterStartGuideline = posterStartGuideline;
    this.superheroPoster = superheroPoster;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SuperheroWidescreenItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SuperheroWidescreenItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.superhero_widescreen_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SuperheroWidescreenItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.metadata;
      View metadata = ViewBindings.findChildViewById(rootView, id);
      if (metadata == null) {
        break missingId;
      }
      // The metadata children are resolved here, so any exception from the nested bind comes
      // before the poster is checked.
      SuperheroWidescreenItemMetadataBinding binding_metadata = SuperheroWidescreenItemMetadataBinding.bind(metadata);

      // The guidelines are optional and may be absent from the layout.
      Guideline metadataEndGuideline = ViewBindings.findChildViewById(rootView,
          R.id.metadata_end_guideline);

      // Guideline lookups skip the id update and the null check, so they can never send control to
      // the error path.
      Guideline posterStartGuideline = ViewBindings.findChildViewById(rootView,
          R.id.poster_start_guideline);

      id = R.id.superhero_poster;
      ImageView superheroPoster = ViewBindings.findChildViewById(rootView, id);
      if (superheroPoster == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; any other root type throws ClassCastException.
      return new SuperheroWidescreenItemBinding((ConstraintLayout) rootView, binding_metadata,
          metadataEndGuideline, posterStartGuideline, superheroPoster);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
