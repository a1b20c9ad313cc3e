/*
 * Binds one details_ways_to_watch_item row: a channel logo and callsign, day and hour time text,
 * and a progress bar, held together with the ConstraintLayout root. inflate builds the row from
 * its layout resource and passes the root to bind. bind finds the five required children in a
 * fixed order and fails on the first missing ID. Both entry points yield the same binding, so code
 * that already holds an inflated row can call bind directly.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class DetailsWaysToWatchItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView sourceChannelCallsign;

  @NonNull
  public final ImageView sourceChannelLogo;

  @NonNull
  public final ProgressBar sourceProgressBar;

  @NonNull
  public final TextView sourceTimeValueDay;

  @NonNull
  public final TextView sourceTimeValueHour;

  private DetailsWaysToWatchItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView sourceChannelCallsign, @NonNull ImageView sourceChannelLogo,
      @NonNull ProgressBar sourceProgressBar, @NonNull TextView sourceTimeValueDay,
      @NonNull TextView sourceTimeValueHour) {
    this.rootView = rootView;
    this.sourceChannelCallsign = sourceChannelCallsign;
    this.sourceChannelLogo = sourceChannelLogo;
    this.sourceProgressBar = sourceProgressBar;
    this.sourceTimeValueDay = sourceTimeValueDay;
    this.sourceTimeValueHour = sourceTimeValueHour;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailsWaysToWatchItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Pass the future container as parent with attachToParent false when another component will add
   * the row itself. Attaching here and again there fails, because a view can have only one parent
   * and addView throws IllegalStateException.
   */
  @NonNull
  public static DetailsWaysToWatchItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.details_ways_to_watch_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailsWaysToWatchItemBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so on a break it names the failing view. For example, with
    // source_progress_bar absent, the callsign and logo are found, id holds
    // R.id.source_progress_bar, and the day and hour lookups never run.
    missingId: {
      id = R.id.source_channel_callsign;
      TextView sourceChannelCallsign = ViewBindings.findChildViewById(rootView, id);
      if (sourceChannelCallsign == null) {
        break missingId;
      }

      id = R.id.source_channel_logo;
      ImageView sourceChannelLogo = ViewBindings.findChildViewById(rootView, id);
      if (sourceChannelLogo == null) {
        break missingId;
      }

      id = R.id.source_progress_bar;
      ProgressBar sourceProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (sourceProgressBar == null) {
        break missingId;
      }

      id = R.id.source_time_value_day;
      TextView sourceTimeValueDay = ViewBindings.findChildViewById(rootView, id);
      if (sourceTimeValueDay == null) {
        break missingId;
      }

      id = R.id.source_time_value_hour;
      TextView sourceTimeValueHour = ViewBindings.findChildViewById(rootView, id);
      if (sourceTimeValueHour == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a ConstraintLayout.
      return new DetailsWaysToWatchItemBinding((ConstraintLayout) rootView, sourceChannelCallsign,
          sourceChannelLogo, sourceProgressBar, sourceTimeValueDay, sourceTimeValueHour);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
