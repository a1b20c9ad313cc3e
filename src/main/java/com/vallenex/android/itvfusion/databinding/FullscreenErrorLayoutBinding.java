/*
 * Gives typed access to the full-screen error layout: a LinearLayout root holding two buttons, an
 * image and a message text view. inflate builds the view tree and passes its root to bind, which
 * looks up the four children by id in a fixed order. bind returns a binding only when all four are
 * found. The root itself also serves as errorView, so getRoot and errorView return the same
 * object.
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

public final class FullscreenErrorLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button detailsButton;

    @NonNull
    public final Button dismissButton;

    @NonNull
    public final ImageView errorImage;

    @NonNull
    public final TextView errorMassage;

    /**
     * Same LinearLayout as rootView; bind takes it from the root rather than searching for it.
     */
    @NonNull
    public final LinearLayout errorView;

    private FullscreenErrorLayoutBinding(@NonNull LinearLayout rootView, @NonNull Button detailsButton,
            @NonNull Button dismissButton, @NonNull ImageView errorImage,
            @NonNull TextView errorMassage, @NonNull LinearLayout errorView) {
        this.rootView = rootView;
        this.detailsButton = detailsButton;
        this.dismissButton = dismissButton;
        this.errorImage = errorImage;
        this.errorMassage = errorMassage;
        this.errorView = errorView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FullscreenErrorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FullscreenErrorLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that inflate returns the layout's own root and not the parent;
        // attaching is done by hand below.
        View root = inflater.inflate(R.layout.fullscreen_error_layout, parent, false);
        // parent is marked nullable, but passing true here requires a non-null parent, because
        // addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FullscreenErrorLayoutBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of the labeled block with id still holding the missing
        // view's id. With the order details, dismiss, image, message, if dismiss_button and
        // error_image are both absent, dismiss_button is the one reported.
        missingId: {
            id = R.id.details_button;
            Button detailsButton = ViewBindings.findChildViewById(rootView, id);
            if (detailsButton == null) {
                break missingId;
            }

            id = R.id.dismiss_button;
            Button dismissButton = ViewBindings.findChildViewById(rootView, id);
            if (dismissButton == null) {
                break missingId;
            }

            id = R.id.error_image;
            ImageView errorImage = ViewBindings.findChildViewById(rootView, id);
            if (errorImage == null) {
                break missingId;
            }

            id = R.id.error_massage;
            TextView errorMassage = ViewBindings.findChildViewById(rootView, id);
            if (errorMassage == null) {
                break missingId;
            }

            // No lookup is made here: the root is cast directly, so a root that is not a
            // LinearLayout throws ClassCastException rather than the missing-id error.
            LinearLayout errorView = (LinearLayout) rootView;

            return new FullscreenErrorLayoutBinding((LinearLayout) rootView, detailsButton,
                    dismissButton, errorImage, errorMassage, errorView);
        }
        // Reached only through a break; getResourceName turns the numeric id into its
        // package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
