/*
 * Declares the callbacks a login participant provides: being enabled or disabled, receiving the
 * user accounts a login returned, and supplying the LoginData to use, plus shared string key
 * constants.
 */
package com.vallenex.android;

import com.vallenex.android.backoffice.UserAccountObject;

import java.util.List;

public interface LoginListener {
    String SERVER_URL = "server_url";
    String FULL_SERVER_URL = "full_server_url";
    String USERNAME = "username";
    String PASSWORD = "password";
    String USER_ACCOUNTS = "user_accounts";
    String AUTO_LOGIN ="auto_login";
    String USE_MAC_LOGIN_FOR_OTT = "use_mac_login_for_ott";
    String DEVICE_NAME = "device_name";
    String AUTO_LOGIN_ACC_CHOOSER_TABLET = "auto_login_chooser_tablet";

    void setEnabled(boolean enabled);
    void onLoginResult(List<UserAccountObject> userAccounts);
    ItvSession.LoginData getLoginData();
}
