/*
 * Binds the details_overlay layout: two nested ConstraintLayout sections, channel logo, number and
 * callsign, title, subtitle and year text, and a progress bar with current-time, separator and
 * duration text. inflate builds the tree from the resource and passes its root to bind. bind
 * requires all thirteen child views and returns them in final fields, together with the
 * ConstraintLayout root. Each view is looked up once, when bind runs.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class DetailsOverlayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView currentTime;

  @NonNull
  public final TextView duration;

  /**
   * This field and fullscreenTopView are both ConstraintLayout containers inside the root, so each
   * can be shown or hidden as a whole section.
   */
  @NonNull
  public final ConstraintLayout fullscreenBottomView;

  @NonNull
  public final TextView fullscreenChannelCallsign;

  @NonNull
  public final ImageView fullscreenChannelLogo;

  @NonNull
  public final TextView fullscreenChannelNumber;

  @NonNull
  public final TextView fullscreenSubtitle;

  @NonNull
  public final TextView fullscreenTitle;

  @NonNull
  public final ConstraintLayout fullscreenTopView;

  @NonNull
  public final TextView fullscreenYear;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout progressBarRow;

  @NonNull
  public final TextView timeSeparator;

  private DetailsOverlayBinding(@NonNull ConstraintLayout rootView, @NonNull TextView currentTime,
      @NonNull TextView duration, @NonNull ConstraintLayout fullscreenBottomView,
      @NonNull TextView fullscreenChannelCallsign, @NonNull ImageView fullscreenChannelLogo,
      @NonNull TextView fullscreenChannelNumber, @NonNull TextView fullscreenSubtitle,
      @NonNull TextView fullscreenTitle, @NonNull ConstraintLayout fullscreenTopView,
      @NonNull TextView fullscreenYear, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout progressBarRow, @NonNull TextView timeSeparator) {
    this.rootView = rootView;
    this.currentTime = currentTime;
    this.duration = duration;
    this.fullscreenBottomView = fullscreenBottomView;
    this.fullscreenChannelCallsign = fullscreenChannelCallsign;
    this.fullscreenChannelLogo = fullscreenChannelLogo;
    this.fullscreenChannelNumber = fullscreenChannelNumber;
    this.fullscreenSubtitle = fullscreenSubtitle;
    this.fullscreenTitle = fullscreenTitle;
    this.fullscreenTopView = fullscreenTopView;
    this.fullscreenYear = fullscreenYear;
    this.progressBar = progressBar;
    this.progressBarRow = progressBarRow;
    this.timeSeparator = timeSeparator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailsOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null. The root is inflated against parent to
   * get layout params and is added afterwards, so bind receives the overlay root rather than
   * parent.
   */
  @NonNull
  public static DetailsOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.details_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailsOverlayBinding bind(@NonNull View rootView) {
    int id;
    // Thirteen lookups run in a fixed order, each storing its ID in id first. The first null
    // breaks out of the labelled block and skips the constructor, so a binding never exists with
    // only some of its views found. Example: if fullscreen_title is absent, the seven lookups
    // before it succeed, id equals R.id.fullscreen_title at the break, and the exception names
    // that resource.
    missingId: {
      id = R.id.current_time;
      // findChildViewById returns null for an ID it cannot find below rootView. A view found with
      // the wrong type instead fails with a ClassCastException at this assignment, not through the
      // missing-ID path.
      TextView currentTime = ViewBindings.findChildViewById(rootView, id);
      if (currentTime == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.fullscreen_bottom_view;
      ConstraintLayout fullscreenBottomView = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenBottomView == null) {
        break missingId;
      }

      id = R.id.fullscreen_channel_callsign;
      TextView fullscreenChannelCallsign = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenChannelCallsign == null) {
        break missingId;
      }

      id = R.id.fullscreen_channel_logo;
      ImageView fullscreenChannelLogo = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenChannelLogo == null) {
        break missingId;
      }

      id = R.id.fullscreen_channel_number;
      TextView fullscreenChannelNumber = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenChannelNumber == null) {
        break missingId;
      }

      id = R.id.fullscreen_subtitle;
      TextView fullscreenSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenSubtitle == null) {
        break missingId;
      }

      id = R.id.fullscreen_title;
      TextView fullscreenTitle = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenTitle == null) {
        break missingId;
      }

      id = R.id.fullscreen_top_view;
      ConstraintLayout fullscreenTopView = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenTopView == null) {
        break missingId;
      }

      id = R.id.fullscreen_year;
      TextView fullscreenYear = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenYear == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_bar_row;
      LinearLayout progressBarRow = ViewBindings.findChildViewById(rootView, id);
      if (progressBarRow == null) {
        break missingId;
      }

      id = R.id.time_separator;
      TextView timeSeparator = ViewBindings.findChildViewById(rootView, id);
      if (timeSeparator == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout throws ClassCastException if bind is given a view of
      // another type.
      return new DetailsOverlayBinding((ConstraintLayout) rootView, currentTime, duration,
          fullscreenBottomView, fullscreenChannelCallsign, fullscreenChannelLogo,
          fullscreenChannelNumber, fullscreenSubtitle, fullscreenTitle, fullscreenTopView,
          fullscreenYear, progressBar, progressBarRow, timeSeparator);
    }
    // getResourceName throws Resources.NotFoundException if the ID has no resource entry. For IDs
    // from R it yields names of the form package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
