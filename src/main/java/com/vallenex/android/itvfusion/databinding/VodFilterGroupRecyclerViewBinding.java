/*
 * Binds the vod_filter_group_recycler_view layout: a RelativeLayout root containing an included
 * error view and a RecyclerView. bind first finds the included view and wraps it with
 * FilterErrorViewBinding.bind, then finds the RecyclerView. It throws a NullPointerException
 * naming the first id not found. inflate builds the tree and routes it through the same bind.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class VodFilterGroupRecyclerViewBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * A nested binding rather than a plain view, so the included layout's own children are reached
     * through it.
     */
    @NonNull
    public final FilterErrorViewBinding filtersErrorView;

    @NonNull
    public final RecyclerView vodFilterGroupRecyclerView;

    private VodFilterGroupRecyclerViewBinding(@NonNull RelativeLayout rootView,
            @NonNull FilterErrorViewBinding filtersErrorView,
            @NonNull RecyclerView vodFilterGroupRecyclerView) {
        this.rootView = rootView;
        this.filtersErrorView = filtersErrorView;
        this.vodFilterGroupRecyclerView = vodFilterGroupRecyclerView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VodFilterGroupRecyclerViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VodFilterGroupRecyclerViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.vod_filter_group_recycler_view, parent, false);
        // With attachToParent true the root is added to parent, which therefore must be non-null.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VodFilterGroupRecyclerViewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.filters_error_view;
            View filtersErrorView = ViewBindings.findChildViewById(rootView, id);
            if (filtersErrorView == null) {
                break missingId;
            }
            // Wrapping happens before the RecyclerView lookup. An exception from
            // FilterErrorViewBinding.bind therefore surfaces first, even when the RecyclerView is
            // also missing.
            FilterErrorViewBinding binding_filtersErrorView = FilterErrorViewBinding.bind(filtersErrorView);

            id = R.id.vod_filter_group_recycler_view;
            RecyclerView vodFilterGroupRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (vodFilterGroupRecyclerView == null) {
                break missingId;
            }

            // The root must be a RelativeLayout for this cast to succeed.
            return new VodFilterGroupRecyclerViewBinding((RelativeLayout) rootView,
                    binding_filtersErrorView, vodFilterGroupRecyclerView);
        }
        // id holds either filters_error_view or vod_filter_group_recycler_view, whichever lookup
        // broke out, and its resource name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
