/*
 * Binds the vod_filter_group_recycler_view_header layout, which is inflated straight into a
 * caller-supplied parent, so the parent itself becomes the binding's root. Only the divider is
 * required. The done button and the title are looked up but may be null, so callers must check
 * them before use.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class VodFilterGroupRecyclerViewHeaderBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View divider;

    @Nullable
    public final TextView doneButton;

    @Nullable
    public final TextView filtersTitle;

    private VodFilterGroupRecyclerViewHeaderBinding(@NonNull View rootView, @NonNull View divider,
            @Nullable TextView doneButton, @Nullable TextView filtersTitle) {
        this.rootView = rootView;
        this.divider = divider;
        this.doneButton = doneButton;
        this.filtersTitle = filtersTitle;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static VodFilterGroupRecyclerViewHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // The explicit check stops a null parent here, since both the inflation target and the
        // root passed to bind come from it.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches the inflated views to parent. Its return value is
        // dropped, and parent itself is bound instead.
        inflater.inflate(R.layout.vod_filter_group_recycler_view_header, parent);
        return bind(parent);
    }

    @NonNull
    public static VodFilterGroupRecyclerViewHeaderBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            // No null check here: an absent done_button or filters_title yields a null field
            // instead of an exception.
            TextView doneButton = ViewBindings.findChildViewById(rootView, R.id.done_button);

            TextView filtersTitle = ViewBindings.findChildViewById(rootView, R.id.filters_title);

            return new VodFilterGroupRecyclerViewHeaderBinding(rootView, divider, doneButton,
                    filtersTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
