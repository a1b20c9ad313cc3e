/*
 * Binds the channel_list_selector_layout screen. Its ConstraintLayout root holds a ListView of
 * channels, an exit ImageView, a title TextView and a LinearLayout titleView. Both inflate
 * overloads produce the root and delegate to bind, which also works on a root inflated elsewhere.
 * All four views are required. bind searches for them in the order list view, exit button, title,
 * title view, stops at the first missing one and reports its resource name.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class ChannelListSelectorLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView channelListView;

  @NonNull
  public final ImageView exitButton;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleView;

  private ChannelListSelectorLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ListView channelListView, @NonNull ImageView exitButton, @NonNull TextView title,
      @NonNull LinearLayout titleView) {
    this.rootView = rootView;
    this.channelListView = channelListView;
    this.exitButton = exitButton;
    this.title = title;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChannelListSelectorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChannelListSelectorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params are resolved from parent when one is given. Attaching happens only through
    // addView below, so a null parent with attachToParent true fails there.
    View root = inflater.inflate(R.layout.channel_list_selector_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChannelListSelectorLayoutBinding bind(@NonNull View rootView) {
    // Records the id being searched so the code after the block can name it in the exception.
    int id;
    missingId: {
      id = R.id.channel_list_view;
      ListView channelListView = ViewBindings.findChildViewById(rootView, id);
      if (channelListView == null) {
        break missingId;
      }

      id = R.id.exit_button;
      ImageView exitButton = ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      // Each lookup searches below the root at any depth, so title is found whether or not it is
      // nested inside titleView.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_view;
      LinearLayout titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ChannelListSelectorLayoutBinding((ConstraintLayout) rootView, channelListView,
          exitButton, title, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
