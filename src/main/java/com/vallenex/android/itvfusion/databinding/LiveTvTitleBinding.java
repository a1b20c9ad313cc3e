/*
 * Binds the live_tv_title layout, whose root is an ExtendedHorizontalScrollView wrapping a
 * LinearLayout with id live_tv_days_holder. bind requires the root to be of that scroll view type
 * and the holder to be present. It then exposes the root twice, through getRoot() and as
 * liveTvDaysSelector.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.views.ExtendedHorizontalScrollView;

public final class LiveTvTitleBinding implements ViewBinding {
    @NonNull
    private final ExtendedHorizontalScrollView rootView;

    /**
     * This row inside the scroll view is found by id beneath the root, so it must be a descendant
     * of the root and cannot be the root itself.
     */
    @NonNull
    public final LinearLayout liveTvDaysHolder;

    @NonNull
    public final ExtendedHorizontalScrollView liveTvDaysSelector;

    private LiveTvTitleBinding(@NonNull ExtendedHorizontalScrollView rootView,
            @NonNull LinearLayout liveTvDaysHolder,
            @NonNull ExtendedHorizontalScrollView liveTvDaysSelector) {
        this.rootView = rootView;
        this.liveTvDaysHolder = liveTvDaysHolder;
        this.liveTvDaysSelector = liveTvDaysSelector;
    }

    @Override
    @NonNull
    public ExtendedHorizontalScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static LiveTvTitleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LiveTvTitleBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.live_tv_title, parent, false);
        // Attaching by hand keeps the inflated root as the view passed to bind. A true
        // attachToParent with a null parent fails here on addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LiveTvTitleBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // Only one id is searched, so whenever this block is left early, the name reported is
        // live_tv_days_holder.
        missingId: {
            id = R.id.live_tv_days_holder;
            LinearLayout liveTvDaysHolder = ViewBindings.findChildViewById(rootView, id);
            if (liveTvDaysHolder == null) {
                break missingId;
            }

            // The days selector is the root view itself.
            ExtendedHorizontalScrollView liveTvDaysSelector = (ExtendedHorizontalScrollView) rootView;
            return new LiveTvTitleBinding((ExtendedHorizontalScrollView) rootView, liveTvDaysHolder,
                    liveTvDaysSelector);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
