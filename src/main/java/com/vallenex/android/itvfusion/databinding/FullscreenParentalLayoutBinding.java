/*
 * Gives typed access to the full-screen parental layout: a LinearLayout root holding a restriction
 * image, an unlock button and a message text view. inflate creates the tree and passes it to bind,
 * which uses the root itself as parentalView and then looks up the three children by id. bind
 * throws a NullPointerException naming the first child it cannot find.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class FullscreenParentalLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout parentalView;

    @NonNull
    public final ImageView restrictedImage;

    @NonNull
    public final Button unlockButton;

    @NonNull
    public final TextView unlockMassage;

    private FullscreenParentalLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout parentalView, @NonNull ImageView restrictedImage,
            @NonNull Button unlockButton, @NonNull TextView unlockMassage) {
        this.rootView = rootView;
        this.parentalView = parentalView;
        this.restrictedImage = restrictedImage;
        this.unlockButton = unlockButton;
        this.unlockMassage = unlockMassage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FullscreenParentalLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FullscreenParentalLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached so the layout root comes back; a true attachToParent then needs a
        // non-null parent for addView.
        View root = inflater.inflate(R.layout.fullscreen_parental_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FullscreenParentalLayoutBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run restricted_image, unlock_button, unlock_massage; the first one missing is
        // the one reported.
        missingId: {
            // The cast comes before any lookup, so a root of the wrong type fails here with
            // ClassCastException; parentalView and rootView are the same object.
            LinearLayout parentalView = (LinearLayout) rootView;

            id = R.id.restricted_image;
            ImageView restrictedImage = ViewBindings.findChildViewById(rootView, id);
            if (restrictedImage == null) {
                break missingId;
            }

            id = R.id.unlock_button;
            Button unlockButton = ViewBindings.findChildViewById(rootView, id);
            if (unlockButton == null) {
                break missingId;
            }

            id = R.id.unlock_massage;
            TextView unlockMassage = ViewBindings.findChildViewById(rootView, id);
            if (unlockMassage == null) {
                break missingId;
            }

            return new FullscreenParentalLayoutBinding((LinearLayout) rootView, parentalView,
                    restrictedImage, unlockButton, unlockMassage);
        }
        // Reached only through a break, with id naming the absent view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
