/*
 * Wraps the toolbar layout so callers reach its title, subtitle, logo and two LinearLayout
 * sections through typed fields. inflate builds the view tree and hands it to bind. bind casts the
 * root to Toolbar and looks up six children by id in a fixed order. The first child it cannot find
 * stops the lookup and raises a NullPointerException naming that id's resource.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class ToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  /**
   * Same object as rootView, since bind uses the root itself as the toolbar.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout toolbarDetailsLayout;

  @NonNull
  public final TextView toolbarDetailsSubtitle;

  @NonNull
  public final TextView toolbarDetailsTitle;

  @NonNull
  public final ImageView toolbarLogo;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final LinearLayout toolbarTitleLayout;

  private ToolbarBinding(@NonNull Toolbar rootView, @NonNull Toolbar toolbar,
      @NonNull LinearLayout toolbarDetailsLayout, @NonNull TextView toolbarDetailsSubtitle,
      @NonNull TextView toolbarDetailsTitle, @NonNull ImageView toolbarLogo,
      @NonNull TextView toolbarTitle, @NonNull LinearLayout toolbarTitleLayout) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.toolbarDetailsLayout = toolbarDetailsLayout;
    this.toolbarDetailsSubtitle = toolbarDetailsSubtitle;
    this.toolbarDetailsTitle = toolbarDetailsTitle;
    this.toolbarLogo = toolbarLogo;
    this.toolbarTitle = toolbarTitle;
    this.toolbarTitleLayout = toolbarTitleLayout;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachToParent false so that parent only supplies layout parameters. The view
    // is added by hand afterward, which requires a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    // The root must itself be a Toolbar, otherwise this cast throws ClassCastException before any
    // child lookup.
    Toolbar toolbar = (Toolbar) rootView;

    int id;
    // Each step stores the id before searching, so a break leaves id holding the view that was not
    // found. For example, if toolbar_logo is absent the block never reaches toolbar_title and the
    // error names toolbar_logo.
    missingId: {
      id = R.id.toolbar_details_layout;
      LinearLayout toolbarDetailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarDetailsLayout == null) {
        break missingId;
      }

      id = R.id.toolbar_details_subtitle;
      TextView toolbarDetailsSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarDetailsSubtitle == null) {
        break missingId;
      }

      id = R.id.toolbar_details_title;
      TextView toolbarDetailsTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarDetailsTitle == null) {
        break missingId;
      }

      id = R.id.toolbar_logo;
      ImageView toolbarLogo = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLogo == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.toolbar_title_layout;
      LinearLayout toolbarTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitleLayout == null) {
        break missingId;
      }

      return new ToolbarBinding((Toolbar) rootView, toolbar, toolbarDetailsLayout,
          toolbarDetailsSubtitle, toolbarDetailsTitle, toolbarLogo, toolbarTitle,
          toolbarTitleLayout);
    }
    // getResourceName turns the numeric id into its package:type/name form for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
