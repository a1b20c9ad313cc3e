/*
 * Binds one episode title row: a ConstraintLayout root holding a content LinearLayout, an arrow
 * image, number and name labels and a progress bar. The inflate overloads create the row detached,
 * optionally add it to a parent, and pass it to bind. bind checks the children in field order and
 * reuses the root as detailsEpisodeTitle, so that field and getRoot are one object. The first
 * missing child ends binding with a NullPointerException naming its ID.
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

public final class DetailsInfoEpisodeTitleLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final ImageView detailsEpisodeArrow;

  @NonNull
  public final TextView detailsEpisodeNumber;

  @NonNull
  public final ConstraintLayout detailsEpisodeTitle;

  @NonNull
  public final TextView detailsEpisodeTitleName;

  @NonNull
  public final ProgressBar detailsProgressBar;

  private DetailsInfoEpisodeTitleLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout content, @NonNull ImageView detailsEpisodeArrow,
      @NonNull TextView detailsEpisodeNumber, @NonNull ConstraintLayout detailsEpisodeTitle,
      @NonNull TextView detailsEpisodeTitleName, @NonNull ProgressBar detailsProgressBar) {
    this.rootView = rootView;
    this.content = content;
    this.detailsEpisodeArrow = detailsEpisodeArrow;
    this.detailsEpisodeNumber = detailsEpisodeNumber;
    this.detailsEpisodeTitle = detailsEpisodeTitle;
    this.detailsEpisodeTitleName = detailsEpisodeTitleName;
    this.detailsProgressBar = detailsProgressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailsInfoEpisodeTitleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a row with no parent and no parent-derived layout parameters; the caller must attach
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailsInfoEpisodeTitleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation finishes before attaching, so attachToParent true with a null parent fails at
    // addView only after the layout was created.
    View root = inflater.inflate(R.layout.details_info_episode_title_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailsInfoEpisodeTitleLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // The labeled block is the single failure exit: each failed lookup breaks to the message code
    // with id holding the ID just tried.
    missingId: {
      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.details_episode_arrow;
      ImageView detailsEpisodeArrow = ViewBindings.findChildViewById(rootView, id);
      if (detailsEpisodeArrow == null) {
        break missingId;
      }

      id = R.id.details_episode_number;
      TextView detailsEpisodeNumber = ViewBindings.findChildViewById(rootView, id);
      if (detailsEpisodeNumber == null) {
        break missingId;
      }

      // Taken by cast instead of lookup, so this field needs no ID check and leaves id unchanged;
      // a root that is not a ConstraintLayout throws ClassCastException here, after content, arrow
      // and number were found.
      ConstraintLayout detailsEpisodeTitle = (ConstraintLayout) rootView;

      id = R.id.details_episode_title_name;
      TextView detailsEpisodeTitleName = ViewBindings.findChildViewById(rootView, id);
      if (detailsEpisodeTitleName == null) {
        break missingId;
      }

      id = R.id.details_progress_bar;
      ProgressBar detailsProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (detailsProgressBar == null) {
        break missingId;
      }

      // The same cast root is passed twice, once as the root and once as detailsEpisodeTitle.
      return new DetailsInfoEpisodeTitleLayoutBinding((ConstraintLayout) rootView, content,
          detailsEpisodeArrow, detailsEpisodeNumber, detailsEpisodeTitle, detailsEpisodeTitleName,
          detailsProgressBar);
    }
    // If every child is present except the progress bar, id ends as details_progress_bar and the
    // message ends with id/details_progress_bar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
