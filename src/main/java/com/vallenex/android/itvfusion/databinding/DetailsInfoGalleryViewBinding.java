/*
 * Binds the details_info_gallery_view layout to typed fields. inflate builds the view tree from
 * the layout resource and hands its root to bind. bind looks up six required child views by ID and
 * stores them, with the ConstraintLayout root, in final fields. Code that already has an inflated
 * view can call bind directly. A missing child stops binding with a NullPointerException that
 * names the first absent ID, so the layout resource and this class must declare the same views.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class DetailsInfoGalleryViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout Group passes its visibility and elevation on to every view it references.
   * Hiding it therefore hides the header views listed for it in the layout, not just the Group
   * itself.
   */
  @NonNull
  public final Group regularStripeHeaderGroup;

  @NonNull
  public final AppCompatImageView regularStripeHeaderImage;

  @NonNull
  public final AppCompatTextView regularStripeHeaderText;

  @NonNull
  public final View regularStripeHeaderView;

  @NonNull
  public final AppCompatTextView showAll;

  @NonNull
  public final AppCompatTextView vodExpandedSingleGalleryTitle;

  private DetailsInfoGalleryViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull Group regularStripeHeaderGroup, @NonNull AppCompatImageView regularStripeHeaderImage,
      @NonNull AppCompatTextView regularStripeHeaderText, @NonNull View regularStripeHeaderView,
      @NonNull AppCompatTextView showAll, @NonNull AppCompatTextView vodExpandedSingleGalleryTitle) {
    this.rootView = rootView;
    this.regularStripeHeaderGroup = regularStripeHeaderGroup;
    this.regularStripeHeaderImage = regularStripeHeaderImage;
    this.regularStripeHeaderText = regularStripeHeaderText;
    this.regularStripeHeaderView = regularStripeHeaderView;
    this.showAll = showAll;
    this.vodExpandedSingleGalleryTitle = vodExpandedSingleGalleryTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailsInfoGalleryViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailsInfoGalleryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for the root
    // from parent, yet still returns the inflated root rather than parent. The addView below does
    // the attaching. When attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.details_info_gallery_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailsInfoGalleryViewBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its ID into id before searching, and lookups run in field order. A break
    // out of this labelled block therefore leaves id holding the first missing view's ID. The
    // return inside the block runs only when all six lookups succeed.
    missingId: {
      id = R.id.regular_stripe_header_group;
      Group regularStripeHeaderGroup = ViewBindings.findChildViewById(rootView, id);
      if (regularStripeHeaderGroup == null) {
        break missingId;
      }

      id = R.id.regular_stripe_header_image;
      AppCompatImageView regularStripeHeaderImage = ViewBindings.findChildViewById(rootView, id);
      if (regularStripeHeaderImage == null) {
        break missingId;
      }

      id = R.id.regular_stripe_header_text;
      AppCompatTextView regularStripeHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (regularStripeHeaderText == null) {
        break missingId;
      }

      id = R.id.regular_stripe_header_view;
      View regularStripeHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (regularStripeHeaderView == null) {
        break missingId;
      }

      id = R.id.show_all;
      AppCompatTextView showAll = ViewBindings.findChildViewById(rootView, id);
      if (showAll == null) {
        break missingId;
      }

      id = R.id.vod_expanded_single_gallery_title;
      AppCompatTextView vodExpandedSingleGalleryTitle = ViewBindings.findChildViewById(rootView, id);
      if (vodExpandedSingleGalleryTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the passed view is not a ConstraintLayout.
      return new DetailsInfoGalleryViewBinding((ConstraintLayout) rootView,
          regularStripeHeaderGroup, regularStripeHeaderImage, regularStripeHeaderText,
          regularStripeHeaderView, showAll, vodExpandedSingleGalleryTitle);
    }
    // getResourceName turns the numeric ID into a package:type/entry string. For example, a
    // missing show_all view is reported by its resource name rather than by a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
