/*
 * Wraps one filter entry from vod_filter_item: a LinearLayout root with a name label and a remove
 * icon. inflate creates the entry and passes its root to bind. bind finds both children and throws
 * a NullPointerException naming the first missing id. The root must be a LinearLayout because bind
 * casts it.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class VodFilterItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView vodFilterItemRemoveIv;

    @NonNull
    public final TextView vodFilterName;

    private VodFilterItemBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView vodFilterItemRemoveIv, @NonNull TextView vodFilterName) {
        this.rootView = rootView;
        this.vodFilterItemRemoveIv = vodFilterItemRemoveIv;
        this.vodFilterName = vodFilterName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VodFilterItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VodFilterItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent true needs a non-null parent, since addView is called on it after
        // inflation.
        View root = inflater.inflate(R.layout.vod_filter_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VodFilterItemBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run remove icon first, then name, and a break leaves id on the one that failed.
        missingId: {
            id = R.id.vod_filter_item_remove_iv;
            ImageView vodFilterItemRemoveIv = ViewBindings.findChildViewById(rootView, id);
            if (vodFilterItemRemoveIv == null) {
                break missingId;
            }

            id = R.id.vod_filter_name;
            TextView vodFilterName = ViewBindings.findChildViewById(rootView, id);
            if (vodFilterName == null) {
                break missingId;
            }

            // Throws ClassCastException here if the layout's root is not a LinearLayout.
            return new VodFilterItemBinding((LinearLayout) rootView, vodFilterItemRemoveIv,
                    vodFilterName);
        }
        // The int id is turned into its resource name so the exception says which view was absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
