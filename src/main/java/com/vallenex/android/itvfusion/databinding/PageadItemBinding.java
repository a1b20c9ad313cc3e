/*
 * Binds the pagead_item layout, a FrameLayout root holding one ImageView. The inflate overloads
 * build the tree and pass its root to bind. bind looks up the image and either returns a binding
 * holding it or throws with the id's resource name.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class PageadItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView pageadImage;

  private PageadItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView pageadImage) {
    this.rootView = rootView;
    this.pageadImage = pageadImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageadItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageadItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    // The parent only provides layout params because attachment is refused here. addView attaches
    // the root when attachToRoot is true, which then requires parent to be non-null.
    View root = inflater.inflate(R.layout.pagead_item, parent, false);
    if (attachToRoot) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageadItemBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported.
    int id;
    // With a single lookup, a break always leaves id as R.id.pagead_image.
    missingId: {
      id = R.id.pagead_image;
      ImageView pageadImage = ViewBindings.findChildViewById(rootView, id);
      if (pageadImage == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a FrameLayout.
      return new PageadItemBinding((FrameLayout) rootView, pageadImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
