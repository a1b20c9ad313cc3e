/*
 * Binds the list_item_group_season layout: a LinearLayout row with an arrow icon and a title, both
 * required. inflate creates the row and hands it to bind. bind looks up the arrow and then the
 * title, and takes the root itself as listItemContainer. Any missing child ends bind with a
 * NullPointerException that names the first id not found.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class ListItemGroupSeasonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final AppCompatTextView itemTitle;

  /**
   * The row root again, under a public field; it is the same object that getRoot returns.
   */
  @NonNull
  public final LinearLayout listItemContainer;

  private ListItemGroupSeasonBinding(@NonNull LinearLayout rootView, @NonNull ImageView arrow,
      @NonNull AppCompatTextView itemTitle, @NonNull LinearLayout listItemContainer) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.itemTitle = itemTitle;
    this.listItemContainer = listItemContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemGroupSeasonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemGroupSeasonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done with addView rather than by the inflater so that bind receives the row,
    // not the parent.
    View root = inflater.inflate(R.layout.list_item_group_season, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemGroupSeasonBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    missingId: {
      id = R.id.arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.item_title;
      AppCompatTextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      // The root is cast, not searched for; a root that is not a LinearLayout throws a
      // ClassCastException here, after both lookups have succeeded.
      LinearLayout listItemContainer = (LinearLayout) rootView;

      // The root is passed twice, once as rootView and once as listItemContainer.
      return new ListItemGroupSeasonBinding((LinearLayout) rootView, arrow, itemTitle,
          listItemContainer);
    }
    // Only the two lookups can break to this line, so the message names either arrow or
    // item_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
