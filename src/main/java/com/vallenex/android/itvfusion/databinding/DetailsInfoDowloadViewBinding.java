/*
 * Binds the download button's views: a text label, a download icon view and the frame wrapped
 * around the icon. inflate puts the layout's views straight into a caller-given parent and binds
 * from that parent, so the parent is the binding's root; bind also works on any existing view that
 * holds all three IDs. A missing child stops binding with a NullPointerException naming its ID.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.views.DetailsDownloadIconView;

public final class DetailsInfoDowloadViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatTextView buttonText;

  @NonNull
  public final DetailsDownloadIconView downloadIconView;

  @NonNull
  public final FrameLayout iconViewWrapper;

  private DetailsInfoDowloadViewBinding(@NonNull View rootView,
      @NonNull AppCompatTextView buttonText, @NonNull DetailsDownloadIconView downloadIconView,
      @NonNull FrameLayout iconViewWrapper) {
    this.rootView = rootView;
    this.buttonText = buttonText;
    this.downloadIconView = downloadIconView;
    this.iconViewWrapper = iconViewWrapper;
  }

  @Override
  @NonNull
  public View getRoot() {
    // After inflate this is the parent passed in, not a view created here.
    return rootView;
  }

  @NonNull
  public static DetailsInfoDowloadViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked explicitly because @NonNull is not enforced at runtime; without it the failure would
    // come later, from inside inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root this call attaches the inflated views to parent, so bind then finds
    // them by searching parent.
    inflater.inflate(R.layout.details_info_dowload_view, parent);
    return bind(parent);
  }

  @NonNull
  public static DetailsInfoDowloadViewBinding bind(@NonNull View view) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // Lookups go text, icon, wrapper; on a break id names the first of these not found, for
    // example id/download_icon_view when the text exists but the icon does not.
    missingId: {
      id = R.id.button_text;
      AppCompatTextView buttonText = ViewBindings.findChildViewById(view, id);
      if (buttonText == null) {
        break missingId;
      }

      id = R.id.download_icon_view;
      DetailsDownloadIconView downloadIconView = ViewBindings.findChildViewById(view, id);
      if (downloadIconView == null) {
        break missingId;
      }

      id = R.id.icon_view_wrapper;
      FrameLayout iconViewWrapper = ViewBindings.findChildViewById(view, id);
      if (iconViewWrapper == null) {
        break missingId;
      }

      // view is stored as root and may be any ancestor that holds the three IDs.
      return new DetailsInfoDowloadViewBinding(view, buttonText, downloadIconView, iconViewWrapper);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
