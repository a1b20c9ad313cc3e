/*
 * Binds the icon, the title and two guidelines of the cast controller dialog layout to final
 * fields under a ConstraintLayout root. inflate builds the layout without attaching, optionally
 * adds it to parent, and calls bind. bind looks up the four views in order, stops at the first
 * missing one, and only then constructs the binding.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class CastControllerDialogCustomLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView iconView;

    /**
     * Guideline is a ConstraintLayout helper, not visible content; it is still required, so
     * removing its id from the layout makes bind throw.
     */
    @NonNull
    public final Guideline leftGuideline;

    @NonNull
    public final Guideline rightGuideline;

    @NonNull
    public final TextView titleView;

    /**
     * Private, so instances come only from bind after all four views were found.
     */
    private CastControllerDialogCustomLayoutBinding(@NonNull ConstraintLayout rootView,
                                                    @NonNull ImageView iconView,
                                                    @NonNull Guideline leftGuideline,
                                                    @NonNull Guideline rightGuideline,
                                                    @NonNull TextView titleView) {
        this.rootView = rootView;
        this.iconView = iconView;
        this.leftGuideline = leftGuideline;
        this.rightGuideline = rightGuideline;
        this.titleView = titleView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CastControllerDialogCustomLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root's layout_ attributes are not applied until the caller adds
        // the view to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CastControllerDialogCustomLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                                  @Nullable ViewGroup parent,
                                                                  boolean attachToParent) {
        // Attach stays false so the returned view is the layout's root; parent only informs its
        // layout params.
        View root = inflater.inflate(R.layout.cast_controller_dialog_custom_layout, parent, false);
        // A true attachToParent requires a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CastControllerDialogCustomLayoutBinding bind(@NonNull View rootView) {
        // On the first missing view, breaks out of the block with its id left in id.
        int id;
        missingId: {
            id = R.id.iconView;
            ImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            // Order decides which id is reported: with iconView and right_guideline both absent,
            // the message names only iconView.
            id = R.id.left_guideline;
            Guideline leftGuideline = ViewBindings.findChildViewById(rootView, id);
            if (leftGuideline == null) {
                break missingId;
            }

            id = R.id.right_guideline;
            Guideline rightGuideline = ViewBindings.findChildViewById(rootView, id);
            if (rightGuideline == null) {
                break missingId;
            }

            id = R.id.titleView;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            // Reached only when all four lookups returned a view.
            return new CastControllerDialogCustomLayoutBinding((ConstraintLayout) rootView, iconView,
                    leftGuideline, rightGuideline, titleView);
        }
        // The id where the lookup stopped is turned into its resource name for the error message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
