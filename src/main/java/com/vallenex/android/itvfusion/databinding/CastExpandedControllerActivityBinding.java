/*
 * Holds typed references to the views of the cast_expanded_controller_activity layout, so callers
 * can reach them without repeated id lookups. Instances come only from the static factories.
 * inflate builds the view tree from the layout resource and hands its root to bind, and bind can
 * also wrap a tree inflated elsewhere. bind resolves each id among the root's descendants in a
 * fixed order. It either returns a binding with every field set or throws on the first id it
 * cannot find, so no instance holds a null field. The root of the tree must be a RelativeLayout.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.cast.framework.media.widget.CastSeekBar;
import com.vallenex.android.itvfusion.R;

/**
 * Meets the ViewBinding contract by returning from getRoot the RelativeLayout passed to bind. All
 * fields are final and are set once, in the private constructor.
 */
public final class CastExpandedControllerActivityBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. It is the same object as
   * expandedControllerLayout, because bind passes the cast root for both.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View adBackgroundImageView;

  @NonNull
  public final RelativeLayout adContainer;

  @NonNull
  public final ImageView adImageView;

  @NonNull
  public final TextView adInProgressLabel;

  @NonNull
  public final TextView adLabel;

  @NonNull
  public final TextView adSkipButton;

  @NonNull
  public final TextView adSkipText;

  @NonNull
  public final ImageView backgroundImageView;

  @NonNull
  public final ImageView backgroundPlaceHolderImageView;

  @NonNull
  public final ImageView blurredBackgroundImageView;

  @NonNull
  public final ImageButton button0;

  @NonNull
  public final ImageButton button1;

  @NonNull
  public final ImageButton button2;

  @NonNull
  public final ImageButton button3;

  @NonNull
  public final ImageButton buttonPlayPauseToggle;

  /**
   * Typed as the Cast framework's CastSeekBar. The generic lookup in bind is assigned to this
   * type, so a view of another class under cast_seek_bar fails there with a ClassCastException
   * rather than yielding null.
   */
  @NonNull
  public final CastSeekBar castSeekBar;

  @NonNull
  public final ImageView channelLogo;

  @NonNull
  public final RelativeLayout controllers;

  @NonNull
  public final TextView endText;

  @NonNull
  public final RelativeLayout endTextContainer;

  /**
   * Not found by id: bind stores the root view itself here, so this duplicates getRoot().
   */
  @NonNull
  public final RelativeLayout expandedControllerLayout;

  @NonNull
  public final ImageView liveIndicatorDot;

  @NonNull
  public final TextView liveIndicatorText;

  @NonNull
  public final RelativeLayout liveIndicators;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final FrameLayout mediaView;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final RelativeLayout seekBarIndicators;

  @NonNull
  public final TextView startText;

  @NonNull
  public final RelativeLayout startTextContainer;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final LinearLayout textViews;

  @NonNull
  public final TextView textview1;

  @NonNull
  public final TextView textview2;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tooltip;

  @NonNull
  public final RelativeLayout tooltipContainer;

  /**
   * Private so that only bind can create instances, after checking every argument. The argument
   * order must match the new call at the end of bind. Many parameters share TextView, ImageView or
   * RelativeLayout types, so a swapped pair would still compile.
   */
  private CastExpandedControllerActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull View adBackgroundImageView, @NonNull RelativeLayout adContainer,
      @NonNull ImageView adImageView, @NonNull TextView adInProgressLabel,
      @NonNull TextView adLabel, @NonNull TextView adSkipButton, @NonNull TextView adSkipText,
      @NonNull ImageView backgroundImageView, @NonNull ImageView backgroundPlaceHolderImageView,
      @NonNull ImageView blurredBackgroundImageView, @NonNull ImageButton button0,
      @NonNull ImageButton button1, @NonNull ImageButton button2, @NonNull ImageButton button3,
      @NonNull ImageButton buttonPlayPauseToggle, @NonNull CastSeekBar castSeekBar,
      @NonNull ImageView channelLogo, @NonNull RelativeLayout controllers,
      @NonNull TextView endText, @NonNull RelativeLayout endTextContainer,
      @NonNull RelativeLayout expandedControllerLayout, @NonNull ImageView liveIndicatorDot,
      @NonNull TextView liveIndicatorText, @NonNull RelativeLayout liveIndicators,
      @NonNull ProgressBar loadingIndicator, @NonNull FrameLayout mediaView,
      @NonNull SeekBar seekBar, @NonNull RelativeLayout seekBarIndicators,
      @NonNull TextView startText, @NonNull RelativeLayout startTextContainer,
      @NonNull TextView statusText, @NonNull LinearLayout textViews, @NonNull TextView textview1,
      @NonNull TextView textview2, @NonNull Toolbar toolbar, @NonNull TextView tooltip,
      @NonNull RelativeLayout tooltipContainer) {
    this.rootView = rootView;
    this.adBackgroundImageView = adBackgroundImageView;
    this.adContainer = adContainer;
    this.adImageView = adImageView;
    this.adInProgressLabel = adInProgressLabel;
    this.adLabel = adLabel;
    this.adSkipButton = adSkipButton;
    this.adSkipText = adSkipText;
    this.backgroundImageView = backgroundImageView;
    this.backgroundPlaceHolderImageView = backgroundPlaceHolderImageView;
    this.blurredBackgroundImageView = blurredBackgroundImageView;
    this.button0 = button0;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.buttonPlayPauseToggle = buttonPlayPauseToggle;
    this.castSeekBar = castSeekBar;
    this.channelLogo = channelLogo;
    this.controllers = controllers;
    this.endText = endText;
    this.endTextContainer = endTextContainer;
    this.expandedControllerLayout = expandedControllerLayout;
    this.liveIndicatorDot = liveIndicatorDot;
    this.liveIndicatorText = liveIndicatorText;
    this.liveIndicators = liveIndicators;
    this.loadingIndicator = loadingIndicator;
    this.mediaView = mediaView;
    this.seekBar = seekBar;
    this.seekBarIndicators = seekBarIndicators;
    this.startText = startText;
    this.startTextContainer = startTextContainer;
    this.statusText = statusText;
    this.textViews = textViews;
    this.textview1 = textview1;
    this.textview2 = textview2;
    this.toolbar = toolbar;
    this.tooltip = tooltip;
    this.tooltipContainer = tooltipContainer;
  }

  /**
   * Returns the outermost view of the layout. This is what a caller attaches, for example through
   * an activity's setContentView, to show the bound views.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no LayoutParams from a container and stays detached.
   * The caller must attach getRoot() itself.
   */
  @NonNull
  public static CastExpandedControllerActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is used by the inflater to resolve the root's layout_* attributes. When attachToParent
   * is true, parent must be non-null, or addView throws a NullPointerException.
   */
  @NonNull
  public static CastExpandedControllerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching is requested, because inflating with attach set to true
    // would return parent instead of the layout's root. Attaching below keeps root pointing at the
    // layout's own top view, which bind needs.
    View root = inflater.inflate(R.layout.cast_expanded_controller_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView. If a required id is missing, the exception is thrown
    // with the root already added to parent.
    return bind(root);
  }

  /**
   * Works on any tree whose root is a RelativeLayout, whether or not inflate created it. The 36 id
   * lookups run in the order written. A failure stops at the first absent id, and the ids after it
   * are never searched.
   */
  @NonNull
  public static CastExpandedControllerActivityBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The labeled block lets any failed lookup jump to the error code below with break. Success
    // returns from inside the block, so the code after it runs only when a view is missing.
    missingId: {
      id = R.id.ad_background_image_view;
      // findChildViewById returns null when no descendant has the id. That null is the only signal
      // this method checks.
      View adBackgroundImageView = ViewBindings.findChildViewById(rootView, id);
      if (adBackgroundImageView == null) {
        break missingId;
      }

      id = R.id.ad_container;
      RelativeLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.ad_image_view;
      ImageView adImageView = ViewBindings.findChildViewById(rootView, id);
      if (adImageView == null) {
        break missingId;
      }

      id = R.id.ad_in_progress_label;
      TextView adInProgressLabel = ViewBindings.findChildViewById(rootView, id);
      if (adInProgressLabel == null) {
        break missingId;
      }

      id = R.id.ad_label;
      TextView adLabel = ViewBindings.findChildViewById(rootView, id);
      if (adLabel == null) {
        break missingId;
      }

      id = R.id.ad_skip_button;
      TextView adSkipButton = ViewBindings.findChildViewById(rootView, id);
      if (adSkipButton == null) {
        break missingId;
      }

      id = R.id.ad_skip_text;
      TextView adSkipText = ViewBindings.findChildViewById(rootView, id);
      if (adSkipText == null) {
        break missingId;
      }

      id = R.id.background_image_view;
      ImageView backgroundImageView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImageView == null) {
        break missingId;
      }

      id = R.id.background_place_holder_image_view;
      ImageView backgroundPlaceHolderImageView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundPlaceHolderImageView == null) {
        break missingId;
      }

      id = R.id.blurred_background_image_view;
      ImageView blurredBackgroundImageView = ViewBindings.findChildViewById(rootView, id);
      if (blurredBackgroundImageView == null) {
        break missingId;
      }

      id = R.id.button_0;
      ImageButton button0 = ViewBindings.findChildViewById(rootView, id);
      if (button0 == null) {
        break missingId;
      }

      id = R.id.button_1;
      ImageButton button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button_2;
      ImageButton button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button_3;
      ImageButton button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.button_play_pause_toggle;
      ImageButton buttonPlayPauseToggle = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlayPauseToggle == null) {
        break missingId;
      }

      id = R.id.cast_seek_bar;
      CastSeekBar castSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (castSeekBar == null) {
        break missingId;
      }

      id = R.id.channel_logo;
      ImageView channelLogo = ViewBindings.findChildViewById(rootView, id);
      if (channelLogo == null) {
        break missingId;
      }

      id = R.id.controllers;
      RelativeLayout controllers = ViewBindings.findChildViewById(rootView, id);
      if (controllers == null) {
        break missingId;
      }

      id = R.id.end_text;
      TextView endText = ViewBindings.findChildViewById(rootView, id);
      if (endText == null) {
        break missingId;
      }

      id = R.id.end_text_container;
      RelativeLayout endTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (endTextContainer == null) {
        break missingId;
      }

      // The root itself fills this field instead of an id search. The cast throws a
      // ClassCastException if the root is not a RelativeLayout, and it does so before the lookups
      // that follow are tried.
      RelativeLayout expandedControllerLayout = (RelativeLayout) rootView;

      id = R.id.live_indicator_dot;
      ImageView liveIndicatorDot = ViewBindings.findChildViewById(rootView, id);
      if (liveIndicatorDot == null) {
        break missingId;
      }

      id = R.id.live_indicator_text;
      TextView liveIndicatorText = ViewBindings.findChildViewById(rootView, id);
      if (liveIndicatorText == null) {
        break missingId;
      }

      id = R.id.live_indicators;
      RelativeLayout liveIndicators = ViewBindings.findChildViewById(rootView, id);
      if (liveIndicators == null) {
        break missingId;
      }

      id = R.id.loading_indicator;
      ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.media_view;
      FrameLayout mediaView = ViewBindings.findChildViewById(rootView, id);
      if (mediaView == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.seek_bar_indicators;
      RelativeLayout seekBarIndicators = ViewBindings.findChildViewById(rootView, id);
      if (seekBarIndicators == null) {
        break missingId;
      }

      id = R.id.start_text;
      TextView startText = ViewBindings.findChildViewById(rootView, id);
      if (startText == null) {
        break missingId;
      }

      id = R.id.start_text_container;
      RelativeLayout startTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (startTextContainer == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.text_views;
      LinearLayout textViews = ViewBindings.findChildViewById(rootView, id);
      if (textViews == null) {
        break missingId;
      }

      id = R.id.textview1;
      TextView textview1 = ViewBindings.findChildViewById(rootView, id);
      if (textview1 == null) {
        break missingId;
      }

      id = R.id.textview2;
      TextView textview2 = ViewBindings.findChildViewById(rootView, id);
      if (textview2 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tooltip;
      TextView tooltip = ViewBindings.findChildViewById(rootView, id);
      if (tooltip == null) {
        break missingId;
      }

      id = R.id.tooltip_container;
      RelativeLayout tooltipContainer = ViewBindings.findChildViewById(rootView, id);
      if (tooltipContainer == null) {
        break missingId;
      }

      // Reached only when all 36 lookups found a view. The same root cast is passed both as
      // rootView and, through expandedControllerLayout, as a public field.
      return new CastExpandedControllerActivityBinding((RelativeLayout) rootView,
          adBackgroundImageView, adContainer, adImageView, adInProgressLabel, adLabel, adSkipButton,
          adSkipText, backgroundImageView, backgroundPlaceHolderImageView, blurredBackgroundImageView,
          button0, button1, button2, button3, buttonPlayPauseToggle, castSeekBar, channelLogo,
          controllers, endText, endTextContainer, expandedControllerLayout, liveIndicatorDot,
          liveIndicatorText, liveIndicators, loadingIndicator, mediaView, seekBar,
          seekBarIndicators, startText, startTextContainer, statusText, textViews, textview1,
          textview2, toolbar, tooltip, tooltipContainer);
    }
    // id still holds the value set just before the failed lookup, so the message names the first
    // missing view. For example, if ad_container is absent, this yields its full resource name in
    // package:id/ad_container form.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means a caller never receives a partly filled binding. A
    // tree that lacks any required id cannot be bound.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
