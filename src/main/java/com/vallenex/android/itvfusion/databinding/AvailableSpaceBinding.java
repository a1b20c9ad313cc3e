/*
 * Binds the nine required views of the available_space layout into final fields, so callers can
 * set the used progress bar and the used and free text without id lookups. inflate builds the
 * layout without attaching, optionally adds it to parent, and delegates to bind. bind resolves
 * each view in a fixed order, gives up at the first absent one, and passes the results to the
 * private constructor.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class AvailableSpaceBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final View freeColorLegend;

    @NonNull
    public final LinearLayout freeContainer;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView tvFreeSpace;

    @NonNull
    public final TextView tvUsedSpace;

    /**
     * A Space only reserves room; it is bound because it carries an id, and bind fails if that id
     * goes missing.
     */
    @NonNull
    public final Space underProgressbar;

    @NonNull
    public final View usedColorLegend;

    @NonNull
    public final LinearLayout usedContainer;

    @NonNull
    public final ProgressBar usedProgressbar;

    /**
     * Private, so instances come only from bind once all nine views were found.
     */
    private AvailableSpaceBinding(@NonNull ConstraintLayout rootView,
                                  @NonNull View freeColorLegend, @NonNull LinearLayout freeContainer,
                                  @NonNull TextView title, @NonNull TextView tvFreeSpace,
                                  @NonNull TextView tvUsedSpace, @NonNull Space underProgressbar,
                                  @NonNull View usedColorLegend, @NonNull LinearLayout usedContainer,
                                  @NonNull ProgressBar usedProgressbar) {
        this.rootView = rootView;
        this.freeColorLegend = freeColorLegend;
        this.freeContainer = freeContainer;
        this.title = title;
        this.tvFreeSpace = tvFreeSpace;
        this.tvUsedSpace = tvUsedSpace;
        this.underProgressbar = underProgressbar;
        this.usedColorLegend = usedColorLegend;
        this.usedContainer = usedContainer;
        this.usedProgressbar = usedProgressbar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AvailableSpaceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AvailableSpaceBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach stays false so the returned root is the layout's root; parent still supplies
        // layout params for it.
        View root = inflater.inflate(R.layout.available_space, parent, false);
        // attachToParent true needs a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AvailableSpaceBinding bind(@NonNull View rootView) {
        // On the first missing view, breaks out of the block with its id left in id.
        int id;
        missingId: {
            // When several views are absent, the error names only the earliest in this order, for
            // example free_color_legend before used_progressbar.
            id = R.id.free_color_legend;
            View freeColorLegend = ViewBindings.findChildViewById(rootView, id);
            if (freeColorLegend == null) {
                break missingId;
            }

            id = R.id.free_container;
            LinearLayout freeContainer = ViewBindings.findChildViewById(rootView, id);
            if (freeContainer == null) {
                break missingId;
            }

            // Uses the platform id android.R.id.title rather than an app id, so the layout must
            // give this TextView the framework's title id, and the error message then names that
            // platform resource.
            id = android.R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.tv_free_space;
            TextView tvFreeSpace = ViewBindings.findChildViewById(rootView, id);
            if (tvFreeSpace == null) {
                break missingId;
            }

            id = R.id.tv_used_space;
            TextView tvUsedSpace = ViewBindings.findChildViewById(rootView, id);
            if (tvUsedSpace == null) {
                break missingId;
            }

            id = R.id.under_progressbar;
            Space underProgressbar = ViewBindings.findChildViewById(rootView, id);
            if (underProgressbar == null) {
                break missingId;
            }

            id = R.id.used_color_legend;
            View usedColorLegend = ViewBindings.findChildViewById(rootView, id);
            if (usedColorLegend == null) {
                break missingId;
            }

            id = R.id.used_container;
            LinearLayout usedContainer = ViewBindings.findChildViewById(rootView, id);
            if (usedContainer == null) {
                break missingId;
            }

            id = R.id.used_progressbar;
            ProgressBar usedProgressbar = ViewBindings.findChildViewById(rootView, id);
            if (usedProgressbar == null) {
                break missingId;
            }

            // Reached only when all nine views were found.
            return new AvailableSpaceBinding((ConstraintLayout) rootView, freeColorLegend,
                    freeContainer, title, tvFreeSpace, tvUsedSpace, underProgressbar, usedColorLegend,
                    usedContainer, usedProgressbar);
        }
        // The id left by the break is turned into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
