/*
 * Binds the login_username_options layout, which exposes no child views, so the binding holds only
 * a root view. inflate adds the layout's content directly into the given parent and then binds
 * that parent, so getRoot returns the caller's container rather than a view the layout created.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.vallenex.android.itvfusion.R;

public final class LoginUsernameOptionsBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private LoginUsernameOptionsBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LoginUsernameOptionsBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // parent is required despite the annotation being only a hint; a null parent fails here
        // with the message "parent".
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches the inflated content to parent, which is why parent,
        // not the return value, is bound.
        inflater.inflate(R.layout.login_username_options, parent);
        return bind(parent);
    }

    @NonNull
    public static LoginUsernameOptionsBinding bind(@NonNull View rootView) {
        // bind performs no lookups, so this null check is its only validation.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new LoginUsernameOptionsBinding(rootView);
    }
}
