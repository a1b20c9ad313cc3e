/*
 * Holds typed references to the views of a details screen's asset info section, so callers read
 * fields instead of searching by ID. inflate adds the section's layout straight into a
 * caller-supplied parent and then binds from that parent, so the parent becomes the binding's
 * root; bind alone can wrap any existing hierarchy that holds these views. bind looks up each
 * required child in a fixed order and hands three container views to the episode-section and
 * gallery bindings, which bind their own children in turn. Only when every lookup succeeds does it
 * call the private constructor; otherwise a NullPointerException names the first missing ID.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.views.FlowLayout;

public final class DetailsInfoAssetInfoSectionBinding implements ViewBinding {
  /**
   * Every public field is set once in the constructor from a successful lookup under the root and
   * is never reassigned.
   */
  @NonNull
  public final ConstraintLayout assetInfoConstraint;

  @NonNull
  public final LinearLayout assetTypeInfoLayout;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final TextView channelCallsign;

  @NonNull
  public final ImageView channelLogo;

  @NonNull
  public final FlowLayout detailsAssetCategories;

  @NonNull
  public final TextView detailsAssetStartDate;

  @NonNull
  public final TextView detailsAssetStatus;

  @NonNull
  public final LinearLayout detailsAssetStatusLayout;

  @NonNull
  public final TextView detailsCast;

  @NonNull
  public final FlowLayout detailsCastList;

  @NonNull
  public final TextView detailsDetails;

  @NonNull
  public final TextView detailsDirector;

  @NonNull
  public final FlowLayout detailsDirectorList;

  @NonNull
  public final TextView detailsDurationLabel;

  @NonNull
  public final TextView detailsDurationValue;

  @NonNull
  public final TextView detailsGenre;

  @NonNull
  public final FlowLayout detailsGenreList;

  /**
   * Nested binding built by DetailsInfoEpisodeSectionBinding.bind on the view with ID
   * details_season; that bind casts its argument to LinearLayout, so this view must be one.
   */
  @NonNull
  public final DetailsInfoEpisodeSectionBinding detailsSeason;

  /**
   * detailsSimilar and detailsSources are two separate instances of the same gallery binding, each
   * bound to its own container view.
   */
  @NonNull
  public final DetailsInfoGalleryViewBinding detailsSimilar;

  @NonNull
  public final DetailsInfoGalleryViewBinding detailsSources;

  @NonNull
  public final LinearLayout recordingOptions;

  private DetailsInfoAssetInfoSectionBinding(@NonNull View rootView,
      @NonNull ConstraintLayout assetInfoConstraint, @NonNull LinearLayout assetTypeInfoLayout,
      @NonNull Barrier barrier, @NonNull TextView channelCallsign, @NonNull ImageView channelLogo,
      @NonNull FlowLayout detailsAssetCategories, @NonNull TextView detailsAssetStartDate,
      @NonNull TextView detailsAssetStatus, @NonNull LinearLayout detailsAssetStatusLayout,
      @NonNull TextView detailsCast, @NonNull FlowLayout detailsCastList,
      @NonNull TextView detailsDetails, @NonNull TextView detailsDirector,
      @NonNull FlowLayout detailsDirectorList, @NonNull TextView detailsDurationLabel,
      @NonNull TextView detailsDurationValue, @NonNull TextView detailsGenre,
      @NonNull FlowLayout detailsGenreList, @NonNull DetailsInfoEpisodeSectionBinding detailsSeason,
      @NonNull DetailsInfoGalleryViewBinding detailsSimilar,
      @NonNull DetailsInfoGalleryViewBinding detailsSources,
      @NonNull LinearLayout recordingOptions) {
    this.rootView = rootView;
    this.assetInfoConstraint = assetInfoConstraint;
    this.assetTypeInfoLayout = assetTypeInfoLayout;
    this.barrier = barrier;
    this.channelCallsign = channelCallsign;
    this.channelLogo = channelLogo;
    this.detailsAssetCategories = detailsAssetCategories;
    this.detailsAssetStartDate = detailsAssetStartDate;
    this.detailsAssetStatus = detailsAssetStatus;
    this.detailsAssetStatusLayout = detailsAssetStatusLayout;
    this.detailsCast = detailsCast;
    this.detailsCastList = detailsCastList;
    this.detailsDetails = detailsDetails;
    this.detailsDirector = detailsDirector;
    this.detailsDirectorList = detailsDirectorList;
    this.detailsDurationLabel = detailsDurationLabel;
    this.detailsDurationValue = detailsDurationValue;
    this.detailsGenre = detailsGenre;
    this.detailsGenreList = detailsGenreList;
    this.detailsSeason = detailsSeason;
    this.detailsSimilar = detailsSimilar;
    this.detailsSources = detailsSources;
    this.recordingOptions = recordingOptions;
  }

  @Override
  @NonNull
  public View getRoot() {
    // After inflate this is the caller's parent rather than a view created by this class, because
    // bind is called on the parent.
    return rootView;
  }

  /**
   * Declared after getRoot, but field order has no effect; it is assigned first in the constructor
   * like every other field.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public static DetailsInfoAssetInfoSectionBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not enforced at runtime, so a null parent is rejected here with
    // the message parent, before any inflation happens.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null root attaches the inflated views to parent
    // immediately; its return value is not kept because every lookup starts from parent.
    inflater.inflate(R.layout.details_info_asset_info_section, parent);
    return bind(parent);
  }

  @NonNull
  public static DetailsInfoAssetInfoSectionBinding bind(@NonNull View view) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // id is assigned before each lookup, so when a check breaks out of this block id still holds
    // exactly the ID that was not found; checks run in field order and stop at the first gap.
    missingId: {
      id = R.id.asset_info_constraint;
      // findChildViewById searches the descendants of view, so each ID here must belong to a child
      // somewhere below view, not to view itself.
      ConstraintLayout assetInfoConstraint = ViewBindings.findChildViewById(view, id);
      if (assetInfoConstraint == null) {
        break missingId;
      }

      id = R.id.asset_type_info_layout;
      LinearLayout assetTypeInfoLayout = ViewBindings.findChildViewById(view, id);
      if (assetTypeInfoLayout == null) {
        break missingId;
      }

      // Barrier is a ConstraintLayout helper view, but it is still required: if its ID is absent
      // bind fails just as for any other view.
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(view, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.channel_callsign;
      TextView channelCallsign = ViewBindings.findChildViewById(view, id);
      if (channelCallsign == null) {
        break missingId;
      }

      id = R.id.channel_logo;
      ImageView channelLogo = ViewBindings.findChildViewById(view, id);
      if (channelLogo == null) {
        break missingId;
      }

      id = R.id.details_asset_categories;
      FlowLayout detailsAssetCategories = ViewBindings.findChildViewById(view, id);
      if (detailsAssetCategories == null) {
        break missingId;
      }

      id = R.id.details_asset_start_date;
      TextView detailsAssetStartDate = ViewBindings.findChildViewById(view, id);
      if (detailsAssetStartDate == null) {
        break missingId;
      }

      id = R.id.details_asset_status;
      TextView detailsAssetStatus = ViewBindings.findChildViewById(view, id);
      if (detailsAssetStatus == null) {
        break missingId;
      }

      id = R.id.details_asset_status_layout;
      LinearLayout detailsAssetStatusLayout = ViewBindings.findChildViewById(view, id);
      if (detailsAssetStatusLayout == null) {
        break missingId;
      }

      id = R.id.details_cast;
      TextView detailsCast = ViewBindings.findChildViewById(view, id);
      if (detailsCast == null) {
        break missingId;
      }

      id = R.id.details_cast_list;
      FlowLayout detailsCastList = ViewBindings.findChildViewById(view, id);
      if (detailsCastList == null) {
        break missingId;
      }

      id = R.id.details_details;
      TextView detailsDetails = ViewBindings.findChildViewById(view, id);
      if (detailsDetails == null) {
        break missingId;
      }

      id = R.id.details_director;
      TextView detailsDirector = ViewBindings.findChildViewById(view, id);
      if (detailsDirector == null) {
        break missingId;
      }

      id = R.id.details_director_list;
      FlowLayout detailsDirectorList = ViewBindings.findChildViewById(view, id);
      if (detailsDirectorList == null) {
        break missingId;
      }

      id = R.id.details_duration_label;
      TextView detailsDurationLabel = ViewBindings.findChildViewById(view, id);
      if (detailsDurationLabel == null) {
        break missingId;
      }

      id = R.id.details_duration_value;
      TextView detailsDurationValue = ViewBindings.findChildViewById(view, id);
      if (detailsDurationValue == null) {
        break missingId;
      }

      id = R.id.details_genre;
      TextView detailsGenre = ViewBindings.findChildViewById(view, id);
      if (detailsGenre == null) {
        break missingId;
      }

      id = R.id.details_genre_list;
      FlowLayout detailsGenreList = ViewBindings.findChildViewById(view, id);
      if (detailsGenreList == null) {
        break missingId;
      }

      id = R.id.details_season;
      // Looked up as a plain View because only the nested binding's own bind needs its concrete
      // type.
      View detailsSeason = ViewBindings.findChildViewById(view, id);
      if (detailsSeason == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups, so a view missing inside the season
      // section makes its own exception propagate from here, naming that inner ID, even if later
      // views such as recording_options are also missing.
      DetailsInfoEpisodeSectionBinding binding_detailsSeason = DetailsInfoEpisodeSectionBinding.bind(detailsSeason);

      id = R.id.details_similar;
      View detailsSimilar = ViewBindings.findChildViewById(view, id);
      if (detailsSimilar == null) {
        break missingId;
      }
      // Each gallery binding checks its own children; a failure inside it leaves this method
      // unchanged, with the inner ID in the message.
      DetailsInfoGalleryViewBinding binding_detailsSimilar = DetailsInfoGalleryViewBinding.bind(detailsSimilar);

      id = R.id.details_sources;
      View detailsSources = ViewBindings.findChildViewById(view, id);
      if (detailsSources == null) {
        break missingId;
      }
      DetailsInfoGalleryViewBinding binding_detailsSources = DetailsInfoGalleryViewBinding.bind(detailsSources);

      id = R.id.recording_options;
      LinearLayout recordingOptions = ViewBindings.findChildViewById(view, id);
      if (recordingOptions == null) {
        break missingId;
      }

      // Reached only after all 22 lookups succeed; view itself is stored as the root, so getRoot
      // returns whatever was passed in.
      return new DetailsInfoAssetInfoSectionBinding(view, assetInfoConstraint, assetTypeInfoLayout,
          barrier, channelCallsign, channelLogo, detailsAssetCategories, detailsAssetStartDate,
          detailsAssetStatus, detailsAssetStatusLayout, detailsCast, detailsCastList, detailsDetails,
          detailsDirector, detailsDirectorList, detailsDurationLabel, detailsDurationValue,
          detailsGenre, detailsGenreList, binding_detailsSeason, binding_detailsSimilar,
          binding_detailsSources, recordingOptions);
    }
    // getResourceName turns the numeric ID into its full resource name, so a missing channel logo
    // gives a message ending in id/channel_logo.
    String missingId = view.getResources().getResourceName(id);
    // bind therefore either returns a fully populated binding or throws; it never returns one with
    // null fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
