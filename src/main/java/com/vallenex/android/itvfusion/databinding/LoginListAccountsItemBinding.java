/*
 * Holds typed references to the views of one account row from the login_list_accounts_item layout,
 * whose root must be a ConstraintLayout. The row has an avatar inside rlAvatar, a name, a checked
 * marker, a more icon inside rlMore, a divider and the llItem container. It is created by the
 * inflate overloads for a standalone row, and it is also built by
 * LoginListAccountsBottomSheetDialogBinding.bind when that sheet includes a row. bind checks eight
 * required children in a fixed order and throws a NullPointerException naming the first one it
 * cannot find.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class LoginListAccountsItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Avatar image, nested in rlAvatar, which is bound separately as its container.
     */
    @NonNull
    public final ImageView avatar;

    @NonNull
    public final ImageView checked;

    @NonNull
    public final LinearLayoutCompat llItem;

    @NonNull
    public final ImageView more;

    @NonNull
    public final TextView name;

    @NonNull
    public final RelativeLayout rlAvatar;

    @NonNull
    public final RelativeLayout rlMore;

    /**
     * Typed as a plain View, so any view type with the view_divider id is accepted.
     */
    @NonNull
    public final View viewDivider;

    /**
     * Reached only from bind, after every view has been found non-null.
     */
    private LoginListAccountsItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView avatar, @NonNull ImageView checked,
            @NonNull LinearLayoutCompat llItem, @NonNull ImageView more, @NonNull TextView name,
            @NonNull RelativeLayout rlAvatar, @NonNull RelativeLayout rlMore,
            @NonNull View viewDivider) {
        this.rootView = rootView;
        this.avatar = avatar;
        this.checked = checked;
        this.llItem = llItem;
        this.more = more;
        this.name = name;
        this.rlAvatar = rlAvatar;
        this.rlMore = rlMore;
        this.viewDivider = viewDivider;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // The ConstraintLayout root that bind received, unchanged.
        return rootView;
    }

    @NonNull
    public static LoginListAccountsItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and no attaching, so the row has no layout params from a container
        // yet.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoginListAccountsItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates without attaching, so the call returns the row root itself, which is
        // what bind needs.
        View root = inflater.inflate(R.layout.login_list_accounts_item, parent, false);
        // Adding to parent happens only on request. parent must then be non-null, since addView is
        // called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoginListAccountsItemBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // The eight lookups follow field order. For example, if name and view_divider are both
        // missing, name is found absent at the fifth step and is the one reported.
        missingId: {
            ImageView avatar = ViewBindings.findChildViewById(rootView, R.id.avatar);
            if (avatar == null) {
                id = R.id.avatar;
                break missingId;
            }

            ImageView checked = ViewBindings.findChildViewById(rootView, R.id.checked);
            if (checked == null) {
                id = R.id.checked;
                break missingId;
            }

            LinearLayoutCompat llItem = ViewBindings.findChildViewById(rootView, R.id.ll_item);
            if (llItem == null) {
                id = R.id.ll_item;
                break missingId;
            }

            ImageView more = ViewBindings.findChildViewById(rootView, R.id.more);
            if (more == null) {
                id = R.id.more;
                break missingId;
            }

            TextView name = ViewBindings.findChildViewById(rootView, R.id.name);
            if (name == null) {
                id = R.id.name;
                break missingId;
            }

            RelativeLayout rlAvatar = ViewBindings.findChildViewById(rootView, R.id.rl_avatar);
            if (rlAvatar == null) {
                id = R.id.rl_avatar;
                break missingId;
            }

            RelativeLayout rlMore = ViewBindings.findChildViewById(rootView, R.id.rl_more);
            if (rlMore == null) {
                id = R.id.rl_more;
                break missingId;
            }

            View viewDivider = ViewBindings.findChildViewById(rootView, R.id.view_divider);
            if (viewDivider == null) {
                id = R.id.view_divider;
                break missingId;
            }

            // The root must be a ConstraintLayout. Another root type passes all lookups and then
            // fails this cast with ClassCastException.
            return new LoginListAccountsItemBinding((ConstraintLayout) rootView, avatar, checked,
                    llItem, more, name, rlAvatar, rlMore, viewDivider);
        }
        // getResourceName turns the saved numeric id into its package:type/entry name for the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
