/*
 * Binds a layout rooted at a RelativeLayout that holds a poster image, two text views and the
 * LinearLayout text_views. inflate builds it from R.layout.series_assets_item, and bind fills the
 * four child fields by id. A binding is created only when all four are found; the first missing
 * one aborts with a NullPointerException naming it.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class SeriesAssetsItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView assetsItemPoster;

  @NonNull
  public final TextView assetsSubcatSeason;

  @NonNull
  public final TextView assetsSubcatTitle;

  @NonNull
  public final LinearLayout textViews;

  private SeriesAssetsItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView assetsItemPoster, @NonNull TextView assetsSubcatSeason,
      @NonNull TextView assetsSubcatTitle, @NonNull LinearLayout textViews) {
    this.rootView = rootView;
    this.assetsItemPoster = assetsItemPoster;
    this.assetsSubcatSeason = assetsSubcatSeason;
    this.assetsSubcatTitle = assetsSubcatTitle;
    this.textViews = textViews;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SeriesAssetsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SeriesAssetsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params here; addView attaches the root when requested, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.series_assets_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SeriesAssetsItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run poster, season, title, text_views. If the season text is absent, the poster
    // check passes, id becomes R.id.assets_subcat_season, and the break skips the remaining two
    // searches.
    missingId: {
      id = R.id.assets_item_poster;
      ImageView assetsItemPoster = ViewBindings.findChildViewById(rootView, id);
      if (assetsItemPoster == null) {
        break missingId;
      }

      id = R.id.assets_subcat_season;
      TextView assetsSubcatSeason = ViewBindings.findChildViewById(rootView, id);
      if (assetsSubcatSeason == null) {
        break missingId;
      }

      id = R.id.assets_subcat_title;
      TextView assetsSubcatTitle = ViewBindings.findChildViewById(rootView, id);
      if (assetsSubcatTitle == null) {
        break missingId;
      }

      id = R.id.text_views;
      LinearLayout textViews = ViewBindings.findChildViewById(rootView, id);
      if (textViews == null) {
        break missingId;
      }

      // The root cast comes last, after all lookups, so a wrong root type is only noticed once
      // every child has been found.
      return new SeriesAssetsItemBinding((RelativeLayout) rootView, assetsItemPoster,
          assetsSubcatSeason, assetsSubcatTitle, textViews);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
