/*
 * Validates the login data a subclass supplies and, if it passes, hands it to the host's
 * edgeLogin. The checks run in a fixed order: server address, username, optional email format, and
 * the password only on the fromPC path. The first failure shows an information dialog and stops
 * the attempt. Each error also tells the SharedLogin host to go back to anonymous login. Auto
 * login needs a server URL, a username and a password in the arguments.
 */
package com.vallenex.android.itvfusion.devices.shared.login;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.utils.ItvLog;

public abstract class BOAuthFragment extends AuthFragment {

    public static final String TAG = "BOAuthFragment";
    public SharedPreferences.Editor editor;
    protected boolean shouldCleanSmartHighlights = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ItvLog.d(TAG, "onCreate");
    }

    @Override
    protected void login() {
        // The default path keeps fromPC false, which skips the password check.
        // shouldGetAuthorization is not read by the method it is passed to.
        login(false, true);
    }

    protected void login(boolean fromPC, boolean shouldGetAuthorization) {
        ItvSession.LoginData loginData = getLoginData();

        // A fresh editor is opened on every attempt and kept in the public editor field; this
        // method commits nothing through it.
        editor = ItvSession.getInstance().getPreferences().edit();

        if (TextUtils.isEmpty(loginData.address)) {
            showServerEmptyError();
            return;
        }

        if (TextUtils.isEmpty(loginData.username)) {
            showUsernameError();
            return;
        }

        if (!validiateUsernameAsEmail(loginData)) {
            return;
        }

        if (fromPC && TextUtils.isEmpty(loginData.password)) {
            showPasswordError();
            return;
        }

        // The highlights are cleared only when a subclass sets the flag, and only after every
        // check has passed, so a rejected attempt keeps them.
        if (shouldCleanSmartHighlights) {
            ItvSession.getInstance().cleanSmartHighlightsPreferences();
        }
        // commonLoginCallbacks is assigned only for top-level fragments, in AuthFragment.onAttach.
        commonLoginCallbacks.edgeLogin(loginData);

    }

    private boolean validiateUsernameAsEmail(ItvSession.LoginData loginData) {
        // The check applies only when the validate_username_as_email resource is true, and only
        // UserPassAuthFragment instances are rejected. Any other subclass passes, even with a
        // username such as "abc".
        if (getResources().getBoolean(R.bool.validate_username_as_email)) {
            final boolean isValid = Patterns.EMAIL_ADDRESS.matcher(loginData.username).matches();

            if (!isValid && this instanceof UserPassAuthFragment) {
                showInvalidEmailUsernameError();
                return false;
            }
        }
        return true;
    }

    private void showServerEmptyError() {
        showError(R.string.login_alert_server_not_provided_msg);
    }

    private void showInvalidEmailUsernameError() {
        // Change message to invalid username
        showError(R.string.validate_username_as_email_error);
    }

    private void showUsernameError() {
        // Change message depending on usernameType
        final SessionDataManager.UsernameType usernameType = SessionDataManager.UsernameType.getByValue(getResources().getString(R.string.default_username_type));
        // The configured default username type picks the message: UNDEFINED asks for an account
        // id, and any other type asks for an external account.
        showError(
                usernameType == SessionDataManager.UsernameType.UNDEFINED ?
                        R.string.login_msg_er_accid_not_provided :
                        R.string.login_alert_ext_acc_not_provided_msg
        );
    }

    private void showPasswordError() {
        showError(R.string.login_msg_er_provide_pass);
    }

    /**
     * The dismiss button has no listener, so it only closes the dialog.
     */
    private void showError(int msg) {
        ((SharedLogin) getActivity()).setBackAnonLogin(true);

        new MaterialAlertDialogBuilder(getActivity(), R.style.ThemeOverlay_App_MaterialAlertDialog)
                .setTitle(R.string.information)
                .setMessage(msg)
                .setPositiveButton(R.string.generic_btn_dismiss, null)
                .show();
    }

    @Override
    protected boolean shouldAutoLogin(Bundle arguments) {
        if (arguments == null) {
            return false;
        }
        boolean autoLogin = arguments.getBoolean("auto_login");
        // The flag is reset so that later onStart calls do not log in again.
        arguments.putBoolean("auto_login", false);
        String serverUrl = arguments.getString("server_url", "");
        String username = arguments.getString("username", "");
        String password = arguments.getString("password", "");

        return autoLogin && !serverUrl.isEmpty() && !username.isEmpty() && !password.isEmpty();
    }

}
