/*
 * Binds the download_location_dialog_item layout: a CheckableLinearLayout root holding a checked
 * text view and a second text view. Both children use the platform IDs android.R.id.text1 and
 * text2, the IDs the framework's stock list item layouts use, rather than app IDs. inflate hands
 * the inflated root to bind, which requires both children.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.views.CheckableLinearLayout;

public final class DownloadLocationDialogItemBinding implements ViewBinding {
  @NonNull
  private final CheckableLinearLayout rootView;

  /**
   * A CheckedTextView keeps its own checked state and draws a check mark drawable to match it.
   */
  @NonNull
  public final AppCompatCheckedTextView text1;

  @NonNull
  public final AppCompatTextView text2;

  private DownloadLocationDialogItemBinding(@NonNull CheckableLinearLayout rootView,
      @NonNull AppCompatCheckedTextView text1, @NonNull AppCompatTextView text2) {
    this.rootView = rootView;
    this.text1 = text1;
    this.text2 = text2;
  }

  @Override
  @NonNull
  public CheckableLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadLocationDialogItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownloadLocationDialogItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.download_location_dialog_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadLocationDialogItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Platform IDs live in android.R, so getResourceName reports a missing one as
      // android:id/text1 rather than under the app package.
      id = android.R.id.text1;
      AppCompatCheckedTextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = android.R.id.text2;
      AppCompatTextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      // The root must be a CheckableLinearLayout, or the cast throws ClassCastException.
      return new DownloadLocationDialogItemBinding((CheckableLinearLayout) rootView, text1, text2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
