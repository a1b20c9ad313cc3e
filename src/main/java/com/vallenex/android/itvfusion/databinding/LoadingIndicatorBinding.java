/*
 * Wraps the loading_indicator layout, whose root LinearLayout is itself the loadingIndicator view.
 * The binding therefore holds one view under two names, and bind does no child lookup.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenex.android.itvfusion.R;

public final class LoadingIndicatorBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * This is the same object that getRoot() returns; both are set from the one cast in bind.
     */
    @NonNull
    public final LinearLayout loadingIndicator;

    private LoadingIndicatorBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout loadingIndicator) {
        this.rootView = rootView;
        this.loadingIndicator = loadingIndicator;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LoadingIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoadingIndicatorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.loading_indicator, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoadingIndicatorBinding bind(@NonNull View rootView) {
        // This check is needed because casting null succeeds. Without it, a null root would pass
        // both casts and the binding would hold nulls.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root that is not a LinearLayout throws ClassCastException here.
        LinearLayout loadingIndicator = (LinearLayout) rootView;
        return new LoadingIndicatorBinding((LinearLayout) rootView, loadingIndicator);
    }
}
