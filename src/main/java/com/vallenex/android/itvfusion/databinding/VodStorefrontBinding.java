/*
 * Binds the vod_storefront layout: a ConstraintLayout root with an included recording quota
 * layout, a quota text view and a RecyclerView. inflate creates the tree and passes the root to
 * bind. bind checks the three children in order, wraps the included one with
 * RecordingQuotaLayoutBinding.bind, and throws a NullPointerException naming the first missing id.
 * The root is exposed twice, as getRoot and as vodStorefrontRoot.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class VodStorefrontBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Binding of the included quota layout, reached through the child whose id is include.
     */
    @NonNull
    public final RecordingQuotaLayoutBinding include;

    @NonNull
    public final TextView noRecordingsQuotaSingle;

    @NonNull
    public final RecyclerView vodExpandedGalleries;

    @NonNull
    public final ConstraintLayout vodStorefrontRoot;

    private VodStorefrontBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecordingQuotaLayoutBinding include,
            @NonNull TextView noRecordingsQuotaSingle,
            @NonNull RecyclerView vodExpandedGalleries,
            @NonNull ConstraintLayout vodStorefrontRoot) {
        this.rootView = rootView;
        this.include = include;
        this.noRecordingsQuotaSingle = noRecordingsQuotaSingle;
        this.vodExpandedGalleries = vodExpandedGalleries;
        this.vodStorefrontRoot = vodStorefrontRoot;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VodStorefrontBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VodStorefrontBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.vod_storefront, parent, false);
        // parent must be non-null when attachToParent is true, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VodStorefrontBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.include;
            View include = ViewBindings.findChildViewById(rootView, id);
            if (include == null) {
                break missingId;
            }
            // Exceptions from RecordingQuotaLayoutBinding.bind propagate, and the remaining
            // lookups are then not attempted.
            RecordingQuotaLayoutBinding binding_include = RecordingQuotaLayoutBinding.bind(include);

            // Lookup order fixes which id is reported. With both this view and
            // vod_expanded_galleries missing, noRecordingsQuotaSingle is named.
            id = R.id.noRecordingsQuotaSingle;
            TextView noRecordingsQuotaSingle = ViewBindings.findChildViewById(rootView, id);
            if (noRecordingsQuotaSingle == null) {
                break missingId;
            }

            id = R.id.vod_expanded_galleries;
            RecyclerView vodExpandedGalleries = ViewBindings.findChildViewById(rootView, id);
            if (vodExpandedGalleries == null) {
                break missingId;
            }

            // Taken from the root rather than looked up, so it cannot cause a missing-id failure,
            // but the cast needs a ConstraintLayout root.
            ConstraintLayout vodStorefrontRoot = (ConstraintLayout) rootView;

            return new VodStorefrontBinding((ConstraintLayout) rootView, binding_include,
                    noRecordingsQuotaSingle, vodExpandedGalleries, vodStorefrontRoot);
        }
        // id holds the last attempted required id, and getResourceName gives it a readable name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
