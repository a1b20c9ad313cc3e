/*
 * Binds one storefront gallery row from vod_storefront_single_view: a ConstraintLayout holding a
 * show-all label, an included stripe header and a gallery title. inflate produces the row and
 * passes it to bind. bind looks up the children in order, wraps the stripe header with
 * StripeHeaderRootBinding.bind, and throws a NullPointerException naming the first missing id.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class VodStorefrontSingleViewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView showAll;

    /**
     * Nested binding for the included header, so its children are reached through it, not through
     * this class.
     */
    @NonNull
    public final StripeHeaderRootBinding stripeHeader;

    @NonNull
    public final AppCompatTextView vodExpandedSingleGalleryTitle;

    private VodStorefrontSingleViewBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatTextView showAll, @NonNull StripeHeaderRootBinding stripeHeader,
            @NonNull AppCompatTextView vodExpandedSingleGalleryTitle) {
        this.rootView = rootView;
        this.showAll = showAll;
        this.stripeHeader = stripeHeader;
        this.vodExpandedSingleGalleryTitle = vodExpandedSingleGalleryTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VodStorefrontSingleViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VodStorefrontSingleViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets it supply layout params. Attaching happens
        // next only if requested, and then parent must not be null.
        View root = inflater.inflate(R.layout.vod_storefront_single_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VodStorefrontSingleViewBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run show_all, stripe_header, then vod_expanded_single_gallery_title, and the
        // first null one breaks out with id still set to it.
        missingId: {
            id = R.id.show_all;
            AppCompatTextView showAll = ViewBindings.findChildViewById(rootView, id);
            if (showAll == null) {
                break missingId;
            }

            id = R.id.stripe_header;
            View stripeHeader = ViewBindings.findChildViewById(rootView, id);
            if (stripeHeader == null) {
                break missingId;
            }
            // A failure inside the nested bind propagates and skips the title lookup.
            StripeHeaderRootBinding binding_stripeHeader = StripeHeaderRootBinding.bind(stripeHeader);

            id = R.id.vod_expanded_single_gallery_title;
            AppCompatTextView vodExpandedSingleGalleryTitle = ViewBindings.findChildViewById(rootView, id);
            if (vodExpandedSingleGalleryTitle == null) {
                break missingId;
            }

            // The cast requires the root to be a ConstraintLayout.
            return new VodStorefrontSingleViewBinding((ConstraintLayout) rootView, showAll,
                    binding_stripeHeader, vodExpandedSingleGalleryTitle);
        }
        // Reached only via break. The resource name makes the message identify the absent view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
