/*
 * Binds a quota layout rooted at a ConstraintLayout. inflate creates the tree from
 * R.layout.recording_quota_layout and passes it to bind, which casts the root and looks up four
 * required children by id. The root doubles as detailsInfoQuotaSection. A binding is built only
 * when every lookup finds a view; otherwise bind throws, naming the first missing id.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class RecordingQuotaLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object as rootView; bind takes it from the root instead of searching for
   * it.
   */
  @NonNull
  public final ConstraintLayout detailsInfoQuotaSection;

  @NonNull
  public final ProgressBar detailsQuotaProgressBar;

  @NonNull
  public final TextView detailsQuotaText;

  @NonNull
  public final ImageView ndvrQuota;

  @NonNull
  public final TextView textQuota;

  private RecordingQuotaLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout detailsInfoQuotaSection,
      @NonNull ProgressBar detailsQuotaProgressBar, @NonNull TextView detailsQuotaText,
      @NonNull ImageView ndvrQuota, @NonNull TextView textQuota) {
    this.rootView = rootView;
    this.detailsInfoQuotaSection = detailsInfoQuotaSection;
    this.detailsQuotaProgressBar = detailsQuotaProgressBar;
    this.detailsQuotaText = detailsQuotaText;
    this.ndvrQuota = ndvrQuota;
    this.textQuota = textQuota;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecordingQuotaLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecordingQuotaLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, the inflater sizes the root from the parent's layout params
    // without adding it. The explicit addView then attaches it only when asked, so parent must be
    // non-null in that case.
    View root = inflater.inflate(R.layout.recording_quota_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecordingQuotaLayoutBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id still holding the id that was not found,
    // skipping the return and reaching the throw below.
    missingId: {
      ConstraintLayout detailsInfoQuotaSection = (ConstraintLayout) rootView;

      id = R.id.details_quota_progress_bar;
      ProgressBar detailsQuotaProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (detailsQuotaProgressBar == null) {
        break missingId;
      }

      id = R.id.details_quota_text;
      TextView detailsQuotaText = ViewBindings.findChildViewById(rootView, id);
      if (detailsQuotaText == null) {
        break missingId;
      }

      id = R.id.ndvr_quota;
      ImageView ndvrQuota = ViewBindings.findChildViewById(rootView, id);
      if (ndvrQuota == null) {
        break missingId;
      }

      id = R.id.textQuota;
      TextView textQuota = ViewBindings.findChildViewById(rootView, id);
      if (textQuota == null) {
        break missingId;
      }

      return new RecordingQuotaLayoutBinding((ConstraintLayout) rootView,
          detailsInfoQuotaSection, detailsQuotaProgressBar, detailsQuotaText, ndvrQuota,
          textQuota);
    }
    // Example: if ndvr_quota is absent, id equals R.id.ndvr_quota and the message ends with its
    // resource name in package:id/ndvr_quota form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
