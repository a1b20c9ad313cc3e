/*
 * Binds an icon and a title that the stripe_header_children layout places under a caller-supplied
 * parent, so that parent, not a newly inflated view, becomes the binding's root. inflate adds the
 * layout into the parent and passes the parent to bind. bind looks up both children and throws
 * with the missing view's resource name.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class StripeHeaderChildrenBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView imageIcon;

  @NonNull
  public final AppCompatTextView textTitle;

  private StripeHeaderChildrenBinding(@NonNull View rootView, @NonNull ImageView imageIcon,
      @NonNull AppCompatTextView textTitle) {
    this.rootView = rootView;
    this.imageIcon = imageIcon;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static StripeHeaderChildrenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // A parent is required because the two-argument inflate attaches the inflated views straight
    // to it, and bind then uses it as the root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.stripe_header_children, parent);
    return bind(parent);
  }

  @NonNull
  public static StripeHeaderChildrenBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block sends each failed lookup to one shared error path, and id always holds the
    // last id tried. For example, if image_icon is found but text_title is not, the message names
    // text_title.
    missingId: {
      id = R.id.image_icon;
      ImageView imageIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageIcon == null) {
        break missingId;
      }

      id = R.id.text_title;
      AppCompatTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      return new StripeHeaderChildrenBinding(rootView, imageIcon, textTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
