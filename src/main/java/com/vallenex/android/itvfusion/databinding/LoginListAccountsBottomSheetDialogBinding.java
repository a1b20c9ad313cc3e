/*
 * Holds typed references to the views of the login_list_accounts_bottom_sheet_dialog layout, whose
 * root must be a LinearLayoutCompat. The layout pairs an image and a text view for each of three
 * actions (change avatar, edit, remove user), each inside its own LinearLayoutCompat row, and
 * includes one account list item. The inflate overloads create the layout and hand it to bind.
 * bind finds ten required children in a fixed order and delegates the included item to
 * LoginListAccountsItemBinding.bind. A missing id ends the lookup with a NullPointerException that
 * names it.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class LoginListAccountsBottomSheetDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayoutCompat rootView;

    /**
     * The icon of the change-avatar row. The text for that row is in tvChangeAvatar, and both sit
     * in llChangeAvatar.
     */
    @NonNull
    public final ImageView ivChangeAvatar;

    @NonNull
    public final ImageView ivEdit;

    @NonNull
    public final ImageView ivRemoveUser;

    /**
     * Row containers are typed LinearLayoutCompat, so the views found under these ids must be of
     * that type.
     */
    @NonNull
    public final LinearLayoutCompat llChangeAvatar;

    @NonNull
    public final LinearLayoutCompat llDeleteUser;

    @NonNull
    public final LinearLayoutCompat llEditUser;

    /**
     * Binding of the included account item, which is built by LoginListAccountsItemBinding.bind.
     * That method needs the included root to be a ConstraintLayout with its eight required
     * children.
     */
    @NonNull
    public final LoginListAccountsItemBinding loginListAccountsItem;

    @NonNull
    public final TextView tvChangeAvatar;

    @NonNull
    public final TextView tvEdit;

    @NonNull
    public final TextView tvRemoveUser;

    /**
     * Private, so bind is the only way to build an instance, and bind checks every argument for
     * null first.
     */
    private LoginListAccountsBottomSheetDialogBinding(@NonNull LinearLayoutCompat rootView,
            @NonNull ImageView ivChangeAvatar, @NonNull ImageView ivEdit,
            @NonNull ImageView ivRemoveUser, @NonNull LinearLayoutCompat llChangeAvatar,
            @NonNull LinearLayoutCompat llDeleteUser, @NonNull LinearLayoutCompat llEditUser,
            @NonNull LoginListAccountsItemBinding loginListAccountsItem,
            @NonNull TextView tvChangeAvatar, @NonNull TextView tvEdit,
            @NonNull TextView tvRemoveUser) {
        this.rootView = rootView;
        this.ivChangeAvatar = ivChangeAvatar;
        this.ivEdit = ivEdit;
        this.ivRemoveUser = ivRemoveUser;
        this.llChangeAvatar = llChangeAvatar;
        this.llDeleteUser = llDeleteUser;
        this.llEditUser = llEditUser;
        this.loginListAccountsItem = loginListAccountsItem;
        this.tvChangeAvatar = tvChangeAvatar;
        this.tvEdit = tvEdit;
        this.tvRemoveUser = tvRemoveUser;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    public static LoginListAccountsBottomSheetDialogBinding inflate(
            @NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attaching. The returned root has no layout params until a
        // container adds it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoginListAccountsBottomSheetDialogBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The third argument is always false, so inflate returns the layout's root rather than the
        // parent, and bind receives that root.
        View root = inflater.inflate(R.layout.login_list_accounts_bottom_sheet_dialog, parent, false);
        // Only here is the new root added to parent. A true flag with a null parent throws when
        // addView is called.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoginListAccountsBottomSheetDialogBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // The ten lookups run in constructor-argument order. For example, if iv_edit and tv_edit
        // are both missing, iv_edit is checked at the second step and breaks out, so tv_edit is
        // never examined.
        missingId: {
            ImageView ivChangeAvatar = ViewBindings.findChildViewById(rootView, R.id.iv_change_avatar);
            if (ivChangeAvatar == null) {
                id = R.id.iv_change_avatar;
                break missingId;
            }

            ImageView ivEdit = ViewBindings.findChildViewById(rootView, R.id.iv_edit);
            if (ivEdit == null) {
                id = R.id.iv_edit;
                break missingId;
            }

            ImageView ivRemoveUser = ViewBindings.findChildViewById(rootView, R.id.iv_remove_user);
            if (ivRemoveUser == null) {
                id = R.id.iv_remove_user;
                break missingId;
            }

            LinearLayoutCompat llChangeAvatar = ViewBindings.findChildViewById(rootView, R.id.ll_change_avatar);
            if (llChangeAvatar == null) {
                id = R.id.ll_change_avatar;
                break missingId;
            }

            LinearLayoutCompat llDeleteUser = ViewBindings.findChildViewById(rootView, R.id.ll_delete_user);
            if (llDeleteUser == null) {
                id = R.id.ll_delete_user;
                break missingId;
            }

            LinearLayoutCompat llEditUser = ViewBindings.findChildViewById(rootView, R.id.ll_edit_user);
            if (llEditUser == null) {
                id = R.id.ll_edit_user;
                break missingId;
            }

            // The include is found by its own id on this root. Its inner views are checked only
            // after the six action-row views above have been found.
            View loginListAccountsItem = ViewBindings.findChildViewById(rootView, R.id.login_list_accounts_item);
            if (loginListAccountsItem == null) {
                id = R.id.login_list_accounts_item;
                break missingId;
            }
            // A missing view inside the included item throws from
            // LoginListAccountsItemBinding.bind itself, before tv_change_avatar and the later ids
            // are checked.
            LoginListAccountsItemBinding binding_loginListAccountsItem = LoginListAccountsItemBinding.bind(loginListAccountsItem);

            TextView tvChangeAvatar = ViewBindings.findChildViewById(rootView, R.id.tv_change_avatar);
            if (tvChangeAvatar == null) {
                id = R.id.tv_change_avatar;
                break missingId;
            }

            TextView tvEdit = ViewBindings.findChildViewById(rootView, R.id.tv_edit);
            if (tvEdit == null) {
                id = R.id.tv_edit;
                break missingId;
            }

            TextView tvRemoveUser = ViewBindings.findChildViewById(rootView, R.id.tv_remove_user);
            if (tvRemoveUser == null) {
                id = R.id.tv_remove_user;
                break missingId;
            }

            // Casting requires the root to be a LinearLayoutCompat. Any other root type fails here
            // with ClassCastException after all ten lookups have succeeded.
            return new LoginListAccountsBottomSheetDialogBinding((LinearLayoutCompat) rootView,
                    ivChangeAvatar, ivEdit, ivRemoveUser, llChangeAvatar, llDeleteUser, llEditUser,
                    binding_loginListAccountsItem, tvChangeAvatar, tvEdit, tvRemoveUser);
        }
        // The id saved at the break is turned into its full resource name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
