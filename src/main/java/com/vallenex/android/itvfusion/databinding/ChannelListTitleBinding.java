/*
 * Wraps the channel_list_title layout, whose root is itself a single TextView. bind does no child
 * lookups. It casts the root and exposes it both through getRoot and as channelListName, so the
 * two refer to the same object.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenex.android.itvfusion.R;

public final class ChannelListTitleBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView channelListName;

  private ChannelListTitleBinding(@NonNull TextView rootView, @NonNull TextView channelListName) {
    this.rootView = rootView;
    this.channelListName = channelListName;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ChannelListTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChannelListTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.channel_list_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChannelListTitleBinding bind(@NonNull View rootView) {
    // With no lookup to fail first, a null root is caught here, and the message is "rootView"
    // rather than a resource name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView makes this cast throw ClassCastException.
    TextView channelListName = (TextView) rootView;

    return new ChannelListTitleBinding((TextView) rootView, channelListName);
  }
}
