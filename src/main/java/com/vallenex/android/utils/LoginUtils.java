/*
 * Keeps login state and login-screen helpers in one place. It stores login flags and last-logged
 * account ids in SharedPreferences, some encrypted through CryptoUtils with the users secret. It
 * gathers saved credentials and a server address, through a chain of fallbacks, into a Bundle for
 * the login form. It fills static avatar maps from a string-array resource, resolves a device
 * name, and adjusts scroll and layout for the login views. After login it subscribes to push
 * notifications with tags read from the session data. populateAvatarMaps must run before
 * getImageResource can return anything but the default avatar.
 */
package com.vallenex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.vallenex.android.ItvList;
import com.vallenex.android.ItvSession;
import com.vallenex.android.R;
import com.vallenex.android.UserMigrationType;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.backoffice.UserAddress;
import com.vallenex.android.backoffice.UsersDataManager;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.pushnotifications.PushNotifications;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {
    public static final String TAG = "LoginUtils";

    /**
     * Used both as the encrypted preference key for the last logged account id and as the Bundle
     * key under which readStoredPrefs returns it.
     */
    public static final String LAST_LOGGED_USER = "lastSuccessfulLogin";
    public static final String KEY_LAST_LOGGED_ACCOUNT_ID = "last_logged_account_id";

    public static final String CHOOSER_LOGOUT_CLEAR_CREDENTIALS = "CVA_CLEAR_CREDENTIALS";
    public static enum LoginBackground { NONE, WELCOME, GRADIENT }

    /**
     * The flag is stored as the string "YES" or "NO", not as a boolean, so getLoggedIn must
     * compare strings; a missing key reads as "NO".
     */
    public static void setLoggedIn(SharedPreferences storage, boolean value) {
        SharedPreferences.Editor edit = storage.edit();
        edit.putString("LOGGED_IN", value ? "YES" : "NO");
        edit.apply();
    }

    public static boolean getLoggedIn(SharedPreferences storage) {
        return "YES".equals(storage.getString("LOGGED_IN", "NO"));
    }

    /**
     * Builds the login form's initial values. Saved credentials come from the session, or from the
     * separate legacy encrypted keys when the session has none. The server address is taken from
     * the first non-empty source in this order: predefined resource, saved login data, last logged
     * server, last MAC-for-OTT server, suggested resource.
     */
    public static Bundle readStoredPrefs(Context context, SharedPreferences storage, ItvSession sess, List<UserAccountObject> accounts, boolean checkForCached) {
        String serverAddress = context.getString(R.string.predefined_server);
        boolean autologin = getLoggedIn(storage);

        Bundle data = new Bundle();

        ItvSession.LoginData loginData = sess.getSavedLoginData();
        // The separate keys are read only when SERVER_ADDRESS decrypts to a non-empty value, so
        // they are not read once clearOldLoginData has blanked them.
        if (loginData == null && hasOldLoginData(storage, sess)) {
            loginData = getOldLoginData(storage, sess);
        }

        String defaultDevice = getDeviceName(context, sess);

        String username = "";
        String password = "";

        if (loginData != null) {
            // A predefined server always wins; the saved address is used only when the resource is
            // empty.
            if (TextUtils.isEmpty(serverAddress)) {
                serverAddress = ItvEdgeManager.makeAddress(loginData.address, loginData.port, loginData.https);
            }
            username = loginData.username;
            password = loginData.password;
        }

        // The saved username may be an account id; it is replaced by that account's name when a
        // matching account exists, otherwise kept as is.
        String usernameActual = getUserForAccountId(username, accounts);
        String passwordActual = "";

        // With checkForCached, the password the user last typed for that account replaces the
        // saved password, but only if it is non-empty.
        if (checkForCached) {
            UserAccountObject accountObject = getUserAccountObject(usernameActual, accounts);
            if (null != accountObject) {
                passwordActual = accountObject.getUserEnteredPassword();
            }
        }

        if (!TextUtils.isEmpty(passwordActual)) {
            password = passwordActual;
        }

        if (TextUtils.isEmpty(serverAddress)) {
            serverAddress = sess.getLastLoggedServer();
        }

        if (TextUtils.isEmpty(serverAddress)) {
            serverAddress = sess.getLastServerUrlForLoginWithMacForOtt();
            ItvLog.d(TAG, "readStoredPrefs(), call getLastServerUrlForLoginWithMacForOtt(), serverUrl=" + serverAddress);
        }

        if (TextUtils.isEmpty(serverAddress)) {
            serverAddress = context.getString(R.string.suggested_server);
        }

        data.putString("username", usernameActual);
        data.putString("server_url", serverAddress);
        // full_server_url and use_mac_login_for_ott come only from the saved login data; without
        // it they are null and false.
        data.putString("full_server_url", loginData != null ? loginData.fullServerUrl : null);
        data.putString("device_name", defaultDevice);
        data.putBoolean("auto_login", autologin);
        data.putString("password", password);
        data.putBoolean("use_mac_login_for_ott", loginData != null && loginData.isLoginWithMacForOtt);
        // On a JSONException the user_accounts key is left out and a warning is logged; the rest
        // of the Bundle is still returned.
        if( null != accounts )
        {
            try {
                data.putString("user_accounts", ItvList.toJSONArray(accounts).toString());
            }
            catch( JSONException e )
            {
                ItvLog.w("LoginUtils",e.toString());
            }
        }
        // Null when no last logged user was ever stored or it was cleared by clearLastLoggedUser.
        String lastLoggedUser = CryptoUtils.getString(sess.getUsers().getSecret(), storage, LAST_LOGGED_USER, null);
        data.putString(LAST_LOGGED_USER, lastLoggedUser);

        return data;
    }

    /**
     * Returns the first account whose name equals username, or null when the list or username is
     * null or nothing matches.
     */
    private  static UserAccountObject getUserAccountObject(String username, List<UserAccountObject> accounts) {
        if (null != accounts && null != username) {
            for (UserAccountObject accountObject : accounts) {
                if (username.equals(accountObject.getName())) {
                    return accountObject;
                }
            }
        }
        return null;
    }

    private static String getUserForAccountId(String username, List<UserAccountObject> accounts) {

        if( null != accounts && null != username )
        {
            //  Map an account id to its account name; otherwise
            //  return the original unchanged value.
            for( UserAccountObject accountObject : accounts )
            {
                if( username.equals(String.valueOf(accountObject.getAccountId())))
                    return String.valueOf(accountObject.getName());
            }
        }
        return username;
    }

    public static boolean hasPredefinedServer(Context context) {
        String predefinedServer = context.getString(R.string.predefined_server);
        return !TextUtils.isEmpty(predefinedServer);
    }

    /**
     * Keyed by the avatar key from the avatars_array resource, valued by drawable ids. The maps
     * stay empty until populateAvatarMaps runs. AVATARS is a LinkedHashMap so iteration follows
     * the resource order.
     */
    public static final Map<String, Integer> AVATARS;
    public static final Map<String, Integer> AVATARS_SELECTED;
    public static final Map<String, Integer> AVATARS_PROFILE;
    static {
        AVATARS = new LinkedHashMap<String, Integer>() {};

        AVATARS_SELECTED = new HashMap<String, Integer>() {};

        AVATARS_PROFILE = new HashMap<String, Integer>() {};
    }

    /**
     * Each array item must have the form "key|drawable". For example "a1|log_in_avatar_01" maps a1
     * to log_in_avatar_01, log_in_avatar_01_selected and log_in_avatar_01_profile. getIdentifier
     * returns 0 for a drawable that does not exist, and that 0 is stored as is.
     */
    public static void populateAvatarMaps(Context context) {
        String[] items = context.getResources().getStringArray(R.array.avatars_array);

        // Clearing first lets repeated calls rebuild the maps instead of keeping keys that are no
        // longer in the resource.
        AVATARS.clear();
        AVATARS_SELECTED.clear();
        AVATARS_PROFILE.clear();

        for (String item : items) {
            // Limit 2 keeps any further '|' inside the drawable name; an item without '|' has no
            // tokens[1] and throws.
            String[] tokens = item.split("\\|", 2);
            final String packageName = context.getPackageName();
            final String key = tokens[0];

            final int avatarId = context.getResources().getIdentifier(tokens[1], "drawable", packageName);
            final int avatarSelectedId = context.getResources().getIdentifier(tokens[1] + "_selected", "drawable", packageName);
            final int avatarProfileId = context.getResources().getIdentifier(tokens[1] + "_profile", "drawable", packageName);

            AVATARS.put(key, avatarId);
            AVATARS_SELECTED.put(key, avatarSelectedId);
            AVATARS_PROFILE.put(key, avatarProfileId);
        }
    }

    /**
     * Stores the device id and removes the plain-text PASSWORD key.
     */
    public static void updateLoginPreferences(SharedPreferences storage, ItvSession.LoginData loginData, String deviceId) {
        SharedPreferences.Editor edit = storage.edit();

        edit.putString("DEVICE_ID", deviceId);

        // Always clear the stored password
        edit.remove("PASSWORD");

        edit.apply();
    }

    /**
     * With saveUserData, the account is flagged to keep its password and the users manager is
     * notified. Independently, a non-empty account id is written encrypted as the last logged
     * user; a null user or empty id leaves the previous value.
     */
    public static void updateLastLoggedUser(final SharedPreferences storage, final UsersDataManager users, final UserAccountObject user, ItvSession.LoginData loginData, boolean saveUserData) {

        if (saveUserData && null != user) {
            user.setPasswordSavePreference(true);
            users.onAccountUpdated(user);
        }

        if (null != user && !TextUtils.isEmpty(user.getAccountId())) {
            final SharedPreferences.Editor edit = storage.edit();
            CryptoUtils.putString(users.getSecret(), edit, LAST_LOGGED_USER, user.getAccountId());
            edit.apply();
        }
    }

    /**
     * Accounts are wiped first, then session login data, where username, password and server are
     * erased only when the flag is set, and finally the last logged user.
     */
    public static void clearLogin(ItvSession sess, boolean eraseUsernamePwAndServer, SharedPreferences storage) {
        sess.getUsers().wipeAccounts();
        sess.clearSavedLoginData(eraseUsernamePwAndServer);
        clearLastLoggedUser(storage);
    }

    public static void clearLastLoggedUser(SharedPreferences storage) {
        SharedPreferences.Editor edit = storage.edit();
        edit.putString(CHOOSER_LOGOUT_CLEAR_CREDENTIALS, "NO");
        // Putting null through the editor removes the key, so later reads get their default.
        edit.putString(LAST_LOGGED_USER, null);
        edit.apply();
    }

    /**
     * A null path or one ending in "/null" gets the default avatar, as does any key missing from
     * the map. A key whose drawable was not found returns 0.
     */
    public static int getImageResource( String avatarPath, Map<String,Integer> avatarMap )
    {
        if( null == avatarPath || avatarPath.endsWith("/null"))
            return R.drawable.log_in_avatar_00;
        if( avatarMap.containsKey(avatarPath))
            return avatarMap.get(avatarPath);
        else
            return R.drawable.log_in_avatar_00;
    }

    /**
     * A non-empty device name saved with the login data overrides the system name; that device
     * field must not be null.
     */
    public static String getDeviceName(Context context, ItvSession sess) {
        String deviceName = getDeviceName(context);

        ItvSession.LoginData loginData = sess.getSavedLoginData();

        if (loginData != null && !loginData.device.isEmpty()) {
            deviceName = loginData.device;
        }

        return deviceName;
    }

    /**
     * Settings.Global.DEVICE_NAME exists only from API 25 (N_MR1). An empty name or one of 255 or
     * more UTF-8 bytes falls back to Build.MODEL.
     */
    public static String getDeviceName(Context context) {
        String deviceName = null;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
            deviceName = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        }

        if (TextUtils.isEmpty(deviceName) || deviceName.getBytes(StandardCharsets.UTF_8).length >= 255) {
            deviceName = android.os.Build.MODEL;
        }

        return deviceName;
    }

    /**
     * The username type comes from the default_username_type resource, and the device name from
     * the singleton session's saved data. The login uses an empty full server URL, no migration
     * and a last flag of false.
     */
    public static ItvSession.LoginData generateLoginData(String serverAddress, String username, String password, Context context, boolean savePassword)
    {
        SessionDataManager.UsernameType usernameType = SessionDataManager.UsernameType.getByValue(context.getString(R.string.default_username_type));

        return new ItvSession.LoginData(serverAddress, username, password, getDeviceName(context, ItvSession.getInstance()), usernameType, savePassword, "", UserMigrationType.NONE, false);
    }

    public static boolean hasOldLoginData(SharedPreferences storage, ItvSession sess) {
        String address = CryptoUtils.getString(sess.getUsers().getSecret(), storage, "SERVER_ADDRESS", "");
        return !TextUtils.isEmpty(address);
    }

    /**
     * Rebuilds LoginData from the separate encrypted keys. HTTPS defaults to true and the device
     * to Build.MODEL. The username is treated as an account id and savePassword is true.
     */
    private static ItvSession.LoginData getOldLoginData(SharedPreferences storage, ItvSession sess) {
        String secret = sess.getUsers().getSecret();
        String address = CryptoUtils.getString(secret, storage, "SERVER_ADDRESS", "");
        String port = CryptoUtils.getString(secret, storage, "SERVER_PORT", "");
        boolean https = storage.getBoolean("SERVER_HTTPS", true);

        String username = CryptoUtils.getString(secret, storage, "USERNAME", "");
        String password = CryptoUtils.getString(secret, storage, "PASSWORD", "");
        String device = storage.getString("DEVICE_NAME", android.os.Build.MODEL);

        return new ItvSession.LoginData(ItvEdgeManager.makeAddress(address, port, https), username, password, device, SessionDataManager.UsernameType.ACCOUNT_ID, true, null, UserMigrationType.NONE, false);
    }

    /**
     * The keys are overwritten with empty values rather than removed; the empty SERVER_ADDRESS is
     * what makes hasOldLoginData return false afterwards.
     */
    public static void clearOldLoginData(SharedPreferences storage, ItvSession sess) {
        String secret = sess.getUsers().getSecret();
        SharedPreferences.Editor editor = storage.edit();
        CryptoUtils.putString(secret, editor, "SERVER_ADDRESS", "");
        CryptoUtils.putString(secret, editor, "SERVER_PORT", "");
        editor.putBoolean("SERVER_HTTPS", false);
        CryptoUtils.putString(secret, editor, "USERNAME", "");
        CryptoUtils.putString(secret, editor, "PASSWORD", "");
        editor.putBoolean("SAVE_PASSWORD", false);
        editor.putString("DEVICE_NAME", "");
        editor.apply();
    }

    /**
     * Stored unencrypted under KEY_LAST_LOGGED_ACCOUNT_ID, separate from the encrypted
     * LAST_LOGGED_USER.
     */
    public static void setLastLoggedAccountId(SharedPreferences storage, String accountId) {
        SharedPreferences.Editor edit = storage.edit();
        edit.putString(KEY_LAST_LOGGED_ACCOUNT_ID, accountId);
        edit.apply();
    }

    public static String getLastLoggedAccountId(SharedPreferences storage) {
        return storage.getString(KEY_LAST_LOGGED_ACCOUNT_ID, null);
    }

    /**
     * True for any stored id, even an empty string; only a missing key gives false.
     */
    public static boolean isAutoLoginLastLoggedAccount(SharedPreferences storage) {
        return getLastLoggedAccountId(storage) != null;
    }

    /**
     * Adds the getTop of the view and of each ancestor up to the ScrollView's direct child to get
     * the view's offset inside the scrolled content; view must sit inside sv. It scrolls only when
     * that top lies past one viewport height and the view's bottom is below the visible area. For
     * example, top 900, height 100, viewport 600 and scrollY 0 give a scroll to 400. post defers
     * the scroll until the view has handled pending work.
     */
    public static void showLoginBtnOnKeyboardOpen(ScrollView sv, View view) {
        int relViewTop = view.getTop();
        View tempView = view;
        while (!(tempView.getParent() instanceof ScrollView)) {
            tempView = (View) tempView.getParent();
            relViewTop = relViewTop + tempView.getTop();
        }
        int scrollViewHeight = sv.getHeight();
        int viewHeight = view.getHeight();

        if (relViewTop > scrollViewHeight && relViewTop + viewHeight > sv.getScrollY() + scrollViewHeight) {
            final int scrollBy = relViewTop - scrollViewHeight + viewHeight;
            sv.post(() -> sv.smoothScrollTo(0, scrollBy));
        }
    }

    /**
     * Phones fill the width. Elsewhere width is taken in dp and converted to pixels, so 400 at
     * density 2.0 gives 800 px.
     */
    public static void expandFlipper(boolean isPhone, Context context, FrameLayout layout, int width, int idAbove, int idBelow) {
        int calculatedWidth = isPhone ?  ViewGroup.LayoutParams.MATCH_PARENT : (int) (width * context.getResources().getDisplayMetrics().density);

        layout.setLayoutParams(getLayoutParams(calculatedWidth, idAbove, idBelow));
    }

    /**
     * Full height, placed below idBelow and above idAbove, and centered in the parent.
     */
    private static RelativeLayout.LayoutParams getLayoutParams(int width, int idAbove, int idBelow) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, idAbove);
        layoutParams.addRule(RelativeLayout.BELOW, idBelow);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        return layoutParams;
    }

    /**
     * Subscribes first, then sends tags built from the comma-separated segmentation tag names,
     * then sets the account id as the external user id.
     */
    public static void subscribeForPushNotifications() {
        SessionDataManager sessionDataManager = ItvSession.getInstance().getSessionData();

        PushNotifications.subscribe();
        JSONObject externalTags = getJsonTags(sessionDataManager, PushNotifications.getSegmentationTags());

        PushNotifications.sendTags(externalTags);
        PushNotifications.setExternalUserId(sessionDataManager.getAccountId());
    }

    /**
     * Only the known names customer_id, account_id, device_id, zip_code, city and region_id
     * produce entries; other names are ignored. Names are not trimmed, so "city, zip_code" does
     * not match " zip_code". zip_code and city are skipped when the session has no address. On a
     * JSONException the entries added so far are returned.
     */
    private static JSONObject getJsonTags(SessionDataManager sessionDataManager, String tagNames) {
        List<String> tags = Arrays.asList(tagNames.split(","));
        JSONObject tagsJson = new JSONObject();

        try {
            UserAddress userAddress = sessionDataManager.getUserAddress();

            for (int i = 0; i < tags.size(); i++) {
                String tag = tags.get(i);

                if (Objects.equals(tag, "customer_id")) {
                    tagsJson.put(tag, sessionDataManager.getCustomerId());
                } else if (Objects.equals(tag, "account_id")) {
                    tagsJson.put(tag, sessionDataManager.getAccountId());
                } else if (tag.equals("device_id")) {
                    tagsJson.put(tag, sessionDataManager.getDeviceId());
                } else if (tag.equals("zip_code") && userAddress != null) {
                    tagsJson.put(tag, userAddress.zip);
                } else if (tag.equals("city") && userAddress != null) {
                    tagsJson.put(tag, userAddress.city);
                } else if (tag.equals("region_id")) {
                    tagsJson.put(tag, sessionDataManager.getRegionId());
                }
            }
        } catch (JSONException e) {
            ItvLog.w(TAG, "sendOneSignalTags() failed to create JSON!", e);
        }
        return tagsJson;
    }

    /**
     * Formats as "label: id", with the label from the generic_lbl_device_id resource.
     */
    public static String getFormattedDeviceId(Context context, String deviceId) {
        return String.format("%s: %s", context.getString(R.string.generic_lbl_device_id), deviceId);
    }

    /**
     * Looks up this app's own package; NameNotFoundException is rethrown unchecked.
     */
    public static String getVerisonName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
