/*
 * Declares a tablet login that adds nothing to SharedLogin.
 */
package com.vallenex.android.itvfusion.devices.shared.login;

public class TabletLogin extends SharedLogin {
}
