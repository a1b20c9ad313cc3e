/*
 * Binds the filter_error_view layout, a LinearLayout root with a message text view and a retry
 * button. bind finds vod_filter_message_content and then vod_filter_retry_btn. It builds the
 * binding only when both exist and otherwise throws with the first missing id. The binding sets no
 * text and no click listeners; callers use the two public fields for that.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class FilterErrorViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView vodFilterMessageContent;

  @NonNull
  public final Button vodFilterRetryBtn;

  /**
   * Private; bind supplies both children after its null checks.
   */
  private FilterErrorViewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView vodFilterMessageContent, @NonNull Button vodFilterRetryBtn) {
    this.rootView = rootView;
    this.vodFilterMessageContent = vodFilterMessageContent;
    this.vodFilterRetryBtn = vodFilterRetryBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterErrorViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterErrorViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params; the root is attached by addView below when
    // requested.
    View root = inflater.inflate(R.layout.filter_error_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterErrorViewBinding bind(@NonNull View rootView) {
    // The first missing child breaks out to the error below with its id.
    int id;
    missingId: {
      // The message view is checked first, so when both children are absent the error names
      // vod_filter_message_content.
      id = R.id.vod_filter_message_content;
      TextView vodFilterMessageContent = ViewBindings.findChildViewById(rootView, id);
      if (vodFilterMessageContent == null) {
        break missingId;
      }

      id = R.id.vod_filter_retry_btn;
      // Assigning to Button casts the found view, so a view of a different class under
      // vod_filter_retry_btn throws ClassCastException here.
      Button vodFilterRetryBtn = ViewBindings.findChildViewById(rootView, id);
      if (vodFilterRetryBtn == null) {
        break missingId;
      }

      // Requires the inflated root to be a LinearLayout; any other root class throws
      // ClassCastException.
      return new FilterErrorViewBinding((LinearLayout) rootView, vodFilterMessageContent,
          vodFilterRetryBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
