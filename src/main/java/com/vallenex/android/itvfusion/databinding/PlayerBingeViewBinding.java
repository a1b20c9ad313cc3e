/*
 * Binds the player_binge_view layout. It holds two buttons, two images and four text views under a
 * ConstraintLayout root. inflate builds the tree and passes its root to bind. bind finds the eight
 * views in declaration order, builds the binding only if all exist, and otherwise throws naming
 * the first absent id.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class PlayerBingeViewBinding implements ViewBinding {
  /**
   * Private and returned by getRoot as a ConstraintLayout, so callers get the root's layout type
   * without a cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button bingeCancelBtn;

  @NonNull
  public final TextView bingeDescriptionTv;

  @NonNull
  public final ImageView bingePlayIv;

  @NonNull
  public final ImageView bingePosterIv;

  @NonNull
  public final Button bingeShowDetailsBtn;

  @NonNull
  public final TextView bingeSubtitleTv;

  @NonNull
  public final TextView bingeSuggestionTv;

  @NonNull
  public final TextView bingeTitleTv;

  private PlayerBingeViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button bingeCancelBtn, @NonNull TextView bingeDescriptionTv,
      @NonNull ImageView bingePlayIv, @NonNull ImageView bingePosterIv,
      @NonNull Button bingeShowDetailsBtn, @NonNull TextView bingeSubtitleTv,
      @NonNull TextView bingeSuggestionTv, @NonNull TextView bingeTitleTv) {
    this.rootView = rootView;
    this.bingeCancelBtn = bingeCancelBtn;
    this.bingeDescriptionTv = bingeDescriptionTv;
    this.bingePlayIv = bingePlayIv;
    this.bingePosterIv = bingePosterIv;
    this.bingeShowDetailsBtn = bingeShowDetailsBtn;
    this.bingeSubtitleTv = bingeSubtitleTv;
    this.bingeSuggestionTv = bingeSuggestionTv;
    this.bingeTitleTv = bingeTitleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerBingeViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerBingeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    // The parent is used only for layout params because the inflater is told not to attach.
    // Attachment happens through addView when attachToRoot is true, so a true value needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.player_binge_view, parent, false);
    if (attachToRoot) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerBingeViewBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported.
    int id;
    // Each step sets id before searching, so a break leaves it on the view not found. For example,
    // if only binge_poster_iv is absent, the first three lookups succeed, id stays
    // R.id.binge_poster_iv, and the last four are skipped.
    missingId: {
      id = R.id.binge_cancel_btn;
      Button bingeCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (bingeCancelBtn == null) {
        break missingId;
      }

      id = R.id.binge_description_tv;
      TextView bingeDescriptionTv = ViewBindings.findChildViewById(rootView, id);
      if (bingeDescriptionTv == null) {
        break missingId;
      }

      id = R.id.binge_play_iv;
      ImageView bingePlayIv = ViewBindings.findChildViewById(rootView, id);
      if (bingePlayIv == null) {
        break missingId;
      }

      id = R.id.binge_poster_iv;
      ImageView bingePosterIv = ViewBindings.findChildViewById(rootView, id);
      if (bingePosterIv == null) {
        break missingId;
      }

      id = R.id.binge_show_details_btn;
      Button bingeShowDetailsBtn = ViewBindings.findChildViewById(rootView, id);
      if (bingeShowDetailsBtn == null) {
        break missingId;
      }

      id = R.id.binge_subtitle_tv;
      TextView bingeSubtitleTv = ViewBindings.findChildViewById(rootView, id);
      if (bingeSubtitleTv == null) {
        break missingId;
      }

      id = R.id.binge_suggestion_tv;
      TextView bingeSuggestionTv = ViewBindings.findChildViewById(rootView, id);
      if (bingeSuggestionTv == null) {
        break missingId;
      }

      id = R.id.binge_title_tv;
      TextView bingeTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (bingeTitleTv == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded. The root must be a ConstraintLayout or this
      // cast throws.
      return new PlayerBingeViewBinding((ConstraintLayout) rootView, bingeCancelBtn,
          bingeDescriptionTv, bingePlayIv, bingePosterIv, bingeShowDetailsBtn, bingeSubtitleTv,
          bingeSuggestionTv, bingeTitleTv);
    }
    // Converts the id left by the failed lookup into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
