/*
 * Holds typed references to every named view of the settings layout, a ScrollView with thirteen
 * required children, so callers use final fields instead of repeated id lookups. Either inflate
 * overload builds the view tree and hands it to bind. bind resolves each child once, in field
 * order, and throws on the first one it cannot find. bind can also be called directly on a tree
 * inflated elsewhere. After construction the fields never change, so holders can use them without
 * null checks.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class SettingsFragmentLayoutBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot(), which narrows the return type to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final FrameLayout aboutRow;

  @NonNull
  public final TextView aboutSummary;

  @NonNull
  public final FrameLayout decoderRow;

  @NonNull
  public final TextView decoderSummary;

  @NonNull
  public final TextView decoderTitle;

  @NonNull
  public final FrameLayout downloadRow;

  @NonNull
  public final TextView downloadTitle;

  @NonNull
  public final FrameLayout smartHighlightsRow;

  /**
   * The lookup result is cast to the platform Switch when assigned, so a view with this id of
   * another widget class makes bind throw ClassCastException rather than return.
   */
  @NonNull
  public final Switch smartHighlightsSwitch;

  @NonNull
  public final TextView smartHighlightsTitle;

  @NonNull
  public final TextView titleTitle;

  @NonNull
  public final FrameLayout uiComponentsRow;

  @NonNull
  public final TextView uiComponentsTitle;

  /**
   * Private, so instances come only from bind, which passes a constructor call only after every
   * child has been found non-null.
   */
  private SettingsFragmentLayoutBinding(@NonNull ScrollView rootView, @NonNull FrameLayout aboutRow,
      @NonNull TextView aboutSummary, @NonNull FrameLayout decoderRow,
      @NonNull TextView decoderSummary, @NonNull TextView decoderTitle,
      @NonNull FrameLayout downloadRow, @NonNull TextView downloadTitle,
      @NonNull FrameLayout smartHighlightsRow, @NonNull Switch smartHighlightsSwitch,
      @NonNull TextView smartHighlightsTitle, @NonNull TextView titleTitle,
      @NonNull FrameLayout uiComponentsRow, @NonNull TextView uiComponentsTitle) {
    this.rootView = rootView;
    this.aboutRow = aboutRow;
    this.aboutSummary = aboutSummary;
    this.decoderRow = decoderRow;
    this.decoderSummary = decoderSummary;
    this.decoderTitle = decoderTitle;
    this.downloadRow = downloadRow;
    this.downloadTitle = downloadTitle;
    this.smartHighlightsRow = smartHighlightsRow;
    this.smartHighlightsSwitch = smartHighlightsSwitch;
    this.smartHighlightsTitle = smartHighlightsTitle;
    this.titleTitle = titleTitle;
    this.uiComponentsRow = uiComponentsRow;
    this.uiComponentsTitle = uiComponentsTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes have no container to build layout params
    // from; use the three-argument overload when those params matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attaching. Parent then only supplies layout
    // params, and the return value is the inflated root rather than parent. The addView below does
    // the attaching, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.settings_fragment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsFragmentLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the first missing view.
    int id;
    // Any break skips the return and lands on the throw, with id still holding the last assigned
    // value. For example, if about_row is found but about_summary is not, the message names
    // about_summary and no later child is checked.
    missingId: {
      id = R.id.about_row;
      FrameLayout aboutRow = ViewBindings.findChildViewById(rootView, id);
      if (aboutRow == null) {
        break missingId;
      }

      id = R.id.about_summary;
      TextView aboutSummary = ViewBindings.findChildViewById(rootView, id);
      if (aboutSummary == null) {
        break missingId;
      }

      id = R.id.decoder_row;
      FrameLayout decoderRow = ViewBindings.findChildViewById(rootView, id);
      if (decoderRow == null) {
        break missingId;
      }

      id = R.id.decoder_summary;
      TextView decoderSummary = ViewBindings.findChildViewById(rootView, id);
      if (decoderSummary == null) {
        break missingId;
      }

      id = R.id.decoder_title;
      TextView decoderTitle = ViewBindings.findChildViewById(rootView, id);
      if (decoderTitle == null) {
        break missingId;
      }

      id = R.id.download_row;
      FrameLayout downloadRow = ViewBindings.findChildViewById(rootView, id);
      if (downloadRow == null) {
        break missingId;
      }

      id = R.id.download_title;
      TextView downloadTitle = ViewBindings.findChildViewById(rootView, id);
      if (downloadTitle == null) {
        break missingId;
      }

      id = R.id.smart_highlights_row;
      FrameLayout smartHighlightsRow = ViewBindings.findChildViewById(rootView, id);
      if (smartHighlightsRow == null) {
        break missingId;
      }

      id = R.id.smart_highlights_switch;
      Switch smartHighlightsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (smartHighlightsSwitch == null) {
        break missingId;
      }

      id = R.id.smart_highlights_title;
      TextView smartHighlightsTitle = ViewBindings.findChildViewById(rootView, id);
      if (smartHighlightsTitle == null) {
        break missingId;
      }

      id = R.id.title_title;
      TextView titleTitle = ViewBindings.findChildViewById(rootView, id);
      if (titleTitle == null) {
        break missingId;
      }

      id = R.id.ui_components_row;
      FrameLayout uiComponentsRow = ViewBindings.findChildViewById(rootView, id);
      if (uiComponentsRow == null) {
        break missingId;
      }

      id = R.id.ui_components_title;
      TextView uiComponentsTitle = ViewBindings.findChildViewById(rootView, id);
      if (uiComponentsTitle == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the root is not a ScrollView. It runs only
      // after all thirteen lookups succeed, so a missing child is always reported before a wrong
      // root type.
      return new SettingsFragmentLayoutBinding((ScrollView) rootView, aboutRow, aboutSummary,
          decoderRow, decoderSummary, decoderTitle, downloadRow, downloadTitle,
          smartHighlightsRow, smartHighlightsSwitch, smartHighlightsTitle, titleTitle,
          uiComponentsRow, uiComponentsTitle);
    }
    // getResourceName gives the full package:type/entry form, so the message ends with something
    // like id/decoder_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
