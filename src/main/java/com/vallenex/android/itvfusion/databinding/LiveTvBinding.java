/*
 * Holds only the root view of the live_tv layout, which exposes no child views with ids, so bind
 * has nothing to look up and just wraps whatever View it is given.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenex.android.itvfusion.R;

public final class LiveTvBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private LiveTvBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LiveTvBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LiveTvBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.live_tv, parent, false);
        if (attachToParent) {
            // parent is annotated as nullable, but this call needs it non-null whenever
            // attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LiveTvBinding bind(@NonNull View rootView) {
        // This null check is the only thing that rejects a null root, because there is no child
        // lookup here that could fail first.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new LiveTvBinding(rootView);
    }
}
