/*
 * Binds the vod_filters_content layout. Its required parts are an included error view and a
 * RecyclerView. A clear-all label, an applied-filters scroll view, a background view, a button and
 * a floating action button are optional and become null fields when absent. bind checks the error
 * view first and wraps it with FilterErrorViewBinding.bind, collects the optional views without
 * checks, then requires the RecyclerView. Any required id not found ends in a NullPointerException
 * that names it. The root is kept as a plain View, so bind places no type requirement on it.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.vallenex.android.itvfusion.R;

public final class VodFiltersContentBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final FilterErrorViewBinding filtersErrorView;

    @Nullable
    public final TextView vodFilterContentClearAllFilters;

    @Nullable
    public final HorizontalScrollView vodFiltersAppliedFiltersRv;

    @Nullable
    public final View vodFiltersBg;

    @Nullable
    public final Button vodFiltersBtn;

    @NonNull
    public final RecyclerView vodFiltersContentRecyclerView;

    @Nullable
    public final FloatingActionButton vodFiltersFab;

    private VodFiltersContentBinding(@NonNull View rootView,
            @NonNull FilterErrorViewBinding filtersErrorView,
            @Nullable TextView vodFilterContentClearAllFilters,
            @Nullable HorizontalScrollView vodFiltersAppliedFiltersRv,
            @Nullable View vodFiltersBg, @Nullable Button vodFiltersBtn,
            @NonNull RecyclerView vodFiltersContentRecyclerView,
            @Nullable FloatingActionButton vodFiltersFab) {
        this.rootView = rootView;
        this.filtersErrorView = filtersErrorView;
        this.vodFilterContentClearAllFilters = vodFilterContentClearAllFilters;
        this.vodFiltersAppliedFiltersRv = vodFiltersAppliedFiltersRv;
        this.vodFiltersBg = vodFiltersBg;
        this.vodFiltersBtn = vodFiltersBtn;
        this.vodFiltersContentRecyclerView = vodFiltersContentRecyclerView;
        this.vodFiltersFab = vodFiltersFab;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static VodFiltersContentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VodFiltersContentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.vod_filters_content, parent, false);
        if (attachToParent) {
            // Runs only when attachToParent is true, which then requires a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VodFiltersContentBinding bind(@NonNull View rootView) {
        int id;
        // id is updated only before required lookups, while optional ones pass their ids directly.
        // A break therefore always reports a required view.
        missingId: {
            id = R.id.filters_error_view;
            View filtersErrorView = ViewBindings.findChildViewById(rootView, id);
            if (filtersErrorView == null) {
                break missingId;
            }
            FilterErrorViewBinding binding_filtersErrorView = FilterErrorViewBinding.bind(filtersErrorView);

            // Optional lookups never break out, so a missing view only leaves its field null.
            TextView vodFilterContentClearAllFilters = ViewBindings.findChildViewById(rootView,
                    R.id.vod_filter_content_clear_all_filters);

            HorizontalScrollView vodFiltersAppliedFiltersRv = ViewBindings.findChildViewById(rootView,
                    R.id.vod_filters_applied_filters_rv);

            View vodFiltersBg = ViewBindings.findChildViewById(rootView, R.id.vod_filters_bg);

            Button vodFiltersBtn = ViewBindings.findChildViewById(rootView, R.id.vod_filters_btn);

            // Checked after the optional lookups. If this view is absent, those lookups have
            // already run, but the call still throws naming vod_filters_content_recycler_view.
            id = R.id.vod_filters_content_recycler_view;
            RecyclerView vodFiltersContentRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (vodFiltersContentRecyclerView == null) {
                break missingId;
            }

            FloatingActionButton vodFiltersFab = ViewBindings.findChildViewById(rootView,
                    R.id.vod_filters_fab);

            // rootView is passed uncast, so any root type is accepted.
            return new VodFiltersContentBinding(rootView, binding_filtersErrorView,
                    vodFilterContentClearAllFilters, vodFiltersAppliedFiltersRv, vodFiltersBg,
                    vodFiltersBtn, vodFiltersContentRecyclerView, vodFiltersFab);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
