/*
 * Holds typed references to one filter group row from vod_filter_group_item: a name label, a
 * clear-all label and a FlowLayout. inflate creates the row from the layout and immediately hands
 * the root to bind. bind checks the three children in declaration order and throws a
 * NullPointerException naming the first missing id. The root must be a RelativeLayout because bind
 * casts it.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.views.FlowLayout;

public final class VodFilterGroupItemBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView vodFilterGroupClearAll;

    @NonNull
    public final TextView vodFilterGroupName;

    /**
     * The project's FlowLayout found under vod_filters_list, exposed with its own type rather than
     * as a plain View.
     */
    @NonNull
    public final FlowLayout vodFiltersList;

    private VodFilterGroupItemBinding(@NonNull RelativeLayout rootView,
            @NonNull TextView vodFilterGroupClearAll, @NonNull TextView vodFilterGroupName,
            @NonNull FlowLayout vodFiltersList) {
        this.rootView = rootView;
        this.vodFilterGroupClearAll = vodFilterGroupClearAll;
        this.vodFilterGroupName = vodFilterGroupName;
        this.vodFiltersList = vodFiltersList;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VodFilterGroupItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VodFilterGroupItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent lets the inflater build the root's layout params from it, while false
        // keeps the root detached. Adding happens below only when attachToParent is true, and then
        // parent must not be null.
        View root = inflater.inflate(R.layout.vod_filter_group_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VodFilterGroupItemBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block is left by break as soon as a lookup returns null, so later lookups
        // are skipped. If both name and list are missing, only vod_filter_group_name is reported
        // because it is checked first.
        missingId: {
            id = R.id.vod_filter_group_clear_all;
            TextView vodFilterGroupClearAll = ViewBindings.findChildViewById(rootView, id);
            if (vodFilterGroupClearAll == null) {
                break missingId;
            }

            id = R.id.vod_filter_group_name;
            TextView vodFilterGroupName = ViewBindings.findChildViewById(rootView, id);
            if (vodFilterGroupName == null) {
                break missingId;
            }

            id = R.id.vod_filters_list;
            FlowLayout vodFiltersList = ViewBindings.findChildViewById(rootView, id);
            if (vodFiltersList == null) {
                break missingId;
            }

            // The cast to RelativeLayout throws ClassCastException when the root is another type.
            // This cast runs only after all three children were found.
            return new VodFilterGroupItemBinding((RelativeLayout) rootView, vodFilterGroupClearAll,
                    vodFilterGroupName, vodFiltersList);
        }
        // id still holds the failed lookup's id, and getResourceName gives its readable name for
        // the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
