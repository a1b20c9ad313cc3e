/*
 * Logs in without user credentials. The server address comes from the predefined_server resource,
 * and the username and password are empty. Login starts as soon as the view is requested and again
 * whenever the login button is clicked. Results arrive in onLoginResult, which opens the host's
 * main login dialog when at least one account comes back. The host activity must be a SharedLogin.
 */
package com.vallenex.android.itvfusion.devices.shared.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.vallenex.android.ItvSession;
import com.vallenex.android.UserMigrationType;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.utils.LoginUtils;

import java.util.List;

public class AnonymousLogin extends AuthFragment implements View.OnClickListener {

    protected String predefinedServer = "";
    protected List<UserAccountObject> accounts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This must be read before login(), because getLoginData uses it as the server address.
        predefinedServer = getResources().getString(R.string.predefined_server);
        login();
        // No view is inflated, so getView() stays null and the inherited setEnabled does nothing.
        return null;
    }

    @Override
    public void onLoginResult(List<UserAccountObject> accountObjects) {
        // On a null or empty result the screen stays as it is and no dialog opens.
        if (accountObjects == null || accountObjects.size() <= 0) {
            return;
        }

        ((SharedLogin) getActivity()).showMainLoginDialog();
    }

    @Override
    public ItvSession.LoginData getLoginData() {
        return new ItvSession.LoginData
                (predefinedServer, "", "", LoginUtils.getDeviceName(requireContext(), ItvSession.getInstance()),
                        SessionDataManager.UsernameType.UNDEFINED, getResources().getBoolean(R.bool.support_subaccounts),
                        "", UserMigrationType.NONE, false);
    }

    @Override
    protected boolean shouldAutoLogin(Bundle arguments) {
        if (arguments == null) {
            return false;
        }
        boolean autoLogin = arguments.getBoolean("auto_login");
        // The flag is reset in the caller's Bundle, so auto login fires only once for those
        // arguments: on the first onStart, but not on later ones.
        arguments.putBoolean("auto_login", false);

        String serverUrl = arguments.getString("server_url", "");
        return autoLogin && !serverUrl.isEmpty();
    }

    @Override
    protected void login() {
        ItvSession.LoginData loginData = getLoginData();
        ((SharedLogin) getActivity()).edgeLogin(loginData);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_button) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //hide virtual keyboard
            login();
        }
    }
}
