/*
 * Wraps the list_item_vods_button layout so callers get its LinearLayout root and the vods_button
 * TextView as typed fields instead of repeated id lookups. The inflate overloads turn the layout
 * into views and pass the root to bind, which finds the child and either builds the binding or
 * throws an exception naming the missing id.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class ListItemVodsButtonBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView vodsButton;

    private ListItemVodsButtonBinding(@NonNull LinearLayout rootView,
            @NonNull TextView vodsButton) {
        this.rootView = rootView;
        this.vodsButton = vodsButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemVodsButtonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemVodsButtonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false makes the layout's own root the returned view, since
        // LayoutInflater would otherwise return the parent. Passing parent still lets it supply
        // layout params, and the addView below does the attaching by hand.
        View root = inflater.inflate(R.layout.list_item_vods_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemVodsButtonBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        missingId: {
            id = R.id.vods_button;
            TextView vodsButton = ViewBindings.findChildViewById(rootView, id);
            if (vodsButton == null) {
                break missingId;
            }

            // The cast assumes the layout's root is a LinearLayout; any other root type throws
            // ClassCastException here.
            return new ListItemVodsButtonBinding((LinearLayout) rootView, vodsButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
