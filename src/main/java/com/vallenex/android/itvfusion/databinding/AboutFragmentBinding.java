/*
 * Binds the about_fragment layout to typed view references: a ScrollView root plus eleven
 * FrameLayout rows, each paired by name with a TextView. Callers either inflate the layout through
 * one of the two inflate overloads or pass an existing root to bind. Both paths end in bind, which
 * looks up every child by id and only then calls the private constructor. The result is
 * all-or-nothing: if any one view is absent, no object is built and a NullPointerException names
 * the missing id. Every field is final and set once, so the references stay fixed for the object's
 * life.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class AboutFragmentBinding implements ViewBinding {
  /**
   * The root is kept private and exposed only through getRoot, which narrows the ViewBinding
   * return type to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final FrameLayout fmAboutAccountIdRow;

  @NonNull
  public final TextView fmAboutAccountIdTv;

  @NonNull
  public final FrameLayout fmAboutAppVersionRow;

  @NonNull
  public final TextView fmAboutAppVersionTv;

  @NonNull
  public final FrameLayout fmAboutBuildNumberRow;

  @NonNull
  public final TextView fmAboutBuildNumberTv;

  @NonNull
  public final FrameLayout fmAboutChromecastVersionRow;

  @NonNull
  public final TextView fmAboutChromecastVersionTv;

  @NonNull
  public final FrameLayout fmAboutCustomerIdRow;

  @NonNull
  public final TextView fmAboutCustomerIdTv;

  @NonNull
  public final FrameLayout fmAboutDeviceIdRow;

  @NonNull
  public final TextView fmAboutDeviceIdTv;

  /**
   * Unlike its neighbours, this TextView and fmAboutM11sdkConfigServer have no Tv suffix; their
   * ids are fm_about_m11sdk_config_current and fm_about_m11sdk_config_server.
   */
  @NonNull
  public final TextView fmAboutM11sdkConfigCurrent;

  @NonNull
  public final FrameLayout fmAboutM11sdkConfigCurrentRow;

  @NonNull
  public final TextView fmAboutM11sdkConfigServer;

  @NonNull
  public final FrameLayout fmAboutM11sdkConfigServerRow;

  @NonNull
  public final FrameLayout fmAboutM11sdkVersionRow;

  @NonNull
  public final TextView fmAboutM11sdkVersionTv;

  @NonNull
  public final TextView fmAboutMediaMelonTv;

  @NonNull
  public final FrameLayout fmAboutMediaMelonVersionRow;

  @NonNull
  public final FrameLayout fmAboutPlayerVersionRow;

  @NonNull
  public final TextView fmAboutPlayerVersionTv;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   * The parameter order must match the call in bind exactly, because many neighbouring arguments
   * share a type and a swapped pair would still compile.
   */
  private AboutFragmentBinding(@NonNull ScrollView rootView,
      @NonNull FrameLayout fmAboutAccountIdRow, @NonNull TextView fmAboutAccountIdTv,
      @NonNull FrameLayout fmAboutAppVersionRow, @NonNull TextView fmAboutAppVersionTv,
      @NonNull FrameLayout fmAboutBuildNumberRow, @NonNull TextView fmAboutBuildNumberTv,
      @NonNull FrameLayout fmAboutChromecastVersionRow,
      @NonNull TextView fmAboutChromecastVersionTv,
      @NonNull FrameLayout fmAboutCustomerIdRow, @NonNull TextView fmAboutCustomerIdTv,
      @NonNull FrameLayout fmAboutDeviceIdRow, @NonNull TextView fmAboutDeviceIdTv,
      @NonNull TextView fmAboutM11sdkConfigCurrent,
      @NonNull FrameLayout fmAboutM11sdkConfigCurrentRow,
      @NonNull TextView fmAboutM11sdkConfigServer,
      @NonNull FrameLayout fmAboutM11sdkConfigServerRow,
      @NonNull FrameLayout fmAboutM11sdkVersionRow, @NonNull TextView fmAboutM11sdkVersionTv,
      @NonNull TextView fmAboutMediaMelonTv, @NonNull FrameLayout fmAboutMediaMelonVersionRow,
      @NonNull FrameLayout fmAboutPlayerVersionRow, @NonNull TextView fmAboutPlayerVersionTv) {
    this.rootView = rootView;
    this.fmAboutAccountIdRow = fmAboutAccountIdRow;
    this.fmAboutAccountIdTv = fmAboutAccountIdTv;
    this.fmAboutAppVersionRow = fmAboutAppVersionRow;
    this.fmAboutAppVersionTv = fmAboutAppVersionTv;
    this.fmAboutBuildNumberRow = fmAboutBuildNumberRow;
    this.fmAboutBuildNumberTv = fmAboutBuildNumberTv;
    this.fmAboutChromecastVersionRow = fmAboutChromecastVersionRow;
    this.fmAboutChromecastVersionTv = fmAboutChromecastVersionTv;
    this.fmAboutCustomerIdRow = fmAboutCustomerIdRow;
    this.fmAboutCustomerIdTv = fmAboutCustomerIdTv;
    this.fmAboutDeviceIdRow = fmAboutDeviceIdRow;
    this.fmAboutDeviceIdTv = fmAboutDeviceIdTv;
    this.fmAboutM11sdkConfigCurrent = fmAboutM11sdkConfigCurrent;
    this.fmAboutM11sdkConfigCurrentRow = fmAboutM11sdkConfigCurrentRow;
    this.fmAboutM11sdkConfigServer = fmAboutM11sdkConfigServer;
    this.fmAboutM11sdkConfigServerRow = fmAboutM11sdkConfigServerRow;
    this.fmAboutM11sdkVersionRow = fmAboutM11sdkVersionRow;
    this.fmAboutM11sdkVersionTv = fmAboutM11sdkVersionTv;
    this.fmAboutMediaMelonTv = fmAboutMediaMelonTv;
    this.fmAboutMediaMelonVersionRow = fmAboutMediaMelonVersionRow;
    this.fmAboutPlayerVersionRow = fmAboutPlayerVersionRow;
    this.fmAboutPlayerVersionTv = fmAboutPlayerVersionTv;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same ScrollView that bind received, cast once at construction.
    return rootView;
  }

  @NonNull
  public static AboutFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the layout's root gets no parent-derived layout params and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching. The parent only supplies layout
    // params here, and the child is added explicitly below. This keeps root as the inflated
    // layout's own root rather than the parent, which LayoutInflater.inflate would otherwise
    // return.
    View root = inflater.inflate(R.layout.about_fragment, parent, false);
    // When attachToParent is true, parent is dereferenced, so it must be non-null in that case.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind validates the views, so a layout edited to drop an id fails here rather than later at a
    // field access.
    return bind(root);
  }

  @NonNull
  public static AboutFragmentBinding bind(@NonNull View rootView) {
    // id always holds the id currently being looked up, so after a break it names exactly the view
    // that was missing.
    int id;
    // The labelled block acts as a single exit: each lookup breaks out on null, skipping the
    // constructor and reaching the exception code after the block.
    missingId: {
      id = R.id.fm_about_account_id_row;
      // findChildViewById searches the descendants of rootView, not rootView itself. Lookups run
      // in field order and stop at the first null, so if two ids are absent only the earlier one
      // is reported.
      FrameLayout fmAboutAccountIdRow = ViewBindings.findChildViewById(rootView, id);
      if (fmAboutAccountIdRow == null) {
        break missingId;
      }

      id = R.id.fm_about_account_id_tv;
      // A view found by this id but of another class fails with ClassCastException at this
      // assignment, not with the missing-id exception; the same holds for every typed lookup
      // below.
      TextView fmAboutAccountIdTv = ViewBindings.findChildViewById(rootView, id);
      if (fmAboutAccountIdTv == null) {
        break missingId;
      }

      id = R.id.fm_about_app_version_row;
      FrameLayout fmAboutAppVersionRow = ViewBindings.findChildViewById(rootView, id);
      if (fmAboutAppVersionRow == null) {
        break missingId;
      }

      id = R.id.fm_about_app_version_tv;
      TextView fmAboutAppVersionTv = ViewBindings.findChildViewById(rootView, id);
      if (fmAboutAppVersionTv == null) {
        break missingId;
      }

      id = R.id.fm_about_build_number_row;
      FrameLayout fmAboutBuildNumberRow = ViewBindings.findChildViewById(rootView, id);
      if (fmAboutBuildNumberRow == null) {
        break missingId;
      }

      id = R.id.fm_about_build_number_tv;
      TextView fmAboutBuildNumberTv = ViewBindings.findChildViewById(rootView, id);
      if (fmAboutBuildNumberTv == null) {
        break missingId;
      }

      id = R.id.fm_about_chromecast_version_row;
      FrameLayout fmAboutChromecastVersionRow = ViewBindings.findChildViewById(rootView, id);
      if (fmAboutChromecastVersionRow == null) {
        break missingId;
      }

      id = R.id.fm_about_chromecast_version_tv;
      TextView fmAboutChromecastVersionTv = ViewBindings.findChildViewById(rootView, id);
      if (fmAboutChromecastVersionTv == null) {
        break missingId;
      }

      id = R.id.fm_about_customer_id_row;
      FrameLayout fmAboutCustomerIdRow = ViewBindings.findChildViewById(rootView, id);
      if (fmAboutCustomerIdRow == null) {
        break missingId;
      }

      id = R.id.fm_about_customer_id_tv;
      TextView fmAboutCustomerIdTv = ViewBindings.findChildViewById(rootView, id);
      if (fmAboutCustomerIdTv == null) {
        break missingId;
      }

      id = R.id.fm_about_device_id_row;
      FrameLayout fmAboutDeviceIdRow = ViewBindings.findChildViewById(rootView, id);
      if (fmAboutDeviceIdRow == null) {
        break missingId;
      }

      id = R.id.fm_about_device_id_tv;
      TextView fmAboutDeviceIdTv = ViewBindings.findChildViewById(rootView, id);
      if (fmAboutDeviceIdTv == null) {
        break missingId;
      }

      id = R.id.fm_about_m11sdk_config_current;
      TextView fmAboutM11sdkConfigCurrent = ViewBindings.findChildViewById(rootView, id);
      if (fmAboutM11sdkConfigCurrent == null) {
        break missingId;
      }

      id = R.id.fm_about_m11sdk_config_current_row;
      FrameLayout fmAboutM11sdkConfigCurrentRow = ViewBindings.findChildViewById(rootView, id);
      if (fmAboutM11sdkConfigCurrentRow == null) {
        break missingId;
      }

      id = R.id.fm_about_m11sdk_config_server;
      TextView fmAboutM11sdkConfigServer = ViewBindings.findChildViewById(rootView, id);
      if (fmAboutM11sdkConfigServer == null) {
        break missingId;
      }

      id = R.id.fm_about_m11sdk_config_server_row;
      FrameLayout fmAboutM11sdkConfigServerRow = ViewBindings.findChildViewById(rootView, id);
      if (fmAboutM11sdkConfigServerRow == null) {
        break missingId;
      }

      id = R.id.fm_about_m11sdk_version_row;
      FrameLayout fmAboutM11sdkVersionRow = ViewBindings.findChildViewById(rootView, id);
      if (fmAboutM11sdkVersionRow == null) {
        break missingId;
      }

      id = R.id.fm_about_m11sdk_version_tv;
      TextView fmAboutM11sdkVersionTv = ViewBindings.findChildViewById(rootView, id);
      if (fmAboutM11sdkVersionTv == null) {
        break missingId;
      }

      id = R.id.fm_about_media_melon_tv;
      TextView fmAboutMediaMelonTv = ViewBindings.findChildViewById(rootView, id);
      if (fmAboutMediaMelonTv == null) {
        break missingId;
      }

      id = R.id.fm_about_media_melon_version_row;
      FrameLayout fmAboutMediaMelonVersionRow = ViewBindings.findChildViewById(rootView, id);
      if (fmAboutMediaMelonVersionRow == null) {
        break missingId;
      }

      id = R.id.fm_about_player_version_row;
      FrameLayout fmAboutPlayerVersionRow = ViewBindings.findChildViewById(rootView, id);
      if (fmAboutPlayerVersionRow == null) {
        break missingId;
      }

      id = R.id.fm_about_player_version_tv;
      TextView fmAboutPlayerVersionTv = ViewBindings.findChildViewById(rootView, id);
      if (fmAboutPlayerVersionTv == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ScrollView; any other root class throws
      // ClassCastException here even though all 22 children were found.
      return new AboutFragmentBinding((ScrollView) rootView, fmAboutAccountIdRow,
          fmAboutAccountIdTv, fmAboutAppVersionRow, fmAboutAppVersionTv, fmAboutBuildNumberRow,
          fmAboutBuildNumberTv, fmAboutChromecastVersionRow, fmAboutChromecastVersionTv,
          fmAboutCustomerIdRow, fmAboutCustomerIdTv, fmAboutDeviceIdRow, fmAboutDeviceIdTv,
          fmAboutM11sdkConfigCurrent, fmAboutM11sdkConfigCurrentRow, fmAboutM11sdkConfigServer,
          fmAboutM11sdkConfigServerRow, fmAboutM11sdkVersionRow, fmAboutM11sdkVersionTv,
          fmAboutMediaMelonTv, fmAboutMediaMelonVersionRow, fmAboutPlayerVersionRow,
          fmAboutPlayerVersionTv);
    }
    // getResourceName turns the numeric id into its package:type/entry form. For example, if
    // fm_about_device_id_tv is missing after the eleven earlier lookups succeeded, the name ends
    // in id/fm_about_device_id_tv.
    String missingId = rootView.getResources().getResourceName(id);
    // No partly filled binding escapes: the constructor was not reached, and the caller gets a
    // NullPointerException carrying the resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
