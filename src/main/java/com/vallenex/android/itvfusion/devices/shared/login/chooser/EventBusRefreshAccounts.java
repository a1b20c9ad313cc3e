/*
 * Pairs an account's full info with a type string in a plain holder whose public fields can still
 * be changed after construction.
 */
package com.vallenex.android.itvfusion.devices.shared.login.chooser;

import com.vallenex.android.backoffice.UserAccountFullInfo;

public class EventBusRefreshAccounts {
    public UserAccountFullInfo userAccountFullInfo;
    public String type;

    public EventBusRefreshAccounts(UserAccountFullInfo userAccountFullInfo, String type) {
        this.userAccountFullInfo = userAccountFullInfo;
        this.type = type;
    }
}
