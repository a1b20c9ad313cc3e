/*
 * Wraps the login_itv_logo layout, whose single ImageView is both the root and the loginItvLogo
 * field. The inflate overloads create the view, and bind wraps it after a null check and one cast.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenex.android.itvfusion.R;

public final class LoginItvLogoBinding implements ViewBinding {
    @NonNull
    private final ImageView rootView;

    @NonNull
    public final ImageView loginItvLogo;

    private LoginItvLogoBinding(@NonNull ImageView rootView, @NonNull ImageView loginItvLogo) {
        this.rootView = rootView;
        this.loginItvLogo = loginItvLogo;
    }

    @Override
    @NonNull
    public ImageView getRoot() {
        return rootView;
    }

    @NonNull
    public static LoginItvLogoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoginItvLogoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.login_itv_logo, parent, false);
        // When attachToParent is true, parent must be non-null because addView is called on it.
        // Inflating with attach set to false keeps the root, not the parent, as the view given to
        // bind.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoginItvLogoBinding bind(@NonNull View rootView) {
        // Casting null would succeed, so this check is what stops a binding from being built
        // around a null view.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root that is not an ImageView throws ClassCastException, and both fields end up
        // referring to one object.
        ImageView loginItvLogo = (ImageView) rootView;
        return new LoginItvLogoBinding((ImageView) rootView, loginItvLogo);
    }
}
