/*
 * Holds typed references to the views of the login_no_features_enabled layout, whose root must be
 * a ConstraintLayout: an action button, a logo, a device-id text, and a title and description
 * text. The inflate overloads create the layout and pass its root to bind. bind looks up the five
 * children in a fixed order and returns a binding only when all are present. Otherwise it throws a
 * NullPointerException that names the first missing id.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class LoginNoFeaturesEnabledBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Typed Button, so the view under btn_action must be a Button or a subclass of it.
     */
    @NonNull
    public final Button btnAction;

    @NonNull
    public final ImageView ivLogo;

    @NonNull
    public final TextView tvDeviceId;

    @NonNull
    public final TextView tvNoFeaturesEnabledDescription;

    @NonNull
    public final TextView tvNoFeaturesEnabledTitle;

    /**
     * Only bind constructs this, so every field here has been null-checked.
     */
    private LoginNoFeaturesEnabledBinding(@NonNull ConstraintLayout rootView,
            @NonNull Button btnAction, @NonNull ImageView ivLogo, @NonNull TextView tvDeviceId,
            @NonNull TextView tvNoFeaturesEnabledDescription,
            @NonNull TextView tvNoFeaturesEnabledTitle) {
        this.rootView = rootView;
        this.btnAction = btnAction;
        this.ivLogo = ivLogo;
        this.tvDeviceId = tvDeviceId;
        this.tvNoFeaturesEnabledDescription = tvNoFeaturesEnabledDescription;
        this.tvNoFeaturesEnabledTitle = tvNoFeaturesEnabledTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LoginNoFeaturesEnabledBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent and without attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoginNoFeaturesEnabledBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Never attaches during inflation, so the returned view is the layout's own root and
        // parent only supplies layout params.
        View root = inflater.inflate(R.layout.login_no_features_enabled, parent, false);
        // parent must be non-null when attachToParent is true, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoginNoFeaturesEnabledBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // Checks run in field order. With both iv_logo and tv_device_id missing, the block breaks
        // at iv_logo, so that is the id named in the exception.
        missingId: {
            Button btnAction = ViewBindings.findChildViewById(rootView, R.id.btn_action);
            if (btnAction == null) {
                id = R.id.btn_action;
                break missingId;
            }

            ImageView ivLogo = ViewBindings.findChildViewById(rootView, R.id.iv_logo);
            if (ivLogo == null) {
                id = R.id.iv_logo;
                break missingId;
            }

            TextView tvDeviceId = ViewBindings.findChildViewById(rootView, R.id.tv_device_id);
            if (tvDeviceId == null) {
                id = R.id.tv_device_id;
                break missingId;
            }

            TextView tvNoFeaturesEnabledDescription = ViewBindings.findChildViewById(rootView, R.id.tv_no_features_enabled_description);
            if (tvNoFeaturesEnabledDescription == null) {
                id = R.id.tv_no_features_enabled_description;
                break missingId;
            }

            TextView tvNoFeaturesEnabledTitle = ViewBindings.findChildViewById(rootView, R.id.tv_no_features_enabled_title);
            if (tvNoFeaturesEnabledTitle == null) {
                id = R.id.tv_no_features_enabled_title;
                break missingId;
            }

            // The root is cast to ConstraintLayout; a root of another type throws
            // ClassCastException here.
            return new LoginNoFeaturesEnabledBinding((ConstraintLayout) rootView, btnAction, ivLogo,
                    tvDeviceId, tvNoFeaturesEnabledDescription, tvNoFeaturesEnabledTitle);
        }
        // The saved id is resolved to its full resource name so the message identifies the missing
        // view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
