/*
 * Binds a list item layout with a LinearLayout root that shows a player entry: a background image,
 * team image, jersey, names, a duration and a plays area with an overlay view. Either inflate
 * overload creates the item and passes it to bind, which checks seven children by id, in order,
 * and stops at the first absent one. The container field is not looked up: it is the root itself.
 * bind works on any already-inflated tree, which suits callers that inflate once per row.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class SmartHighlightGamePlayersItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backgroundImage;

  /**
   * The same object as the root, so container and getRoot() can be used interchangeably.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView duration;

  @NonNull
  public final ImageView imagePlayerTeam;

  @NonNull
  public final TextView jersey;

  @NonNull
  public final TextView namePlayerTeam;

  @NonNull
  public final TextView playerName;

  /**
   * Plain View, so a view of any widget class with this id satisfies bind.
   */
  @NonNull
  public final View playsAlphaView;

  @NonNull
  public final FrameLayout playsContainer;

  private SmartHighlightGamePlayersItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView backgroundImage, @NonNull LinearLayout container,
      @NonNull TextView duration, @NonNull ImageView imagePlayerTeam, @NonNull TextView jersey,
      @NonNull TextView namePlayerTeam, @NonNull TextView playerName, @NonNull View playsAlphaView,
      @NonNull FrameLayout playsContainer) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.container = container;
    this.duration = duration;
    this.imagePlayerTeam = imagePlayerTeam;
    this.jersey = jersey;
    this.namePlayerTeam = namePlayerTeam;
    this.playerName = playerName;
    this.playsAlphaView = playsAlphaView;
    this.playsContainer = playsContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmartHighlightGamePlayersItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmartHighlightGamePlayersItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is this item's root and not parent, and bind
    // searches the right tree. Attaching, when asked for, happens through addView and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.smart_highlight_game_players_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmartHighlightGamePlayersItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the first missing view.
    int id;
    // A break lands on the throw carrying the last assigned id. If jersey is the first absent
    // view, the message names jersey even though duration and image_player_team were found.
    missingId: {
      id = R.id.background_image;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      // findChildViewById only searches beneath rootView, so the root is used directly. This cast
      // runs after background_image is found: a missing background image is reported as a missing
      // view, while a wrong root type then throws ClassCastException.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.duration;
      TextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.image_player_team;
      ImageView imagePlayerTeam = ViewBindings.findChildViewById(rootView, id);
      if (imagePlayerTeam == null) {
        break missingId;
      }

      id = R.id.jersey;
      TextView jersey = ViewBindings.findChildViewById(rootView, id);
      if (jersey == null) {
        break missingId;
      }

      id = R.id.name_player_team;
      TextView namePlayerTeam = ViewBindings.findChildViewById(rootView, id);
      if (namePlayerTeam == null) {
        break missingId;
      }

      id = R.id.player_name;
      TextView playerName = ViewBindings.findChildViewById(rootView, id);
      if (playerName == null) {
        break missingId;
      }

      id = R.id.plays_alpha_view;
      View playsAlphaView = ViewBindings.findChildViewById(rootView, id);
      if (playsAlphaView == null) {
        break missingId;
      }

      id = R.id.plays_container;
      FrameLayout playsContainer = ViewBindings.findChildViewById(rootView, id);
      if (playsContainer == null) {
        break missingId;
      }

      // All seven lookups have succeeded here, so every constructor argument is non-null.
      return new SmartHighlightGamePlayersItemBinding((LinearLayout) rootView, backgroundImage,
          container, duration, imagePlayerTeam, jersey, namePlayerTeam, playerName, playsAlphaView,
          playsContainer);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
