/*
 * Binds the recording_category_layout: a RadioGroup of options and a title TextView under a
 * LinearLayout root. Both inflate overloads end in bind. bind checks the options group first and
 * the title second, and throws naming the first id it cannot find.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class RecordingCategoryLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioGroup categoryOptions;

  @NonNull
  public final TextView categoryTitle;

  private RecordingCategoryLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull RadioGroup categoryOptions, @NonNull TextView categoryTitle) {
    this.rootView = rootView;
    this.categoryOptions = categoryOptions;
    this.categoryTitle = categoryTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecordingCategoryLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecordingCategoryLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    // Inflating against parent without attaching gives the root parent's layout params. The
    // addView below attaches it only for attachToRoot, which needs a non-null parent.
    View root = inflater.inflate(R.layout.recording_category_layout, parent, false);
    if (attachToRoot) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecordingCategoryLayoutBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported.
    int id;
    // A break leaves id on the failed lookup. For example, if category_options is missing, id
    // stays R.id.category_options and the title lookup never runs.
    missingId: {
      id = R.id.category_options;
      RadioGroup categoryOptions = ViewBindings.findChildViewById(rootView, id);
      if (categoryOptions == null) {
        break missingId;
      }

      id = R.id.category_title;
      TextView categoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (categoryTitle == null) {
        break missingId;
      }

      // Reached only when both views exist. The root must be a LinearLayout for the cast to
      // succeed.
      return new RecordingCategoryLayoutBinding((LinearLayout) rootView, categoryOptions,
          categoryTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
