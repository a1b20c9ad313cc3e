/*
 * Holds typed references to the views of the downloads_fragment layout, whose root is a
 * FrameLayout. Either inflate overload builds the view tree from that layout and hands its root to
 * bind. bind looks up twelve children by id, one after another. It builds the binding only when
 * every lookup succeeds, and otherwise throws naming the first missing id. bind can also be called
 * directly on a tree inflated elsewhere, and the fields are final, so a binding keeps pointing at
 * the views it was built with.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.views.WaitingWifiLineView;

/**
 * Implements ViewBinding so generic code can reach the root view through getRoot without knowing
 * the concrete layout.
 */
public final class DownloadsFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout availableSpaceContainer;

  @NonNull
  public final AppCompatTextView downloadedName;

  @NonNull
  public final FrameLayout downloadsMainContainer;

  @NonNull
  public final AppCompatTextView freeName;

  @NonNull
  public final ProgressBar loadingSpinner;

  @NonNull
  public final AppCompatTextView noDownloadsBtn;

  @NonNull
  public final LinearLayout noDownloadsContainer;

  @NonNull
  public final ImageView noDownloadsIcon;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final AppCompatTextView tvDownloadedValue;

  @NonNull
  public final AppCompatTextView tvFreeValue;

  /**
   * The app's own view type; bind accepts it only when the view found under waiting_wifi_info_view
   * is of this class.
   */
  @NonNull
  public final WaitingWifiLineView waitingWifiInfoView;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private DownloadsFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout availableSpaceContainer, @NonNull AppCompatTextView downloadedName,
      @NonNull FrameLayout downloadsMainContainer, @NonNull AppCompatTextView freeName,
      @NonNull ProgressBar loadingSpinner, @NonNull AppCompatTextView noDownloadsBtn,
      @NonNull LinearLayout noDownloadsContainer, @NonNull ImageView noDownloadsIcon,
      @NonNull RecyclerView recyclerView, @NonNull AppCompatTextView tvDownloadedValue,
      @NonNull AppCompatTextView tvFreeValue, @NonNull WaitingWifiLineView waitingWifiInfoView) {
    this.rootView = rootView;
    this.availableSpaceContainer = availableSpaceContainer;
    this.downloadedName = downloadedName;
    this.downloadsMainContainer = downloadsMainContainer;
    this.freeName = freeName;
    this.loadingSpinner = loadingSpinner;
    this.noDownloadsBtn = noDownloadsBtn;
    this.noDownloadsContainer = noDownloadsContainer;
    this.noDownloadsIcon = noDownloadsIcon;
    this.recyclerView = recyclerView;
    this.tvDownloadedValue = tvDownloadedValue;
    this.tvFreeValue = tvFreeValue;
    this.waitingWifiInfoView = waitingWifiInfoView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no parent-derived layout params and stays detached; the
    // caller must add it to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownloadsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns this layout's own root rather than the parent.
    // A given parent only supplies layout params, and attaching is left to the explicit addView
    // below.
    View root = inflater.inflate(R.layout.downloads_fragment, parent, false);
    if (attachToParent) {
      // With attachToParent true a non-null parent is required; addView places the root after the
      // parent's existing children.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadsFragmentBinding bind(@NonNull View rootView) {
    // The first missing child breaks out to the error below with its id.
    int id;
    missingId: {
      // Lookups run in this fixed order, and id is set before each one so that on a break it still
      // holds the id that failed. For example, if both downloaded_name and free_name are absent,
      // the error names downloaded_name and free_name is never looked up.
      id = R.id.available_space_container;
      // findChildViewById searches rootView's descendants and returns null when no view has the
      // id. The assignment to LinearLayout casts the result, so a view of another class under this
      // id throws ClassCastException here instead of breaking out.
      LinearLayout availableSpaceContainer = ViewBindings.findChildViewById(rootView, id);
      if (availableSpaceContainer == null) {
        break missingId;
      }

      id = R.id.downloaded_name;
      AppCompatTextView downloadedName = ViewBindings.findChildViewById(rootView, id);
      if (downloadedName == null) {
        break missingId;
      }

      id = R.id.downloads_main_container;
      FrameLayout downloadsMainContainer = ViewBindings.findChildViewById(rootView, id);
      if (downloadsMainContainer == null) {
        break missingId;
      }

      id = R.id.free_name;
      AppCompatTextView freeName = ViewBindings.findChildViewById(rootView, id);
      if (freeName == null) {
        break missingId;
      }

      id = R.id.loading_spinner;
      ProgressBar loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.no_downloads_btn;
      AppCompatTextView noDownloadsBtn = ViewBindings.findChildViewById(rootView, id);
      if (noDownloadsBtn == null) {
        break missingId;
      }

      id = R.id.no_downloads_container;
      LinearLayout noDownloadsContainer = ViewBindings.findChildViewById(rootView, id);
      if (noDownloadsContainer == null) {
        break missingId;
      }

      id = R.id.no_downloads_icon;
      ImageView noDownloadsIcon = ViewBindings.findChildViewById(rootView, id);
      if (noDownloadsIcon == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tv_downloaded_value;
      AppCompatTextView tvDownloadedValue = ViewBindings.findChildViewById(rootView, id);
      if (tvDownloadedValue == null) {
        break missingId;
      }

      id = R.id.tv_free_value;
      AppCompatTextView tvFreeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvFreeValue == null) {
        break missingId;
      }

      id = R.id.waiting_wifi_info_view;
      WaitingWifiLineView waitingWifiInfoView = ViewBindings.findChildViewById(rootView, id);
      if (waitingWifiInfoView == null) {
        break missingId;
      }

      // Reached only after all twelve lookups returned non-null; the cast requires the layout root
      // to be a FrameLayout, and any other root class throws ClassCastException.
      return new DownloadsFragmentBinding((FrameLayout) rootView, availableSpaceContainer,
          downloadedName, downloadsMainContainer, freeName, loadingSpinner, noDownloadsBtn,
          noDownloadsContainer, noDownloadsIcon, recyclerView, tvDownloadedValue, tvFreeValue,
          waitingWifiInfoView);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // ends in something like id/loading_spinner rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown even though nothing was dereferenced, so callers that
    // handle binding failures must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
