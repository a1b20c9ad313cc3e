/*
 * Wraps the von_player layout so callers get its four child views as typed fields instead of
 * looking them up by id. Both inflate overloads build the view tree, optionally add it to a
 * parent, and then pass the root to bind. bind checks every required child in a fixed order and
 * either returns a binding with all fields set or throws, naming the first id it could not find.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class VonPlayerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar bufferingView;

  @NonNull
  public final View curtain;

  @NonNull
  public final RelativeLayout vonPlayerParent;

  @NonNull
  public final ImageView watermarkIcon;

  private VonPlayerBinding(@NonNull RelativeLayout rootView, @NonNull ProgressBar bufferingView,
      @NonNull View curtain, @NonNull RelativeLayout vonPlayerParent,
      @NonNull ImageView watermarkIcon) {
    this.rootView = rootView;
    this.bufferingView = bufferingView;
    this.curtain = curtain;
    this.vonPlayerParent = vonPlayerParent;
    this.watermarkIcon = watermarkIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VonPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to resolve the root's XML layout parameters
    // against, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VonPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the root is added at most once, by the addView call
    // below.
    View root = inflater.inflate(R.layout.von_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VonPlayerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores its id before searching. A break out of this block therefore leaves id
    // holding the first child that was not found, which the message below reports.
    missingId: {
      id = R.id.buffering_view;
      ProgressBar bufferingView = ViewBindings.findChildViewById(rootView, id);
      if (bufferingView == null) {
        break missingId;
      }

      id = R.id.curtain;
      View curtain = ViewBindings.findChildViewById(rootView, id);
      if (curtain == null) {
        break missingId;
      }

      id = R.id.von_player_parent;
      RelativeLayout vonPlayerParent = ViewBindings.findChildViewById(rootView, id);
      if (vonPlayerParent == null) {
        break missingId;
      }

      id = R.id.watermark_icon;
      ImageView watermarkIcon = ViewBindings.findChildViewById(rootView, id);
      if (watermarkIcon == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a RelativeLayout. Passing any other view to bind
      // throws ClassCastException here.
      return new VonPlayerBinding((RelativeLayout) rootView, bufferingView, curtain,
          vonPlayerParent, watermarkIcon);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the exception names
    // the view that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
