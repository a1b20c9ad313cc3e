/*
 * Holds typed references to the views of the login_list_accounts layout, whose root must be a
 * FrameLayout. An instance comes from either inflate overload, which inflates the layout and
 * passes the new root to bind, or from bind alone for a root that already exists. bind looks up
 * six required children in a fixed order and wraps the three included layouts in their own binding
 * classes. If a child is missing, it throws a NullPointerException naming the first absent id, so
 * a returned binding never holds a null field.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class LoginListAccountsBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Binding for the included button layout. Its own bind runs inside this class's bind, so a
     * view missing from the include fails there, before any later id in this class is checked.
     */
    @NonNull
    public final SwitchUserButtonsBinding includeButtons;

    @NonNull
    public final RecyclerView listAccounts;

    /**
     * Wraps the included device-id layout; LoginDeviceIdBinding.bind is applied to the view found
     * under login_device_id.
     */
    @NonNull
    public final LoginDeviceIdBinding loginDeviceId;

    @NonNull
    public final LoginItvLogoBinding loginItvLogo;

    @NonNull
    public final NestedScrollView loginScrollview;

    @NonNull
    public final TextView tvChooseAcc;

    /**
     * Only bind calls this constructor, after it has found and null-checked every argument.
     */
    private LoginListAccountsBinding(@NonNull FrameLayout rootView,
            @NonNull SwitchUserButtonsBinding includeButtons, @NonNull RecyclerView listAccounts,
            @NonNull LoginDeviceIdBinding loginDeviceId, @NonNull LoginItvLogoBinding loginItvLogo,
            @NonNull NestedScrollView loginScrollview, @NonNull TextView tvChooseAcc) {
        this.rootView = rootView;
        this.includeButtons = includeButtons;
        this.listAccounts = listAccounts;
        this.loginDeviceId = loginDeviceId;
        this.loginItvLogo = loginItvLogo;
        this.loginScrollview = loginScrollview;
        this.tvChooseAcc = tvChooseAcc;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        // This is the same object bind received, cast to FrameLayout.
        return rootView;
    }

    @NonNull
    public static LoginListAccountsBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the new root gets no layout params from a container and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoginListAccountsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches here, so parent only supplies layout params. Attaching is done
        // separately below, which lets bind receive the layout's own root rather than the parent.
        View root = inflater.inflate(R.layout.login_list_accounts, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoginListAccountsBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // Lookups run in field order and the block exits at the first null. If both list_accounts
        // and tv_choose_acc are absent, only list_accounts is reported.
        missingId: {
            View includeButtons = ViewBindings.findChildViewById(rootView, R.id.include_buttons);
            if (includeButtons == null) {
                id = R.id.include_buttons;
                break missingId;
            }
            SwitchUserButtonsBinding binding_includeButtons = SwitchUserButtonsBinding.bind(includeButtons);

            RecyclerView listAccounts = ViewBindings.findChildViewById(rootView, R.id.list_accounts);
            if (listAccounts == null) {
                id = R.id.list_accounts;
                break missingId;
            }

            View loginDeviceId = ViewBindings.findChildViewById(rootView, R.id.login_device_id);
            if (loginDeviceId == null) {
                id = R.id.login_device_id;
                break missingId;
            }
            LoginDeviceIdBinding binding_loginDeviceId = LoginDeviceIdBinding.bind(loginDeviceId);

            View loginItvLogo = ViewBindings.findChildViewById(rootView, R.id.login_itv_logo);
            if (loginItvLogo == null) {
                id = R.id.login_itv_logo;
                break missingId;
            }
            LoginItvLogoBinding binding_loginItvLogo = LoginItvLogoBinding.bind(loginItvLogo);

            NestedScrollView loginScrollview = ViewBindings.findChildViewById(rootView, R.id.login_scrollview);
            if (loginScrollview == null) {
                id = R.id.login_scrollview;
                break missingId;
            }

            TextView tvChooseAcc = ViewBindings.findChildViewById(rootView, R.id.tv_choose_acc);
            if (tvChooseAcc == null) {
                id = R.id.tv_choose_acc;
                break missingId;
            }

            // Even when all six children are found, the cast throws ClassCastException if the root
            // is not a FrameLayout.
            return new LoginListAccountsBinding((FrameLayout) rootView, binding_includeButtons,
                    listAccounts, binding_loginDeviceId, binding_loginItvLogo, loginScrollview,
                    tvChooseAcc);
        }
        // getResourceName gives the id's full name in package:type/entry form, so the message ends
        // with something like :id/list_accounts.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
