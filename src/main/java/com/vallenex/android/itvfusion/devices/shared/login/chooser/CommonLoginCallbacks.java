/*
 * Declares the callbacks a login host supplies: paired listener registration and removal, a
 * Promise that delivers the selected account, login from session login data, and logout and
 * self-deletion notices.
 */
package com.vallenex.android.itvfusion.devices.shared.login.chooser;

import com.vallenex.android.ItvSession;
import com.vallenex.android.LoginListener;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.utils.async.Promise;

public interface CommonLoginCallbacks {

    void onUserSelfDeleted();

    void setLoginListener(LoginListener loginListener);

    void removeLoginListener(LoginListener loginListener);

    Promise<UserAccountObject> getSelectAccountPromise();

    void edgeLogin(ItvSession.LoginData loginData);

    void onLogout();
}
