/*
 * Binds the list_item_oauth_provider layout, a LinearLayout row whose only required child is a
 * checkable text view for the provider name. inflate creates the row and hands it to bind. bind
 * searches for provider_name below the root and builds the binding only if it is there. Otherwise
 * it throws a NullPointerException naming that id.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class ListItemOauthProviderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * An AppCompatCheckedTextView, so the row's checked state and its label are on the same view; a
   * lookup that finds another view class under this id throws a ClassCastException in bind.
   */
  @NonNull
  public final AppCompatCheckedTextView providerName;

  private ListItemOauthProviderBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatCheckedTextView providerName) {
    this.rootView = rootView;
    this.providerName = providerName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemOauthProviderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemOauthProviderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater, so the returned view is always the row root.
    View root = inflater.inflate(R.layout.list_item_oauth_provider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemOauthProviderBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    missingId: {
      id = R.id.provider_name;
      // The search runs below the given root; a root that is not a LinearLayout only fails later,
      // at the cast.
      AppCompatCheckedTextView providerName = ViewBindings.findChildViewById(rootView, id);
      if (providerName == null) {
        break missingId;
      }

      // The cast happens only after the child is found, so a missing provider name is reported
      // before a wrong root type.
      return new ListItemOauthProviderBinding((LinearLayout) rootView, providerName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
