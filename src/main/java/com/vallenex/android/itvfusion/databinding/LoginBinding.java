/*
 * Binds the login layout: a RelativeLayout root, exposed both through getRoot() and as loginRoot,
 * with a FrameLayout child named login_flipper. bind looks up that single child and throws an
 * exception naming its id when it is absent; otherwise it casts the root and builds the binding.
 * The inflate overloads only create the views and pass the root to bind.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class LoginBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * findChildViewById is generic, so the FrameLayout type is enforced when its result is
     * assigned. A view with this id but of an unrelated type throws ClassCastException in bind.
     */
    @NonNull
    public final FrameLayout loginFlipper;

    @NonNull
    public final RelativeLayout loginRoot;

    private LoginBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout loginFlipper,
            @NonNull RelativeLayout loginRoot) {
        this.rootView = rootView;
        this.loginFlipper = loginFlipper;
        this.loginRoot = loginRoot;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoginBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.login, parent, false);
        // A true attachToParent requires a non-null parent, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoginBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        missingId: {
            id = R.id.login_flipper;
            FrameLayout loginFlipper = ViewBindings.findChildViewById(rootView, id);
            if (loginFlipper == null) {
                break missingId;
            }

            // The root is cast rather than searched, because the id lookup skips the root. A root
            // that is not a RelativeLayout throws ClassCastException here.
            RelativeLayout loginRoot = (RelativeLayout) rootView;

            return new LoginBinding((RelativeLayout) rootView, loginFlipper, loginRoot);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
