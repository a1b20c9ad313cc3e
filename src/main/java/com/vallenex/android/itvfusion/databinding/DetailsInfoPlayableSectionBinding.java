/*
 * Binds the details_info_playable_section layout, whose views are inflated straight into a parent
 * the caller supplies. That parent becomes the binding's root, and bind pulls the button row and
 * the playable text view out of it.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class DetailsInfoPlayableSectionBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout detailsButtons;

  @NonNull
  public final TextView detailsPlayable;

  private DetailsInfoPlayableSectionBinding(@NonNull View rootView,
      @NonNull LinearLayout detailsButtons, @NonNull TextView detailsPlayable) {
    this.rootView = rootView;
    this.detailsButtons = detailsButtons;
    this.detailsPlayable = detailsPlayable;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Only this attaching form exists, because the layout's views need a parent to live in. The
   * explicit null check stops a null parent before inflation, even though the parameter is
   * annotated NonNull.
   */
  @NonNull
  public static DetailsInfoPlayableSectionBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent, the two-argument inflate attaches the views and returns parent. So
    // bind searches parent for both IDs, and getRoot later returns parent rather than a view from
    // the layout.
    inflater.inflate(R.layout.details_info_playable_section, parent);
    return bind(parent);
  }

  @NonNull
  public static DetailsInfoPlayableSectionBinding bind(@NonNull View rootView) {
    int id;
    // id holds the ID being looked up, so a break reports the first missing view.
    missingId: {
      id = R.id.details_buttons;
      LinearLayout detailsButtons = ViewBindings.findChildViewById(rootView, id);
      if (detailsButtons == null) {
        break missingId;
      }

      id = R.id.details_playable;
      TextView detailsPlayable = ViewBindings.findChildViewById(rootView, id);
      if (detailsPlayable == null) {
        break missingId;
      }

      return new DetailsInfoPlayableSectionBinding(rootView, detailsButtons, detailsPlayable);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
