/*
 * Holds typed references to the FrameLayout root of fragment_smart_highlight_menu and its eleven
 * child views. These are three RecyclerViews, each paired with a TextView stripe, a ScrollView
 * container, an error container with an image, a background image and a dismiss button. inflate
 * builds the tree unattached, adds it to the parent if asked, then calls bind. bind resolves each
 * view by id in a fixed order and stops at the first one missing. The public final fields are the
 * only state besides the root.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class FragmentSmartHighlightMenuBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final Button dismissButton;

  @NonNull
  public final LinearLayout errorContainer;

  /**
   * Each id is searched from the root, so errorImage need not sit directly inside errorContainer
   * or any other view, and bind checks no nesting.
   */
  @NonNull
  public final ImageView errorImage;

  @NonNull
  public final RecyclerView gameRecapRecycler;

  @NonNull
  public final TextView gameRecapStripe;

  /**
   * highlightsContainer is typed ScrollView. If the view with this id is another type, the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ScrollView highlightsContainer;

  @NonNull
  public final RecyclerView playersRecycler;

  @NonNull
  public final TextView playersStripe;

  @NonNull
  public final RecyclerView playsRecycler;

  @NonNull
  public final TextView playsStripe;

  /**
   * Parameters follow the alphabetical order of the field names, which is also the order bind
   * passes them in. Swapping two of the same type, such as the three RecyclerViews, would still
   * compile.
   */
  private FragmentSmartHighlightMenuBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView backgroundImage, @NonNull Button dismissButton,
      @NonNull LinearLayout errorContainer, @NonNull ImageView errorImage,
      @NonNull RecyclerView gameRecapRecycler, @NonNull TextView gameRecapStripe,
      @NonNull ScrollView highlightsContainer, @NonNull RecyclerView playersRecycler,
      @NonNull TextView playersStripe, @NonNull RecyclerView playsRecycler,
      @NonNull TextView playsStripe) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.dismissButton = dismissButton;
    this.errorContainer = errorContainer;
    this.errorImage = errorImage;
    this.gameRecapRecycler = gameRecapRecycler;
    this.gameRecapStripe = gameRecapStripe;
    this.highlightsContainer = highlightsContainer;
    this.playersRecycler = playersRecycler;
    this.playersStripe = playersStripe;
    this.playsRecycler = playsRecycler;
    this.playsStripe = playsStripe;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSmartHighlightMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSmartHighlightMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lends layout params. When attachToParent is true, parent must be non-null for
    // addView below.
    View root = inflater.inflate(R.layout.fragment_smart_highlight_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSmartHighlightMenuBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.background_image;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.dismiss_button;
      Button dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.error_container;
      LinearLayout errorContainer = ViewBindings.findChildViewById(rootView, id);
      if (errorContainer == null) {
        break missingId;
      }

      id = R.id.error_image;
      ImageView errorImage = ViewBindings.findChildViewById(rootView, id);
      if (errorImage == null) {
        break missingId;
      }

      id = R.id.game_recap_recycler;
      RecyclerView gameRecapRecycler = ViewBindings.findChildViewById(rootView, id);
      if (gameRecapRecycler == null) {
        break missingId;
      }

      id = R.id.game_recap_stripe;
      TextView gameRecapStripe = ViewBindings.findChildViewById(rootView, id);
      if (gameRecapStripe == null) {
        break missingId;
      }

      id = R.id.highlights_container;
      ScrollView highlightsContainer = ViewBindings.findChildViewById(rootView, id);
      if (highlightsContainer == null) {
        break missingId;
      }

      id = R.id.players_recycler;
      RecyclerView playersRecycler = ViewBindings.findChildViewById(rootView, id);
      if (playersRecycler == null) {
        break missingId;
      }

      id = R.id.players_stripe;
      TextView playersStripe = ViewBindings.findChildViewById(rootView, id);
      if (playersStripe == null) {
        break missingId;
      }

      id = R.id.plays_recycler;
      RecyclerView playsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (playsRecycler == null) {
        break missingId;
      }

      id = R.id.plays_stripe;
      TextView playsStripe = ViewBindings.findChildViewById(rootView, id);
      if (playsStripe == null) {
        break missingId;
      }

      // All eleven lookups succeeded. The root must be a FrameLayout for this cast to succeed.
      return new FragmentSmartHighlightMenuBinding((FrameLayout) rootView, backgroundImage,
          dismissButton, errorContainer, errorImage, gameRecapRecycler, gameRecapStripe,
          highlightsContainer, playersRecycler, playersStripe, playsRecycler, playsStripe);
    }
    // id holds the id that failed. getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
