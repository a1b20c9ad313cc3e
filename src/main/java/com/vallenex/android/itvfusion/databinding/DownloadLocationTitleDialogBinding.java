/*
 * Binds the download_location_title_dialog layout: a LinearLayout root with two text views. The
 * subtitle is found by an app ID and the title by the platform ID android.R.id.title. inflate
 * builds the tree and passes its root to bind, which fails on the first missing child.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class DownloadLocationTitleDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogSubtitle;

  @NonNull
  public final TextView title;

  private DownloadLocationTitleDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dialogSubtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.dialogSubtitle = dialogSubtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadLocationTitleDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null. The returned binding always wraps the
   * inflated root, not parent.
   */
  @NonNull
  public static DownloadLocationTitleDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.download_location_title_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadLocationTitleDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dialog_subtitle;
      TextView dialogSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogSubtitle == null) {
        break missingId;
      }

      // Unlike dialog_subtitle, this ID comes from android.R, so the layout must declare
      // @android:id/title. An app-defined title ID would not match, and binding would throw an
      // error that reports android:id/title.
      id = android.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root and throws ClassCastException otherwise.
      return new DownloadLocationTitleDialogBinding((LinearLayout) rootView, dialogSubtitle, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
