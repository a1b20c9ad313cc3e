/*
 * Binds the channel_list_item layout, a LinearLayout row holding a name TextView and a selection
 * ImageView. Both inflate overloads create the row and hand its root to bind. bind looks up the
 * two children by id and fails with a NullPointerException naming the first one it cannot find.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class ChannelListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView channelObjectName;

  @NonNull
  public final ImageView channelObjectSelection;

  private ChannelListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView channelObjectName, @NonNull ImageView channelObjectSelection) {
    this.rootView = rootView;
    this.channelObjectName = channelObjectName;
    this.channelObjectSelection = channelObjectSelection;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChannelListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChannelListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent when one is given. Attaching is left to addView, so the
    // binding is built from the same root either way. A null parent with attachToParent true fails
    // at addView.
    View root = inflater.inflate(R.layout.channel_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChannelListItemBinding bind(@NonNull View rootView) {
    int id;
    // channel_object_name is checked before channel_object_selection, so if both are missing the
    // message names channel_object_name.
    missingId: {
      id = R.id.channel_object_name;
      TextView channelObjectName = ViewBindings.findChildViewById(rootView, id);
      if (channelObjectName == null) {
        break missingId;
      }

      id = R.id.channel_object_selection;
      ImageView channelObjectSelection = ViewBindings.findChildViewById(rootView, id);
      if (channelObjectSelection == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout; otherwise a ClassCastException is thrown after
      // both lookups have succeeded.
      return new ChannelListItemBinding((LinearLayout) rootView, channelObjectName,
          channelObjectSelection);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
