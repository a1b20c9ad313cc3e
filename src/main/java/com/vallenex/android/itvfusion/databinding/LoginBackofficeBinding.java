/*
 * Binds the login_backoffice layout: a ScrollView root holding the login form with text inputs and
 * their TextInputLayout wrappers, several MinervaButton actions, labels, a logo, a progress
 * spinner and container layouts. inflate produces the view tree and passes its root to bind. bind
 * fetches 22 child views by id in a fixed order and stops at the first one that is absent,
 * throwing an exception that names it; otherwise it builds one binding carrying all of them. The
 * root is exposed both by getRoot() and as loginScrollview.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.views.MinervaButton;

public final class LoginBackofficeBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final MinervaButton browseButton;

    /**
     * The TextInputLayout fields (device, password, server, username) are the Material wrappers
     * that show hints and errors. Typed text is read from the TextInputEditText fields, such as
     * loginUser and loginPass.
     */
    @NonNull
    public final TextInputLayout device;

    @NonNull
    public final MinervaButton forgotCredentials;

    @NonNull
    public final LinearLayout inputsContainer;

    @NonNull
    public final ProgressBar loadingSpinner;

    @NonNull
    public final MinervaButton loginButton;

    @NonNull
    public final ConstraintLayout loginContainer;

    @NonNull
    public final TextView loginDeviceId;

    @NonNull
    public final TextInputEditText loginDeviceName;

    @NonNull
    public final ImageView loginItvLogo;

    @NonNull
    public final TextInputEditText loginPass;

    /**
     * This field is not looked up by id. bind assigns it the cast root, so it is always the same
     * object as getRoot().
     */
    @NonNull
    public final ScrollView loginScrollview;

    @NonNull
    public final TextView loginSecondaryText;

    @NonNull
    public final TextInputEditText loginServer;

    @NonNull
    public final TextView loginTextTitle;

    @NonNull
    public final TextInputEditText loginUser;

    @NonNull
    public final RelativeLayout loginUsernameOptions;

    @NonNull
    public final TextInputLayout password;

    @NonNull
    public final MinervaButton registerButton;

    @NonNull
    public final TextInputLayout server;

    @NonNull
    public final FrameLayout stepContainer;

    @NonNull
    public final MinervaButton termsConditions;

    @NonNull
    public final TextInputLayout username;

    /**
     * Only bind calls this constructor, after every view has been null-checked. The argument order
     * must match this parameter list exactly, because many parameters share a type and a swap
     * would still compile.
     */
    private LoginBackofficeBinding(@NonNull ScrollView rootView,
            @NonNull MinervaButton browseButton, @NonNull TextInputLayout device,
            @NonNull MinervaButton forgotCredentials, @NonNull LinearLayout inputsContainer,
            @NonNull ProgressBar loadingSpinner, @NonNull MinervaButton loginButton,
            @NonNull ConstraintLayout loginContainer, @NonNull TextView loginDeviceId,
            @NonNull TextInputEditText loginDeviceName, @NonNull ImageView loginItvLogo,
            @NonNull TextInputEditText loginPass, @NonNull ScrollView loginScrollview,
            @NonNull TextView loginSecondaryText, @NonNull TextInputEditText loginServer,
            @NonNull TextView loginTextTitle, @NonNull TextInputEditText loginUser,
            @NonNull RelativeLayout loginUsernameOptions, @NonNull TextInputLayout password,
            @NonNull MinervaButton registerButton, @NonNull TextInputLayout server,
            @NonNull FrameLayout stepContainer, @NonNull MinervaButton termsConditions,
            @NonNull TextInputLayout username) {
        this.rootView = rootView;
        this.browseButton = browseButton;
        this.device = device;
        this.forgotCredentials = forgotCredentials;
        this.inputsContainer = inputsContainer;
        this.loadingSpinner = loadingSpinner;
        this.loginButton = loginButton;
        this.loginContainer = loginContainer;
        this.loginDeviceId = loginDeviceId;
        this.loginDeviceName = loginDeviceName;
        this.loginItvLogo = loginItvLogo;
        this.loginPass = loginPass;
        this.loginScrollview = loginScrollview;
        this.loginSecondaryText = loginSecondaryText;
        this.loginServer = loginServer;
        this.loginTextTitle = loginTextTitle;
        this.loginUser = loginUser;
        this.loginUsernameOptions = loginUsernameOptions;
        this.password = password;
        this.registerButton = registerButton;
        this.server = server;
        this.stepContainer = stepContainer;
        this.termsConditions = termsConditions;
        this.username = username;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static LoginBackofficeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoginBackofficeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.login_backoffice, parent, false);
        // A true attachToParent requires a non-null parent, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoginBackofficeBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // The block runs the lookups from top to bottom, and each break leaves id on the view that
        // was not found. For example, if login_pass is missing, the ten earlier lookups succeed,
        // id becomes login_pass and the block is left. The exception then names that entry, and
        // the later lookups from login_secondary_text onward are skipped.
        missingId: {
            id = R.id.browse_button;
            // findChildViewById searches the root's descendants but not the root itself. Each id
            // must therefore sit below the ScrollView, which is why loginScrollview is handled
            // separately.
            MinervaButton browseButton = ViewBindings.findChildViewById(rootView, id);
            if (browseButton == null) {
                break missingId;
            }

            id = R.id.device;
            TextInputLayout device = ViewBindings.findChildViewById(rootView, id);
            if (device == null) {
                break missingId;
            }

            // This id and termsConditions are written in camel case, unlike the other ids, so the
            // R.id names used here must match the layout's spelling exactly.
            id = R.id.forgotCredentials;
            MinervaButton forgotCredentials = ViewBindings.findChildViewById(rootView, id);
            if (forgotCredentials == null) {
                break missingId;
            }

            id = R.id.inputs_container;
            LinearLayout inputsContainer = ViewBindings.findChildViewById(rootView, id);
            if (inputsContainer == null) {
                break missingId;
            }

            id = R.id.loading_spinner;
            ProgressBar loadingSpinner = ViewBindings.findChildViewById(rootView, id);
            if (loadingSpinner == null) {
                break missingId;
            }

            id = R.id.login_button;
            MinervaButton loginButton = ViewBindings.findChildViewById(rootView, id);
            if (loginButton == null) {
                break missingId;
            }

            id = R.id.login_container;
            ConstraintLayout loginContainer = ViewBindings.findChildViewById(rootView, id);
            if (loginContainer == null) {
                break missingId;
            }

            id = R.id.login_device_id;
            TextView loginDeviceId = ViewBindings.findChildViewById(rootView, id);
            if (loginDeviceId == null) {
                break missingId;
            }

            id = R.id.login_device_name;
            TextInputEditText loginDeviceName = ViewBindings.findChildViewById(rootView, id);
            if (loginDeviceName == null) {
                break missingId;
            }

            id = R.id.login_itv_logo;
            ImageView loginItvLogo = ViewBindings.findChildViewById(rootView, id);
            if (loginItvLogo == null) {
                break missingId;
            }

            id = R.id.login_pass;
            TextInputEditText loginPass = ViewBindings.findChildViewById(rootView, id);
            if (loginPass == null) {
                break missingId;
            }

            // The scroll view is the root itself, so it is cast rather than looked up and can
            // never cause the missing-view error. A root that is not a ScrollView throws
            // ClassCastException here instead.
            ScrollView loginScrollview = (ScrollView) rootView;

            id = R.id.login_secondary_text;
            TextView loginSecondaryText = ViewBindings.findChildViewById(rootView, id);
            if (loginSecondaryText == null) {
                break missingId;
            }

            id = R.id.login_server;
            TextInputEditText loginServer = ViewBindings.findChildViewById(rootView, id);
            if (loginServer == null) {
                break missingId;
            }

            id = R.id.login_text_title;
            TextView loginTextTitle = ViewBindings.findChildViewById(rootView, id);
            if (loginTextTitle == null) {
                break missingId;
            }

            id = R.id.login_user;
            TextInputEditText loginUser = ViewBindings.findChildViewById(rootView, id);
            if (loginUser == null) {
                break missingId;
            }

            id = R.id.login_username_options;
            RelativeLayout loginUsernameOptions = ViewBindings.findChildViewById(rootView, id);
            if (loginUsernameOptions == null) {
                break missingId;
            }

            id = R.id.password;
            TextInputLayout password = ViewBindings.findChildViewById(rootView, id);
            if (password == null) {
                break missingId;
            }

            id = R.id.register_button;
            MinervaButton registerButton = ViewBindings.findChildViewById(rootView, id);
            if (registerButton == null) {
                break missingId;
            }

            id = R.id.server;
            TextInputLayout server = ViewBindings.findChildViewById(rootView, id);
            if (server == null) {
                break missingId;
            }

            id = R.id.step_container;
            FrameLayout stepContainer = ViewBindings.findChildViewById(rootView, id);
            if (stepContainer == null) {
                break missingId;
            }

            id = R.id.termsConditions;
            MinervaButton termsConditions = ViewBindings.findChildViewById(rootView, id);
            if (termsConditions == null) {
                break missingId;
            }

            id = R.id.username;
            TextInputLayout username = ViewBindings.findChildViewById(rootView, id);
            if (username == null) {
                break missingId;
            }

            // The arguments follow the constructor's parameter order. A mix-up between views of
            // the same type, such as the five MinervaButtons, would compile and bind the wrong
            // view without any error.
            return new LoginBackofficeBinding((ScrollView) rootView, browseButton, device,
                    forgotCredentials, inputsContainer, loadingSpinner, loginButton, loginContainer,
                    loginDeviceId, loginDeviceName, loginItvLogo, loginPass, loginScrollview,
                    loginSecondaryText, loginServer, loginTextTitle, loginUser,
                    loginUsernameOptions, password, registerButton, server, stepContainer,
                    termsConditions, username);
        }
        // This line is reached only through a break. getResourceName turns the numeric id into its
        // full name of the form package:id/name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
