/*
 * Binds the two ImageViews of the avatar_item layout to final fields under a ConstraintLayout
 * root. inflate creates the layout and calls bind, and bind fails with the first missing id in its
 * order.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class AvatarItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView avatar;

    @NonNull
    public final ImageView checked;

    /**
     * Private, so every instance comes from bind with both views already found.
     */
    private AvatarItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView avatar,
                              @NonNull ImageView checked) {
        this.rootView = rootView;
        this.avatar = avatar;
        this.checked = checked;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AvatarItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AvatarItemBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach stays false so the layout's own root is what bind receives; a true attachToParent
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.avatar_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AvatarItemBinding bind(@NonNull View rootView) {
        // On the first missing view, breaks out of the block with its id left in id.
        int id;
        missingId: {
            id = R.id.avatar;
            ImageView avatar = ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            // checked is searched only after avatar is found, so when both are missing only the
            // avatar id is reported.
            id = R.id.checked;
            ImageView checked = ViewBindings.findChildViewById(rootView, id);
            if (checked == null) {
                break missingId;
            }

            return new AvatarItemBinding((ConstraintLayout) rootView, avatar, checked);
        }
        // The id left by the break becomes a resource name in the NullPointerException message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
