/*
 * Wraps the login_device_id layout, a lone TextView that is both the root and the loginDeviceId
 * field. bind therefore checks for null and casts instead of searching for a child.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenex.android.itvfusion.R;

public final class LoginDeviceIdBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView loginDeviceId;

    private LoginDeviceIdBinding(@NonNull TextView rootView, @NonNull TextView loginDeviceId) {
        this.rootView = rootView;
        this.loginDeviceId = loginDeviceId;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static LoginDeviceIdBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoginDeviceIdBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.login_device_id, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoginDeviceIdBinding bind(@NonNull View rootView) {
        // This check is needed because casting null succeeds. Without it, a null argument would
        // produce a binding whose views are null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of any other type throws ClassCastException, and the same TextView object fills
        // both fields.
        TextView loginDeviceId = (TextView) rootView;
        return new LoginDeviceIdBinding((TextView) rootView, loginDeviceId);
    }
}
