/*
 * Wraps the views of the fragment_anonymous_error layout so callers reach the error image, both
 * texts and both buttons through typed fields instead of repeated lookups. Both inflate overloads
 * build the tree and pass its root to bind. bind resolves every required child by id and throws if
 * any one is absent, so a returned instance always holds all five views. The fields are final and
 * nothing changes after construction.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.vallenex.android.itvfusion.R;

public final class FragmentAnonymousErrorBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView errorImage;

  @NonNull
  public final TextView errorInfo;

  @NonNull
  public final TextView errorTitle;

  @NonNull
  public final MaterialButton maybeLater;

  @NonNull
  public final MaterialButton tryAgain;

  private FragmentAnonymousErrorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView errorImage, @NonNull TextView errorInfo, @NonNull TextView errorTitle,
      @NonNull MaterialButton maybeLater, @NonNull MaterialButton tryAgain) {
    this.rootView = rootView;
    this.errorImage = errorImage;
    this.errorInfo = errorInfo;
    this.errorTitle = errorTitle;
    this.maybeLater = maybeLater;
    this.tryAgain = tryAgain;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAnonymousErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params until a caller adds it to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAnonymousErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params that suit the
    // parent while leaving the view unattached. Attaching happens below.
    View root = inflater.inflate(R.layout.fragment_anonymous_error, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAnonymousErrorBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.error_image;
      ImageView errorImage = ViewBindings.findChildViewById(rootView, id);
      if (errorImage == null) {
        break missingId;
      }

      id = R.id.error_info;
      TextView errorInfo = ViewBindings.findChildViewById(rootView, id);
      if (errorInfo == null) {
        break missingId;
      }

      id = R.id.error_title;
      TextView errorTitle = ViewBindings.findChildViewById(rootView, id);
      if (errorTitle == null) {
        break missingId;
      }

      id = R.id.maybe_later;
      MaterialButton maybeLater = ViewBindings.findChildViewById(rootView, id);
      if (maybeLater == null) {
        break missingId;
      }

      id = R.id.try_again;
      MaterialButton tryAgain = ViewBindings.findChildViewById(rootView, id);
      if (tryAgain == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed. The cast requires the given view to be a
      // ConstraintLayout, or it throws ClassCastException.
      return new FragmentAnonymousErrorBinding((ConstraintLayout) rootView, errorImage, errorInfo,
          errorTitle, maybeLater, tryAgain);
    }
    // id still holds the id that was last tried, which is the missing one. getResourceName turns
    // that number into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
