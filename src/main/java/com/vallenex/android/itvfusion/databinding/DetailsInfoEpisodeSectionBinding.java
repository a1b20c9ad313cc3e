/*
 * Binds the episode section: a LinearLayout root holding a RecyclerView for episodes, one for
 * seasons and a separator view. bind takes the root itself as detailsSeason and looks up the other
 * three among its descendants. The asset info section binding calls bind on its details_season
 * view, and the inflate overloads call it on a freshly inflated layout.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class DetailsInfoEpisodeSectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView detailsEpisodeContent;

  @NonNull
  public final LinearLayout detailsSeason;

  @NonNull
  public final RecyclerView detailsSeasonContent;

  @NonNull
  public final View episodeSectionSeparator;

  private DetailsInfoEpisodeSectionBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView detailsEpisodeContent, @NonNull LinearLayout detailsSeason,
      @NonNull RecyclerView detailsSeasonContent, @NonNull View episodeSectionSeparator) {
    this.rootView = rootView;
    this.detailsEpisodeContent = detailsEpisodeContent;
    this.detailsSeason = detailsSeason;
    this.detailsSeasonContent = detailsSeasonContent;
    this.episodeSectionSeparator = episodeSectionSeparator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailsInfoEpisodeSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailsInfoEpisodeSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached; parent, if any, only shapes layout parameters, and addView below
    // attaches the result when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.details_info_episode_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailsInfoEpisodeSectionBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.details_episode_content;
      RecyclerView detailsEpisodeContent = ViewBindings.findChildViewById(rootView, id);
      if (detailsEpisodeContent == null) {
        break missingId;
      }

      // No lookup for this field: the root is reused through a cast, so detailsSeason and getRoot
      // return the same LinearLayout; a root of another type throws ClassCastException here,
      // before the remaining checks.
      LinearLayout detailsSeason = (LinearLayout) rootView;

      // id still holds details_episode_content from the step above and is overwritten here, so a
      // break below still reports the right ID.
      id = R.id.details_season_content;
      RecyclerView detailsSeasonContent = ViewBindings.findChildViewById(rootView, id);
      if (detailsSeasonContent == null) {
        break missingId;
      }

      id = R.id.episode_section_separator;
      View episodeSectionSeparator = ViewBindings.findChildViewById(rootView, id);
      if (episodeSectionSeparator == null) {
        break missingId;
      }

      return new DetailsInfoEpisodeSectionBinding((LinearLayout) rootView, detailsEpisodeContent,
          detailsSeason, detailsSeasonContent, episodeSectionSeparator);
    }
    // If only the separator is absent, the last assigned ID is episode_section_separator and the
    // message ends with id/episode_section_separator.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
