/*
 * Binds the mx_details_info layout. It holds nine views from a FrameLayout root: two images, a
 * poster frame, a nested scroll view, a title progress bar, two title texts and two LinearLayout
 * sections. inflate builds the tree and hands its root to bind. bind resolves each view in
 * declaration order and builds the binding only when all nine are present; otherwise it throws
 * with the resource name of the first absent one.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class MxDetailsInfoBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot with its FrameLayout type, so callers need no cast.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout assetInfoSection;

  @NonNull
  public final ImageView detailsImage;

  @NonNull
  public final ImageView detailsImageBlur;

  @NonNull
  public final FrameLayout detailsInfoPosterLayout;

  @NonNull
  public final NestedScrollView detailsNestedScrollView;

  @NonNull
  public final ProgressBar detailsProgressBarTitle;

  @NonNull
  public final TextView detailsSecondaryTitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleSection;

  private MxDetailsInfoBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout assetInfoSection, @NonNull ImageView detailsImage,
      @NonNull ImageView detailsImageBlur, @NonNull FrameLayout detailsInfoPosterLayout,
      @NonNull NestedScrollView detailsNestedScrollView,
      @NonNull ProgressBar detailsProgressBarTitle, @NonNull TextView detailsSecondaryTitle,
      @NonNull TextView title, @NonNull LinearLayout titleSection) {
    this.rootView = rootView;
    this.assetInfoSection = assetInfoSection;
    this.detailsImage = detailsImage;
    this.detailsImageBlur = detailsImageBlur;
    this.detailsInfoPosterLayout = detailsInfoPosterLayout;
    this.detailsNestedScrollView = detailsNestedScrollView;
    this.detailsProgressBarTitle = detailsProgressBarTitle;
    this.detailsSecondaryTitle = detailsSecondaryTitle;
    this.title = title;
    this.titleSection = titleSection;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MxDetailsInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MxDetailsInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    // The inflater gets the parent for layout params but never attaches the root. That is left to
    // the addView below, which runs only for attachToRoot and so needs a non-null parent.
    View root = inflater.inflate(R.layout.mx_details_info, parent, false);
    if (attachToRoot) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MxDetailsInfoBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported.
    int id;
    // Each lookup reassigns id before searching, so a break leaves id on the view that failed.
    // Lookups stop at the first gap, so the message names only one view even when several are
    // absent. For example, if both details_image_blur and title are missing, the message names
    // details_image_blur, because it is checked third and title eighth.
    missingId: {
      id = R.id.asset_info_section;
      LinearLayout assetInfoSection = ViewBindings.findChildViewById(rootView, id);
      if (assetInfoSection == null) {
        break missingId;
      }

      id = R.id.details_image;
      ImageView detailsImage = ViewBindings.findChildViewById(rootView, id);
      if (detailsImage == null) {
        break missingId;
      }

      id = R.id.details_image_blur;
      ImageView detailsImageBlur = ViewBindings.findChildViewById(rootView, id);
      if (detailsImageBlur == null) {
        break missingId;
      }

      id = R.id.details_info_poster_layout;
      FrameLayout detailsInfoPosterLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsInfoPosterLayout == null) {
        break missingId;
      }

      id = R.id.details_nested_scroll_view;
      NestedScrollView detailsNestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (detailsNestedScrollView == null) {
        break missingId;
      }

      id = R.id.details_progress_bar_title;
      ProgressBar detailsProgressBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (detailsProgressBarTitle == null) {
        break missingId;
      }

      id = R.id.details_secondary_title;
      TextView detailsSecondaryTitle = ViewBindings.findChildViewById(rootView, id);
      if (detailsSecondaryTitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_section;
      LinearLayout titleSection = ViewBindings.findChildViewById(rootView, id);
      if (titleSection == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view. The root itself must be a
      // FrameLayout or the cast throws ClassCastException.
      return new MxDetailsInfoBinding((FrameLayout) rootView, assetInfoSection, detailsImage,
          detailsImageBlur, detailsInfoPosterLayout, detailsNestedScrollView,
          detailsProgressBarTitle, detailsSecondaryTitle, title, titleSection);
    }
    // getResourceName turns the numeric id left by the failed lookup into its resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
