/*
 * Binds the views of the vod layout into one object. inflate builds the view tree from
 * R.layout.vod and hands its root to bind. bind looks up the required children by id and wraps
 * them, or throws an exception naming the first id it could not find. The nested shared fragment
 * view is wrapped by SharedFragmentViewBinding.bind, so that call runs as part of this one.
 * vodRoot and getRoot both refer to the same root view.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class VodBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView idSearchInformativeText;

    @NonNull
    public final View vodRoot;

    @NonNull
    public final SharedFragmentViewBinding vodSharedFragmentView;

    private VodBinding(@NonNull View rootView, @NonNull TextView idSearchInformativeText,
            @NonNull View vodRoot, @NonNull SharedFragmentViewBinding vodSharedFragmentView) {
        this.rootView = rootView;
        this.idSearchInformativeText = idSearchInformativeText;
        this.vodRoot = vodRoot;
        this.vodSharedFragmentView = vodSharedFragmentView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static VodBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no layout params from a container and stays
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VodBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed only so the inflater can build layout params for the root, and
        // attaching is left to the next step. When attachToParent is true, parent must be non-null
        // or addView fails.
        View root = inflater.inflate(R.layout.vod, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VodBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup first stores its id in id, so breaking out of this block leaves id set to
        // the missing view and the code after the block can name it.
        missingId: {
            id = R.id.id_search_informative_text;
            TextView idSearchInformativeText = ViewBindings.findChildViewById(rootView, id);
            if (idSearchInformativeText == null) {
                break missingId;
            }

            // vodRoot is the root itself rather than a looked-up child, so it can never be the
            // missing view.
            View vodRoot = rootView;

            id = R.id.vod_shared_fragment_view;
            View vodSharedFragmentView = ViewBindings.findChildViewById(rootView, id);
            if (vodSharedFragmentView == null) {
                break missingId;
            }
            // Any exception from SharedFragmentViewBinding.bind propagates out of this call
            // unchanged.
            SharedFragmentViewBinding binding_vodSharedFragmentView = SharedFragmentViewBinding.bind(vodSharedFragmentView);

            return new VodBinding(rootView, idSearchInformativeText, vodRoot,
                    binding_vodSharedFragmentView);
        }
        // getResourceName turns the int id into its readable package:type/name form for the
        // message. For example, a missing shared fragment view is reported by its resource name
        // rather than a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
