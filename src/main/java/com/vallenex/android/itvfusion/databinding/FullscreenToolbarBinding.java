/*
 * Wraps the fullscreen_toolbar layout, whose root is itself the Toolbar, so bind does no lookups:
 * it checks for null and exposes that one Toolbar through both getRoot and playerActionBar.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.vallenex.android.itvfusion.R;

public final class FullscreenToolbarBinding implements ViewBinding {
    @NonNull
    private final Toolbar rootView;

    @NonNull
    public final Toolbar playerActionBar;

    private FullscreenToolbarBinding(@NonNull Toolbar rootView, @NonNull Toolbar playerActionBar) {
        this.rootView = rootView;
        this.playerActionBar = playerActionBar;
    }

    @Override
    @NonNull
    public Toolbar getRoot() {
        return rootView;
    }

    @NonNull
    public static FullscreenToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FullscreenToolbarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached so the Toolbar root comes back; attaching with a null parent fails at
        // addView.
        View root = inflater.inflate(R.layout.fullscreen_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FullscreenToolbarBinding bind(@NonNull View rootView) {
        // There are no child lookups that could catch a missing root, so null is rejected here.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Same object as rootView; a root that is not an androidx Toolbar throws
        // ClassCastException at this cast.
        Toolbar playerActionBar = (Toolbar) rootView;

        return new FullscreenToolbarBinding((Toolbar) rootView, playerActionBar);
    }
}
