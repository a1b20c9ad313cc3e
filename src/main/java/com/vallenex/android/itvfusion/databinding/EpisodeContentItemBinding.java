/*
 * Binds the episode_content_item layout, a ConstraintLayout with six children: two text views for
 * the episode name and content, an episode image, a progress bar, and play and protect images. The
 * inflate overloads create the tree and hand its root to bind. bind looks the children up by id in
 * a fixed order and throws a NullPointerException naming the first one that is absent. The fields
 * are final, so whatever keeps a binding keeps reaching the same six views.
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

public final class EpisodeContentItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView episodeContent;

  @NonNull
  public final ImageView episodeImage;

  @NonNull
  public final TextView episodeName;

  @NonNull
  public final ProgressBar episodeProgressBar;

  @NonNull
  public final ImageView playImage;

  @NonNull
  public final ImageView protectImage;

  /**
   * Private; bind is the only caller and passes only views that were found.
   */
  private EpisodeContentItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView episodeContent, @NonNull ImageView episodeImage,
      @NonNull TextView episodeName, @NonNull ProgressBar episodeProgressBar,
      @NonNull ImageView playImage, @NonNull ImageView protectImage) {
    this.rootView = rootView;
    this.episodeContent = episodeContent;
    this.episodeImage = episodeImage;
    this.episodeName = episodeName;
    this.episodeProgressBar = episodeProgressBar;
    this.playImage = playImage;
    this.protectImage = protectImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EpisodeContentItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EpisodeContentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false so that inflate returns this layout's root. When a parent is
    // given, the root still gets layout params generated by that parent.
    View root = inflater.inflate(R.layout.episode_content_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EpisodeContentItemBinding bind(@NonNull View rootView) {
    // The first missing child breaks out to the error below with its id.
    int id;
    missingId: {
      // The order of lookups decides which id is reported: episode_content is tried first, so if
      // it and play_image are both missing, the message names episode_content.
      id = R.id.episode_content;
      TextView episodeContent = ViewBindings.findChildViewById(rootView, id);
      if (episodeContent == null) {
        break missingId;
      }

      id = R.id.episode_image;
      ImageView episodeImage = ViewBindings.findChildViewById(rootView, id);
      if (episodeImage == null) {
        break missingId;
      }

      id = R.id.episode_name;
      TextView episodeName = ViewBindings.findChildViewById(rootView, id);
      if (episodeName == null) {
        break missingId;
      }

      id = R.id.episode_progress_bar;
      // The ProgressBar assignment casts the found view, so a different view class under
      // episode_progress_bar throws ClassCastException instead of the missing-view error.
      ProgressBar episodeProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (episodeProgressBar == null) {
        break missingId;
      }

      id = R.id.play_image;
      ImageView playImage = ViewBindings.findChildViewById(rootView, id);
      if (playImage == null) {
        break missingId;
      }

      id = R.id.protect_image;
      ImageView protectImage = ViewBindings.findChildViewById(rootView, id);
      if (protectImage == null) {
        break missingId;
      }

      // Reached only once all six lookups returned non-null; the cast requires the root to be a
      // ConstraintLayout.
      return new EpisodeContentItemBinding((ConstraintLayout) rootView, episodeContent,
          episodeImage, episodeName, episodeProgressBar, playImage, protectImage);
    }
    // id still holds the id of the lookup that broke out, and getResourceName turns it into its
    // full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
