/*
 * Holds the services shared by the whole app (bus, preferences, image cacher, analytics, user
 * accounts, emergency-alert controller) and the per-login managers, which sit in package-private
 * fields filled by the Kotlin login functions. The constructor creates the single home promise,
 * and its producer reads the credentials provider only when it runs. Login data and the last
 * password are stored encrypted with the users manager's secret, while the other remembered values
 * are plain preference strings. A resync builds a second session from this one, sharing its bus,
 * analytics and image cacher, logs it in again, and merges the resulting holder into the current
 * one. shutdown and logout drop the per-login managers but keep the stored credentials.
 */
package com.vallenex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.util.Pair;
import androidx.preference.PreferenceManager;

import com.vallenex.android.analytics.AnalyticsDataManager;
import com.vallenex.android.analytics.AnalyticsManager;
import com.vallenex.android.analytics.SimpleAnalyticsEventListener;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.MigrationData;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.backoffice.UserPreferences;
import com.vallenex.android.backoffice.UsersDataManager;
import com.vallenex.android.backoffice.ai.AiChatManager;
import com.vallenex.android.backoffice.configurables.ConfigurationManager;
import com.vallenex.android.backoffice.recommendations.MXRecommendationManager;
import com.vallenex.android.backoffice.session.DeviceFollowData;
import com.vallenex.android.backoffice.session.ServicePackage;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.backoffice.vod.VodCategoriesManager;
import com.vallenex.android.backoffice.vod.VodStorefrontManager;
import com.vallenex.android.cachers.ImageCacher;
import com.vallenex.android.constants.ResyncSessionParameter;
import com.vallenex.android.interfaces.Communicator;
import com.vallenex.android.interfaces.ICasIdProvider;
import com.vallenex.android.interfaces.OnResyncCommandReceivedListener;
import com.vallenex.android.interfaces.ParentallyRestrictedUnit;
import com.vallenex.android.multiscreen.EasController;
import com.vallenex.android.multiscreen.StbManager;
import com.vallenex.android.offline.DownloadManager;
import com.vallenex.android.playback.MinervaPlayerImpl;
import com.vallenex.android.ppv.Ppv;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3;
import com.vallenex.android.third_party.loggly.LogglyClient;
import com.vallenex.android.utils.CryptoUtils;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.Triple;
import com.vallenex.android.utils.async.Promise;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The session hub: owns the bus, the preferences, the image cacher, the analytics and the managers
 * of the logged-in customer. home() logs in through the CredentialsProvider (ItvSessionLogin.kt)
 * and yields the ManagerHolder the screens wait for.
 */
public class ItvSession implements OnResyncCommandReceivedListener {
    private static final String TAG = "ItvSession";

    /**
     * The whole LoginData is stored as JSON under this key, encrypted through CryptoUtils. The
     * password key below is encrypted the same way, while the other keys hold plain strings.
     */
    private static final String KEY_SAVED_LOGIN_DATA = "saved_login_data";
    private static final String KEY_LAST_USERNAME = "last_logged_username";
    private static final String KEY_LAST_PASSWORD = "last_logged_password";
    private static final String KEY_LAST_SERVER = "last_logged_server";
    private static final String KEY_LAST_MAC_FOR_OTT_SERVER = "last_mac_for_ott_server";
    private static final String KEY_LAST_LEGACY_DEVICE_ID = "last_logged_legacy_device_id";
    private static final String KEY_SMART_HIGHLIGHT_ENABLED = "smart_highlight_enabled";
    private static final String KEY_SMART_HIGHLIGHT_TIMESTAMP = "smart_highlight_enabled_timestamp";
    /**
     * These are the two values written to the PLAYER_DECODER_TYPE setting. Any stored value other
     * than the software one reads as the hardware decoder in isSoftwareDecoderEnabled.
     */
    private static final String DECODER_SOFTWARE = "set_opt_decoder_type_software";
    private static final String DECODER_HARDWARE = "set_opt_decoder_type_hardware";

    /** The app's session; Kotlin callers read it as a field, Java callers through getInstance(). */
    public static ItvSession instance;

    public static ItvSession getInstance() {
        return instance;
    }

    public static void setInstance(ItvSession session) {
        instance = session;
    }

    /** Supplies the login data and the account choice; SharedLogin implements it. */
    public interface CredentialsProvider {
        Promise<LoginData> promiseLoginData(ItvSession session);

        Promise<UserAccountObject> promiseSelectAccount(LoginData loginData, List<? extends UserAccountObject> accounts);
    }

    /** What a login needs; address is split into host, port and https as the edge manager makes it. */
    public static class LoginData {
        public final String address;
        public final String port;
        public final boolean https;
        public final String username;
        public final String password;
        public final String device;
        public final SessionDataManager.UsernameType type;
        public final boolean subAccountsEnabled;
        public final String fullServerUrl;
        public final UserMigrationType migration;
        public final boolean isLoginWithMacForOtt;
        /**
         * operator is the only mutable field and is not a constructor argument, so every copy
         * (fromJSON, clearSavedLoginData) has to set it separately.
         */
        private String operator;

        public LoginData(String serverAddress, String username, String password, String device, SessionDataManager.UsernameType type,
                         boolean subAccountsEnabled, String fullServerUrl, UserMigrationType migration, boolean isLoginWithMacForOtt) {
            // A null server becomes "" before splitting. The triple yields the https flag, the
            // host and the port, which toJSON and saveLoginData join back together with
            // makeAddress.
            Triple<Boolean, String, String> split = ItvEdgeManager.splitAddress(serverAddress == null ? "" : serverAddress, true);
            this.https = split.first;
            this.address = split.second;
            this.port = split.third;
            // Null strings become "" so callers can compare them without null checks. type and
            // fullServerUrl may stay null, and a null migration becomes NONE.
            this.username = username == null ? "" : username;
            this.password = password == null ? "" : password;
            this.device = device == null ? "" : device;
            this.type = type;
            this.subAccountsEnabled = subAccountsEnabled;
            this.fullServerUrl = fullServerUrl;
            this.migration = migration == null ? UserMigrationType.NONE : migration;
            this.isLoginWithMacForOtt = isLoginWithMacForOtt;
        }

        /** The M11 operator chosen on the login steps. */
        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        JSONObject toJSON() throws JSONException {
            // put with a null value for type leaves the key out, and putOpt skips a null
            // fullServerUrl or operator. For example, a null type is saved without a "type" key,
            // and fromJSON reads it back as "" and then as null.
            return new JSONObject().put("server", ItvEdgeManager.makeAddress(address, port, https)).put("username", username)
                    .put("password", password).put("device", device).put("type", type == null ? null : type.getValue())
                    .put("subAccountsEnabled", subAccountsEnabled).putOpt("fullServerUrl", fullServerUrl)
                    .put("migration", migration.getValue()).put("isLoginWithMacForOtt", isLoginWithMacForOtt).putOpt("operator", operator);
        }

        static LoginData fromJSON(JSONObject json) {
            // Missing keys read as "" for strings and false for booleans. isNull is also true for
            // an absent key, so a missing fullServerUrl or operator comes back as null rather than
            // "".
            String type = json.optString("type");
            LoginData data = new LoginData(json.optString("server"), json.optString("username"), json.optString("password"),
                    json.optString("device"), TextUtils.isEmpty(type) ? null : SessionDataManager.UsernameType.getByValue(type),
                    json.optBoolean("subAccountsEnabled"), json.isNull("fullServerUrl") ? null : json.optString("fullServerUrl"),
                    UserMigrationType.getByValue(json.optString("migration")), json.optBoolean("isLoginWithMacForOtt"));
            data.setOperator(json.isNull("operator") ? null : json.optString("operator"));
            return data;
        }
    }

    private final Context context;
    private final DeviceFollowData.DeviceType deviceType;
    /**
     * features and casIdProvider are package-private because the Kotlin login reads them:
     * createManagers passes the features to the session data, and login passes the CAS id provider
     * to the device data.
     */
    final Collection<ServicePackage.Feature> features;
    private final boolean ignorePPVImpulse;
    final ICasIdProvider casIdProvider;
    private final Bus bus;
    private final SharedPreferences preferences;
    private final ImageCacher imageCacher;
    private final AnalyticsDataManager analytics;
    private final UsersDataManager users;
    private final EasController easController;
    /**
     * The handler is bound to the main looper, so a delayed resync and postOnUIThread work run on
     * the UI thread whichever thread schedules them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single promise, created in the constructor, serves every call to home(). forgetHome and
     * shutdown clear its result rather than replacing it.
     */
    private final Promise<ManagerHolder> home;
    /** The session a resync builds its managers in is not the app's session (see ConfigurationManager). */
    final boolean isResyncSession;

    /**
     * promiseHome reads this only when its producer runs. If it is still null then, home fails
     * with MissingCredentialsProvider.
     */
    private CredentialsProvider credentialsProvider;
    /**
     * A null value means the decoder preference has not been read yet. After the first read or
     * set, this cached value wins over the stored setting.
     */
    private Boolean softwareDecoderEnabled;
    /**
     * When false, an immediate resync is turned into a delayed one (see resync).
     */
    private boolean enableConfigCollection = true;

    // Set by the login (ItvSessionLogin.kt); null while nobody is logged in or the service is absent.
    ItvEdgeManager mEdgeManager;
    SessionDataManager mSessionData;
    UserPreferences mUserPreferences;
    ConfigurationManager mConfigurationsManager;
    ParentalControlManager mParental;
    EpgDataManager mEpg;
    VodCategoriesManager mVodCategoriesManager;
    VodStorefrontManager mVodStorefrontManager;
    MXRecommendationManager mMxRecommendations;
    RecordingsDataManager_v3 mRecordings;
    SearchDataManager mSearchManager;
    PRMManager mPRM;
    Ppv mPpvController;
    AiChatManager mAiChatManager;
    LogglyClient mLogglyClient;
    /**
     * A non-null holder is what lets an immediate resync proceed. promiseAccounts also takes its
     * current login data from it, falling back to the saved login data.
     */
    ManagerHolder mHolder;
    /**
     * This is built lazily by getDownloadManager and released in shutdown.
     */
    private DownloadManager mDownloadManager;

    public ItvSession(Context app, DeviceFollowData.DeviceType deviceType, Collection<ServicePackage.Feature> features,
                      boolean ignorePPVImpulse, ICasIdProvider casIdProvider) {
        // The app session gets a new bus, analytics manager and image cacher, which any resync
        // sessions later share.
        this(app, deviceType, features, ignorePPVImpulse, casIdProvider, new Bus(app, Communicator.DEFAULT_TIMEOUT),
                new AnalyticsDataManager(app, R.raw.edgekeystore, deviceType), new ImageCacher(app), false);
        new AnalyticsManager(analytics, deviceType); // registers itself with the analytics data manager
    }

    /** A session that logs in again with the data of parent, for a resync; it shares parent's bus. */
    ItvSession(ItvSession parent) {
        // Besides the bus, analytics and image cacher, the features and CAS id provider are shared
        // as well. Preferences, users, EAS controller, handler and home promise are created anew
        // for the resync session.
        this(parent.context, parent.deviceType, parent.features, parent.ignorePPVImpulse, parent.casIdProvider, parent.bus,
                parent.analytics, parent.imageCacher, true);
    }

    private ItvSession(Context app, DeviceFollowData.DeviceType deviceType, Collection<ServicePackage.Feature> features, boolean ignorePPVImpulse,
                       ICasIdProvider casIdProvider, Bus bus, AnalyticsDataManager analytics, ImageCacher imageCacher, boolean isResyncSession) {
        this.context = app;
        this.deviceType = deviceType;
        this.features = features;
        this.ignorePPVImpulse = ignorePPVImpulse;
        this.casIdProvider = casIdProvider;
        this.bus = bus;
        this.analytics = analytics;
        this.imageCacher = imageCacher;
        this.isResyncSession = isResyncSession;
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        users = new UsersDataManager(app);
        if (isResyncSession) {
            users.initStoredAccounts(); // keeps what only the device knows of the accounts
        }
        easController = new EasController(app);
        // The home promise is created last, after the final fields are set. promiseResync sets its
        // credentials provider only after this constructor returns, which works because the
        // producer looks the provider up when it runs.
        home = ItvSessionLoginKt.promiseHome(this);
    }

    // ------------------------------------------------------------------ login lifecycle

    /** The same promise until forgotten; it resolves to the managers of the logged-in customer. */
    public Promise<ManagerHolder> home() {
        return home;
    }

    public void forgetHome(Promise.Amnesia amnesia) {
        // shutdown passes Promise.Amnesia.FULL here, and callers choose the level themselves.
        home.forgetResult(amnesia);
    }

    public void setCredentialsProvider(CredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    CredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

    /** Logs in with loginData (unless that login is the current one) and gives back its accounts. */
    public Promise<Pair<LoginData, List<UserAccountObject>>> requestAccounts(LoginData loginData, boolean force) {
        // force is passed down to the login or to the account retrieval. When loginData matches
        // the running login or one of its accounts, the running session is reused instead of
        // logging in again.
        return ItvSessionLoginKt.promiseAccounts(this, loginData, force);
    }

    public Promise<Integer> promiseGuessApiLevel(final String server) {
        // The API-level request runs inside the producer handed to the bus's network promise, and
        // its value is wrapped in an already-resolved promise.
        return makePromise("promiseGuessApiLevel", () -> Promise.forValue(ItvEdgeManager.requestApiLevel(server)));
    }

    public Promise<List<ItvEdgeManager.OAuthProvider>> promiseOAuthProvidersM11(LoginData loginData) {
        return ItvSessionLoginKt.promiseOAuthProviders(this, loginData);
    }

    /** Ends the logged-in session: no managers, no resync, no multiscreen; stored credentials stay. */
    public void shutdown() {
        // A queued delayed resync is cancelled first so it cannot start while the managers are
        // being cleared. The home promise is then cancelled and its result dropped.
        handler.removeCallbacks(resyncRunnable);
        home.cancel();
        home.forgetResult(Promise.Amnesia.FULL);
        // Analytics and StbManager are stopped only for the app session after a login. A resync
        // session shares its analytics with the parent, so stopping them here would end the
        // parent's analytics session.
        if (!isResyncSession && mSessionData != null) {
            analytics.stopSession();
            StbManager.release();
        }
        mSessionData = null;
        mHolder = null;
        mUserPreferences = null;
        mConfigurationsManager = null;
        mParental = null;
        mEpg = null;
        mVodCategoriesManager = null;
        mVodStorefrontManager = null;
        mMxRecommendations = null;
        mRecordings = null;
        mSearchManager = null;
        mPRM = null;
        mPpvController = null;
        mAiChatManager = null;
        mLogglyClient = null;
        // The download manager is released before the reference is dropped. It is the only manager
        // released here rather than just nulled.
        if (mDownloadManager != null) {
            mDownloadManager.release();
        }
        mDownloadManager = null;
    }

    /** As shutdown, and the next login starts with a fresh backoffice client. */
    public void logout() {
        shutdown();
        // shutdown keeps the edge manager, which promiseOAuthProviders reuses. Clearing it here
        // makes the next OAuth lookup build a new SessionDataManager and edge manager.
        mEdgeManager = null;
    }

    public LoginData getSavedLoginData() {
        // The value is decrypted with the users manager's secret. An empty result means nothing
        // was saved and gives null, and JSON that does not parse is logged and also gives null.
        String saved = CryptoUtils.getString(users.getSecret(), preferences, KEY_SAVED_LOGIN_DATA, "");
        try {
            return TextUtils.isEmpty(saved) ? null : LoginData.fromJSON(new JSONObject(saved));
        } catch (JSONException e) {
            ItvLog.w(TAG, "Unreadable saved login data", e);
            return null;
        }
    }

    /** Stored by a successful login, with the server the last one reached. */
    void saveLoginData(LoginData loginData) {
        // All writes go through one editor and are applied together at the end. If the JSON fails,
        // only the login-data key is skipped, and the server and device id are still saved.
        SharedPreferences.Editor editor = preferences.edit();
        try {
            CryptoUtils.putString(users.getSecret(), editor, KEY_SAVED_LOGIN_DATA, loginData.toJSON().toString());
        } catch (JSONException e) {
            ItvLog.w(TAG, "Login data not saved", e);
        }
        String server = ItvEdgeManager.makeAddress(loginData.address, loginData.port, loginData.https);
        // Logins with the MAC-for-OTT flag remember their server under a separate key, so each
        // form keeps its own last server. For example, a MAC login to an https address leaves the
        // plain last-server key untouched.
        editor.putString(loginData.isLoginWithMacForOtt ? KEY_LAST_MAC_FOR_OTT_SERVER : KEY_LAST_SERVER, server);
        String legacyDeviceId = mEdgeManager != null && mEdgeManager.getSessionResult() != null ? mEdgeManager.getSessionResult().getLegacyDeviceId() : null;
        // The legacy device id is written only when non-empty, so an id stored by an earlier login
        // survives a login whose session result has none.
        if (!TextUtils.isEmpty(legacyDeviceId)) {
            editor.putString(KEY_LAST_LEGACY_DEVICE_ID, legacyDeviceId);
        }
        editor.apply();
    }

    /** Without eraseUsernamePwAndServer only the password is forgotten, so the form stays filled. */
    public void clearSavedLoginData(boolean eraseUsernamePwAndServer) {
        LoginData saved = getSavedLoginData();
        // When nothing readable is saved, the key is removed anyway, which also clears data that
        // failed to decrypt or parse.
        if (eraseUsernamePwAndServer || saved == null) {
            preferences.edit().remove(KEY_SAVED_LOGIN_DATA).apply();
        } else {
            // The address is joined again with makeAddress so the constructor can split it back.
            // The copy keeps every field except the password, which becomes "".
            LoginData kept = new LoginData(ItvEdgeManager.makeAddress(saved.address, saved.port, saved.https), saved.username, "", saved.device,
                    saved.type, saved.subAccountsEnabled, saved.fullServerUrl, saved.migration, saved.isLoginWithMacForOtt);
            kept.setOperator(saved.getOperator());
            SharedPreferences.Editor editor = preferences.edit();
            try {
                CryptoUtils.putString(users.getSecret(), editor, KEY_SAVED_LOGIN_DATA, kept.toJSON().toString());
            } catch (JSONException e) {
                // If the reduced copy cannot be serialised, the key is removed rather than left
                // holding the old password.
                editor.remove(KEY_SAVED_LOGIN_DATA);
            }
            editor.apply();
        }
    }

    public void saveLastLoggedCredentials(String username, String password) {
        // The username is stored in plain text and the password encrypted, both in one editor
        // applied once.
        SharedPreferences.Editor editor = preferences.edit().putString(KEY_LAST_USERNAME, username);
        CryptoUtils.putString(users.getSecret(), editor, KEY_LAST_PASSWORD, password);
        editor.apply();
    }

    public String getLastLoggedUsername() {
        return preferences.getString(KEY_LAST_USERNAME, "");
    }

    public String getLastLoggedPassword() {
        return CryptoUtils.getString(users.getSecret(), preferences, KEY_LAST_PASSWORD, "");
    }

    public void clearLastLoggedCredentials() {
        preferences.edit().remove(KEY_LAST_USERNAME).remove(KEY_LAST_PASSWORD).apply();
    }

    public String getLastLoggedServer() {
        return preferences.getString(KEY_LAST_SERVER, "");
    }

    public String getLastServerUrlForLoginWithMacForOtt() {
        return preferences.getString(KEY_LAST_MAC_FOR_OTT_SERVER, "");
    }

    public String getLastLoggedLegacyDeviceId() {
        // Unlike the other getters, this returns null rather than "" when no id was stored.
        return preferences.getString(KEY_LAST_LEGACY_DEVICE_ID, null);
    }

    /** The token of the anonymous (browse) login; empty when the app offers none. */
    public String getAnonymousToken() {
        // The Kotlin isAnonymous check treats a login with an empty username as anonymous only
        // when this resource string is not empty.
        return context.getString(R.string.anonymous_token);
    }

    // ------------------------------------------------------------------ resync

    private final Runnable resyncRunnable = () -> resync(ResyncSessionParameter.Immediate.INSTANCE);

    /**
     * Immediate logs in again now and merges the result into the current managers; Delayed does so
     * after the session_resync_interval_mins setting (none when it is 0); a migrated customer
     * releases the screens for the migration login.
     */
    public void resync(ResyncSessionParameter parameter) {
        // Every call first cancels the queued resync, so at most one delayed resync is ever
        // pending.
        handler.removeCallbacks(resyncRunnable);
        if (parameter instanceof ResyncSessionParameter.CustomerMigrated) {
            ItvFusionApp.migrationRelease();
        } else if (parameter instanceof ResyncSessionParameter.Delayed) {
            // For example, a setting of 30 queues the runnable for TimeUnit.MINUTES.toMillis(30) =
            // 1,800,000 ms. A value of 0 or below queues nothing, which stops the periodic resync
            // until the next Delayed call finds a positive interval.
            long minutes = PreferenceSetting.RESYNC_INTERVAL.getValueAsInt(context);
            if (minutes > 0) {
                handler.postDelayed(resyncRunnable, TimeUnit.MINUTES.toMillis(minutes));
            }
        } else if (mHolder != null && !isResyncSession) {
            if (!enableConfigCollection) {
                resync(ResyncSessionParameter.Delayed.INSTANCE);
                return;
            }
            // The holder is captured now, so the result is merged into the holder that existed
            // when the resync started, even if mHolder changes meanwhile.
            final ManagerHolder holder = mHolder;
            ItvSessionLoginKt.promiseResync(this, holder).subscribe(new Promise.Callback<ManagerHolder>() {
                @Override
                public void onFinish(java.util.concurrent.Future<ManagerHolder> what) {
                    try {
                        // what.get() rethrows a failed resync login. Such failures end up in the
                        // catch block below and never reach the merge.
                        holder.resync(what.get());
                        // After the merge, StbManager's resync and EAS listeners are pointed back
                        // at this session and its controller, the ones createManagers registered
                        // for the app session.
                        if (StbManager.isInstantiated()) {
                            StbManager.getInstance().setOnResyncCommandReceivedListener(ItvSession.this);
                            StbManager.getInstance().setOnEASCommandReceivedListener(easController);
                        }
                    } catch (Exception e) {
                        // unwrap yields the underlying failure. Migration, a changed service
                        // package or navigation, and an unauthorized login each release the
                        // screens and return without queuing another resync.
                        Exception cause = Promise.unwrap(e);
                        if (cause instanceof com.vallenex.android.throwables.MigrationException) {
                            ItvFusionApp.migrationRelease();
                            return;
                        } else if (cause instanceof ServicePackage.ChangeException || cause instanceof ConfigurationManager.NavigationChangeException) {
                            // The customer's services or navigation changed: the screens start over.
                            ItvFusionApp.emergencyRelease();
                            return;
                        } else if (cause instanceof com.vallenex.android.throwables.EdgeCommException
                                && ((com.vallenex.android.throwables.EdgeCommException) cause).getResponseCode() == com.vallenex.android.throwables.EdgeCommError.UNAUTHORIZED) {
                            // The login again was refused: the session is over, back to login.
                            ItvFusionApp.emergencyRelease();
                            return;
                        }
                        // Any other failure, such as a network error, keeps the current managers
                        // and falls through to the next periodic resync.
                        ItvLog.w(TAG, "Resync failed, keeping the current managers", cause);
                    }
                    // Both a successful merge and a non-fatal failure reach this line and queue
                    // the next delayed resync.
                    resync(ResyncSessionParameter.Delayed.INSTANCE);
                }
            });
        }
    }

    /** Multiscreen resync commands: caches are handled by StbManager, a migration or anything else resyncs. */
    @Override
    public void onResyncCommandReceived(StbManager.ResyncCommand resyncCommand) {
        // Bookmark, recording, schedule and PPV commands do nothing here. A migration command
        // whose data does not parse is ignored, and every other command type resyncs immediately.
        switch (resyncCommand.getType()) {
            case BOOKMARKS:
            case RECORDINGS:
            case RECORDING_SCHEDULES:
            case PPV:
                break;
            case CUSTOMER_MIGRATED_M11:
                MigrationData migrationData = MigrationData.Companion.parse(resyncCommand.getResyncData());
                if (migrationData != null) {
                    resync(new ResyncSessionParameter.CustomerMigrated(migrationData));
                }
                break;
            default:
                resync(ResyncSessionParameter.Immediate.INSTANCE);
        }
    }

    /** While false (a navigation update is being applied) the periodic resync waits. */
    public void setEnableConfigCollection(boolean enable) {
        enableConfigCollection = enable;
    }

    // ------------------------------------------------------------------ managers

    public Context getContext() {
        return context;
    }

    public Bus getBus() {
        return bus;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public ImageCacher getImageManager() {
        return imageCacher;
    }

    public AnalyticsDataManager getAnalytics() {
        return analytics;
    }

    public UsersDataManager getUsers() {
        return users;
    }

    public EasController getEasController() {
        return easController;
    }

    public ItvEdgeManager getEdgeManager() {
        return mEdgeManager;
    }

    public SessionDataManager getSessionData() {
        return mSessionData;
    }

    /** The download preferences of the logged-in customer. */
    public UserPreferences getUserPreferences() {
        return mUserPreferences;
    }

    public ConfigurationManager getConfigurationsManager() {
        return mConfigurationsManager;
    }

    public ParentalControlManager getParental() {
        return mParental;
    }

    public EpgDataManager getEpg() {
        return mEpg;
    }

    public VodCategoriesManager getVodCategoriesManager() {
        return mVodCategoriesManager;
    }

    public VodStorefrontManager getVodStorefrontManager() {
        return mVodStorefrontManager;
    }

    public MXRecommendationManager getMxRecommendations() {
        return mMxRecommendations;
    }

    public RecordingsDataManager_v3 getRecordings_v3() {
        return mRecordings;
    }

    public SearchDataManager getSearchManager() {
        return mSearchManager;
    }

    public PRMManager getPRM() {
        return mPRM;
    }

    public Ppv getPpvController() {
        return mPpvController;
    }

    public AiChatManager getAiChatManager() {
        return mAiChatManager;
    }

    /** The Loggly client of the logged-in session (null before a login); its senders check the customer's remote error logging. */
    public LogglyClient getLogglyClient() {
        return mLogglyClient;
    }

    /**
     * A manager with the plain get (details by uri, class by contentType), for types no single
     * manager owns; not the search manager, which hands such types back here.
     */
    public AbsDataManager getAnyManager() {
        return mConfigurationsManager;
    }

    /**
     * Built on first use (from the UI thread) with the app's player as downloader, storing under the
     * customer id, as DownloadSettingsUtil measures it.
     */
    public DownloadManager getDownloadManager() {
        // A null result means downloads are not configured, there is no login, the customer has no
        // playback, or the PRM manager is missing. Once isDownloadsEnabled holds, mSessionData is
        // non-null for the customer id.
        if (mDownloadManager == null && isDownloadsEnabled() && mPRM != null) {
            // A new player instance is created here only to obtain its content downloader for the
            // download manager.
            MinervaPlayerImpl player = new MinervaPlayerImpl(context);
            mDownloadManager = new DownloadManager(context, null, mSessionData.getCustomerId(), player.getPlayerContentDownloader(),
                    mSessionData, mPRM, mVodCategoriesManager, new SimpleAnalyticsEventListener(), ItvFusionApp.getInstance().getPlayerType());
        }
        return mDownloadManager;
    }

    /** Drops cached catalogue responses, e.g. after an account's settings changed. */
    public void purgeCachedResponses() {
        // The array is rebuilt from the current fields on each call. Managers that were never
        // created are null and are skipped.
        for (AbsDataManager manager : new AbsDataManager[]{mConfigurationsManager, mEpg, mVodCategoriesManager, mVodStorefrontManager,
                mMxRecommendations, mRecordings, mSearchManager, mAiChatManager}) {
            if (manager != null) {
                manager.invalidateCache();
            }
        }
    }

    /** An account's parental settings changed: the parental state is rebuilt from the account. */
    public void onParentalControlOnChanged() {
        if (mParental != null && mSessionData != null) {
            // A new manager is built from the current session data and passed to the existing
            // one's resync, so code holding mParental keeps the same object.
            mParental.resync(new ParentalControlManager(context, this, mSessionData, isAdultChannelsAllowed()));
        }
    }

    public boolean isRestricted(ParentallyRestrictedUnit restricted) {
        // With no parental manager, as before a login or after shutdown, nothing counts as
        // restricted.
        return mParental != null && !mParental.getPermissions(restricted).isAllowed();
    }

    public boolean syncAccountsPin() {
        return context.getResources().getBoolean(R.bool.sync_accounts_pin);
    }

    // ------------------------------------------------------------------ work helpers

    public <T> Promise<T> makePromise(String tag, Callable<Promise<T>> producer) {
        // The tag is attached after the bus's network promise is created, so every promise made
        // here carries the caller's name.
        Promise<T> promise = bus.network.makePromise(producer);
        promise.setTag(tag);
        return promise;
    }

    public void postOnUIThread(Runnable runnable) {
        handler.post(runnable);
    }

    public void postOnUIThread(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    // ------------------------------------------------------------------ device and feature switches

    public DeviceFollowData.DeviceType getDeviceType() {
        return deviceType;
    }

    /** "MOBILE", "stationary" or "STB", as the service package names its device variants. */
    public String getServiceDeviceType() {
        // Only the stationary and STB follow types are kept as they are. For example, a tablet's
        // follow type, being neither, maps to MOBILE.
        String type = deviceType.getFollowArgType();
        return DeviceFollowData.STATIONARY.equals(type) || DeviceFollowData.STB.equals(type) ? type : DeviceFollowData.MOBILE;
    }

    public boolean isMobileDevice() {
        return DeviceFollowData.MOBILE.equals(getServiceDeviceType());
    }

    public boolean isIgnorePPVImpulse() {
        return ignorePPVImpulse;
    }

    public boolean isAdultChannelsAllowed() {
        return context.getResources().getBoolean(R.bool.allow_adult_channels);
    }

    public boolean isHeroStripeSupported() {
        // Every device type except PHONE supports the hero stripe.
        return deviceType != DeviceFollowData.DeviceType.PHONE;
    }

    /** A user choice of decoder is offered on mobile devices. */
    public boolean isDecoderPreferenceEnabled() {
        return isMobileDevice();
    }

    public boolean isSoftwareDecoderEnabled() {
        if (softwareDecoderEnabled == null) {
            // The stored setting is read once and then cached. A stored value other than the
            // software one, including the default, counts as the hardware decoder.
            softwareDecoderEnabled = DECODER_SOFTWARE.equals(PreferenceSetting.PLAYER_DECODER_TYPE.getValueWithDefaults(context));
        }
        return softwareDecoderEnabled;
    }

    public void setSoftwareDecoderEnabled(boolean enabled, boolean persist) {
        // With persist false, only the cached value changes. The switch then lasts for this
        // session object while the stored setting stays as it was.
        softwareDecoderEnabled = enabled;
        if (persist) {
            PreferenceSetting.PLAYER_DECODER_TYPE.setValue(context, enabled ? DECODER_SOFTWARE : DECODER_HARDWARE);
        }
    }

    /** A player error on an unsupported codec may switch to the software decoder, once. */
    public boolean canChangePlayerDecoder() {
        // For example, a mobile device on the hardware decoder gives true. Once the decoder is set
        // to software, it gives false, so the switch can happen only once.
        return isDecoderPreferenceEnabled() && !isSoftwareDecoderEnabled();
    }

    public boolean isDownloadsFeatureConfigured() {
        return context.getResources().getBoolean(R.bool.enable_downloads);
    }

    public boolean isDownloadsEnabled() {
        // The resource flag alone is not enough: a login whose customer has playback is also
        // required.
        return isDownloadsFeatureConfigured() && mSessionData != null && mSessionData.hasPlayback();
    }

    /** Downloads play without a network, so the login may start offline. */
    public boolean isOfflineModeSupported() {
        return isDownloadsFeatureConfigured();
    }

    public boolean isWatchListEnabled() {
        // Each step guards the next, and an anonymous login or a missing customer result gives
        // false.
        return mSessionData != null && !mSessionData.isAnonymousLogin() && mSessionData.getCustomerResult() != null
                && mSessionData.getCustomerResult().isFavoritesEnabled();
    }

    /** An enabled watch list keeps its stripe even while empty. */
    public boolean getShowEmptyWatchListStripe() {
        return isWatchListEnabled();
    }

    public boolean isSmartHighlightEnabled() {
        // The switch is on until the user turns it off.
        return preferences.getBoolean(KEY_SMART_HIGHLIGHT_ENABLED, true);
    }

    public void toggleSmartHighlight(boolean enabled) {
        preferences.edit().putBoolean(KEY_SMART_HIGHLIGHT_ENABLED, enabled).apply();
    }

    /** Highlights that start before this time are not shown; -1 while disabled. */
    public long getSmartHighlightEnabledTimestamp() {
        // With no timestamp stored, this returns 0L.
        return preferences.getLong(KEY_SMART_HIGHLIGHT_TIMESTAMP, 0L);
    }

    public void setSmartHighlightEnabledTimestamp(long timestamp) {
        preferences.edit().putLong(KEY_SMART_HIGHLIGHT_TIMESTAMP, timestamp).apply();
    }

    public void cleanSmartHighlightsPreferences() {
        // Both keys are removed, so the switch reads as enabled again and the timestamp as 0.
        preferences.edit().remove(KEY_SMART_HIGHLIGHT_ENABLED).remove(KEY_SMART_HIGHLIGHT_TIMESTAMP).apply();
    }
}
