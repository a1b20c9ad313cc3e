/*
 * Inflates or wraps the hls_media_controls layout and keeps one typed reference to each of its
 * sixteen child views, such as the time labels, the seek bar and the control icons, so callers
 * don't search the tree again. Both inflate overloads end in bind. bind resolves every view once
 * and stops at the first missing one. Only when all are found does it call the private
 * constructor. All fields are final, so a binding always describes the exact view tree it was
 * built from, and the root must be a ConstraintLayout.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.views.PadinPadoutSeekbar;

public final class HlsMediaControlsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout buttonsLeft;

  @NonNull
  public final LinearLayout buttonsRight;

  @NonNull
  public final TextView hlsControlsCurrentTime;

  @NonNull
  public final TextView hlsControlsDuration;

  @NonNull
  public final ImageView hlsControlsInfo;

  @NonNull
  public final ImageView hlsControlsLive;

  @NonNull
  public final ImageView hlsControlsMedia;

  @NonNull
  public final ImageView hlsControlsMute;

  @NonNull
  public final ImageView hlsControlsPauseResume;

  @NonNull
  public final ImageView hlsControlsRestart;

  /**
   * The custom seek bar from the app's shared views; bind assigns the lookup result to this type,
   * so a different view class under hls_controls_seek fails with a ClassCastException instead of
   * being stored.
   */
  @NonNull
  public final PadinPadoutSeekbar hlsControlsSeek;

  @NonNull
  public final ImageView hlsControlsStop;

  @NonNull
  public final TextView hlsControlsTimeSeparator;

  @NonNull
  public final ImageView record;

  @NonNull
  public final LinearLayout seekBarRow;

  @NonNull
  public final TextView seekBarValue;

  /**
   * Private so that bind, which has already checked every view, is the only way to build a
   * binding; the constructor only stores references.
   */
  private HlsMediaControlsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout buttonsLeft, @NonNull LinearLayout buttonsRight,
      @NonNull TextView hlsControlsCurrentTime, @NonNull TextView hlsControlsDuration,
      @NonNull ImageView hlsControlsInfo, @NonNull ImageView hlsControlsLive,
      @NonNull ImageView hlsControlsMedia, @NonNull ImageView hlsControlsMute,
      @NonNull ImageView hlsControlsPauseResume, @NonNull ImageView hlsControlsRestart,
      @NonNull PadinPadoutSeekbar hlsControlsSeek, @NonNull ImageView hlsControlsStop,
      @NonNull TextView hlsControlsTimeSeparator, @NonNull ImageView record,
      @NonNull LinearLayout seekBarRow, @NonNull TextView seekBarValue) {
    this.rootView = rootView;
    this.buttonsLeft = buttonsLeft;
    this.buttonsRight = buttonsRight;
    this.hlsControlsCurrentTime = hlsControlsCurrentTime;
    this.hlsControlsDuration = hlsControlsDuration;
    this.hlsControlsInfo = hlsControlsInfo;
    this.hlsControlsLive = hlsControlsLive;
    this.hlsControlsMedia = hlsControlsMedia;
    this.hlsControlsMute = hlsControlsMute;
    this.hlsControlsPauseResume = hlsControlsPauseResume;
    this.hlsControlsRestart = hlsControlsRestart;
    this.hlsControlsSeek = hlsControlsSeek;
    this.hlsControlsStop = hlsControlsStop;
    this.hlsControlsTimeSeparator = hlsControlsTimeSeparator;
    this.record = record;
    this.seekBarRow = seekBarRow;
    this.seekBarValue = seekBarValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HlsMediaControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HlsMediaControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, even when attachToParent is true. With attachment it
    // would return the parent rather than the new root. parent is still passed so that the root's
    // layout params are built from it. Attaching is then done by addView, so bind always receives
    // the inflated root itself.
    View root = inflater.inflate(R.layout.hls_media_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HlsMediaControlsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    missingId: {
      // For example, if hls_controls_mute is missing, id holds R.id.hls_controls_mute when the
      // break happens. The message names that view, not the last one that was found.
      id = R.id.buttons_left;
      LinearLayout buttonsLeft = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLeft == null) {
        break missingId;
      }

      id = R.id.buttons_right;
      LinearLayout buttonsRight = ViewBindings.findChildViewById(rootView, id);
      if (buttonsRight == null) {
        break missingId;
      }

      id = R.id.hls_controls_current_time;
      TextView hlsControlsCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (hlsControlsCurrentTime == null) {
        break missingId;
      }

      id = R.id.hls_controls_duration;
      TextView hlsControlsDuration = ViewBindings.findChildViewById(rootView, id);
      if (hlsControlsDuration == null) {
        break missingId;
      }

      id = R.id.hls_controls_info;
      ImageView hlsControlsInfo = ViewBindings.findChildViewById(rootView, id);
      if (hlsControlsInfo == null) {
        break missingId;
      }

      id = R.id.hls_controls_live;
      ImageView hlsControlsLive = ViewBindings.findChildViewById(rootView, id);
      if (hlsControlsLive == null) {
        break missingId;
      }

      id = R.id.hls_controls_media;
      ImageView hlsControlsMedia = ViewBindings.findChildViewById(rootView, id);
      if (hlsControlsMedia == null) {
        break missingId;
      }

      id = R.id.hls_controls_mute;
      ImageView hlsControlsMute = ViewBindings.findChildViewById(rootView, id);
      if (hlsControlsMute == null) {
        break missingId;
      }

      id = R.id.hls_controls_pause_resume;
      ImageView hlsControlsPauseResume = ViewBindings.findChildViewById(rootView, id);
      if (hlsControlsPauseResume == null) {
        break missingId;
      }

      id = R.id.hls_controls_restart;
      ImageView hlsControlsRestart = ViewBindings.findChildViewById(rootView, id);
      if (hlsControlsRestart == null) {
        break missingId;
      }

      id = R.id.hls_controls_seek;
      PadinPadoutSeekbar hlsControlsSeek = ViewBindings.findChildViewById(rootView, id);
      if (hlsControlsSeek == null) {
        break missingId;
      }

      id = R.id.hls_controls_stop;
      ImageView hlsControlsStop = ViewBindings.findChildViewById(rootView, id);
      if (hlsControlsStop == null) {
        break missingId;
      }

      id = R.id.hls_controls_time_separator;
      TextView hlsControlsTimeSeparator = ViewBindings.findChildViewById(rootView, id);
      if (hlsControlsTimeSeparator == null) {
        break missingId;
      }

      id = R.id.record;
      ImageView record = ViewBindings.findChildViewById(rootView, id);
      if (record == null) {
        break missingId;
      }

      id = R.id.seek_bar_row;
      LinearLayout seekBarRow = ViewBindings.findChildViewById(rootView, id);
      if (seekBarRow == null) {
        break missingId;
      }

      id = R.id.seek_bar_value;
      TextView seekBarValue = ViewBindings.findChildViewById(rootView, id);
      if (seekBarValue == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups return a view. The root is cast only now, so a
      // missing child is reported before a wrong root type would throw a ClassCastException.
      return new HlsMediaControlsBinding((ConstraintLayout) rootView, buttonsLeft, buttonsRight,
          hlsControlsCurrentTime, hlsControlsDuration, hlsControlsInfo, hlsControlsLive,
          hlsControlsMedia, hlsControlsMute, hlsControlsPauseResume, hlsControlsRestart,
          hlsControlsSeek, hlsControlsStop, hlsControlsTimeSeparator, record, seekBarRow,
          seekBarValue);
    }
    // Turns the numeric id into its package:type/name form for the message; only a break from the
    // block above reaches this line.
    String missingId = rootView.getResources().getResourceName(id);
    // A partial binding is never returned, so no public field of a binding that bind returns is
    // null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
