/*
 * Binds the channel_assets_item layout to typed references to its RelativeLayout root and its
 * child views: a tint view, the channel logo, the channel number, title and callsign texts, and
 * the current schedule's title, episode text and progress bar. Both inflate overloads end in bind,
 * and bind can also be called directly on a root that was inflated elsewhere. bind looks up each
 * required child once and stores the results in final fields. If any child is missing, no object
 * is built and a NullPointerException names that id.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class ChannelAssetsItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View assetsItemTint;

  @NonNull
  public final TextView channelCallsign;

  @NonNull
  public final ImageView channelLogo;

  @NonNull
  public final TextView channelNumber;

  @NonNull
  public final TextView channelTitle;

  @NonNull
  public final TextView currentScheduleEpisodeInfo;

  @NonNull
  public final ProgressBar currentScheduleProgressBar;

  @NonNull
  public final TextView currentScheduleTitle;

  private ChannelAssetsItemBinding(@NonNull RelativeLayout rootView, @NonNull View assetsItemTint,
      @NonNull TextView channelCallsign, @NonNull ImageView channelLogo,
      @NonNull TextView channelNumber, @NonNull TextView channelTitle,
      @NonNull TextView currentScheduleEpisodeInfo,
      @NonNull ProgressBar currentScheduleProgressBar, @NonNull TextView currentScheduleTitle) {
    this.rootView = rootView;
    this.assetsItemTint = assetsItemTint;
    this.channelCallsign = channelCallsign;
    this.channelLogo = channelLogo;
    this.channelNumber = channelNumber;
    this.channelTitle = channelTitle;
    this.currentScheduleEpisodeInfo = currentScheduleEpisodeInfo;
    this.currentScheduleProgressBar = currentScheduleProgressBar;
    this.currentScheduleTitle = currentScheduleTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChannelAssetsItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has no container to resolve the root's XML layout params
    // against, and the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChannelAssetsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // always false here and is done by addView below, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.channel_assets_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChannelAssetsItemBinding bind(@NonNull View rootView) {
    // Holds the id currently being searched, so when the labelled block is left by break it still
    // names the view that was not found.
    int id;
    // Lookups run in a fixed order, and the first null result breaks out. For example, if
    // channel_logo is absent, id still holds R.id.channel_logo, the message ends in
    // id/channel_logo, and the five later views are never searched.
    missingId: {
      id = R.id.assets_item_tint;
      View assetsItemTint = ViewBindings.findChildViewById(rootView, id);
      if (assetsItemTint == null) {
        break missingId;
      }

      id = R.id.channel_callsign;
      TextView channelCallsign = ViewBindings.findChildViewById(rootView, id);
      if (channelCallsign == null) {
        break missingId;
      }

      id = R.id.channel_logo;
      ImageView channelLogo = ViewBindings.findChildViewById(rootView, id);
      if (channelLogo == null) {
        break missingId;
      }

      id = R.id.channel_number;
      TextView channelNumber = ViewBindings.findChildViewById(rootView, id);
      if (channelNumber == null) {
        break missingId;
      }

      id = R.id.channel_title;
      TextView channelTitle = ViewBindings.findChildViewById(rootView, id);
      if (channelTitle == null) {
        break missingId;
      }

      id = R.id.current_schedule_episode_info;
      TextView currentScheduleEpisodeInfo = ViewBindings.findChildViewById(rootView, id);
      if (currentScheduleEpisodeInfo == null) {
        break missingId;
      }

      id = R.id.current_schedule_progress_bar;
      ProgressBar currentScheduleProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (currentScheduleProgressBar == null) {
        break missingId;
      }

      id = R.id.current_schedule_title;
      TextView currentScheduleTitle = ViewBindings.findChildViewById(rootView, id);
      if (currentScheduleTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a RelativeLayout, even when
      // every child id was found.
      return new ChannelAssetsItemBinding((RelativeLayout) rootView, assetsItemTint, channelCallsign,
          channelLogo, channelNumber, channelTitle, currentScheduleEpisodeInfo,
          currentScheduleProgressBar, currentScheduleTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
