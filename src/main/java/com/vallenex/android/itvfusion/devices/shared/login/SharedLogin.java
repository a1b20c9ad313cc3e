/*
 * Runs the sign-in screen and acts as the session's credentials provider, so the session gets
 * login data and an account choice from this activity through two lazily created promises.
 * getBOLoginFragment picks which sign-in fragment fills the flipper, and fragments call back into
 * edgeLogin, which shows progress, subscribes loginCallback to the session's home promise and then
 * resolves the login promise. When home arrives, the callback saves the account and starts the
 * phone or tablet main activity; when it fails, the error is mapped to a message and routed
 * through onLoginFailed to a dialog or a redisplayed fragment. Flags that steer fragment choice,
 * such as skip_anonymous and back_anon_login, live in the session preferences so they outlast this
 * activity.
 */
package com.vallenex.android.itvfusion.devices.shared.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.PatternsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vallenex.android.ConnectionListener;
import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.ItvSession;
import com.vallenex.android.LoginListener;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.backoffice.UsersDataManager;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.AppStates;
import com.vallenex.android.itvfusion.devices.shared.OneSignalNotificationHandler;
import com.vallenex.android.itvfusion.devices.shared.RotationPropertyChangeListener;
import com.vallenex.android.itvfusion.devices.shared.login.chooser.AnonymousErrorFragment;
import com.vallenex.android.itvfusion.devices.shared.login.chooser.ChooserAuthFragment;
import com.vallenex.android.itvfusion.devices.shared.login.chooser.CommonLoginCallbacks;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.itvfusion.devices.shared.utils.BrandedProgressDialog;
import com.vallenex.android.itvfusion.devices.tablets.MainActivity;
import com.vallenex.android.pushnotifications.PushNotifications;
import com.vallenex.android.pushnotifications.PushNotificationsOnBackgroundPolicy;
import com.vallenex.android.throwables.EdgeCommError;
import com.vallenex.android.throwables.EdgeCommException;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.LoginUtils;
import com.vallenex.android.utils.SharedUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.Promise;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The activity is registered as credentials provider in onCreate and unregistered in onDestroy, so
 * the session reaches it only while it exists.
 */
public class SharedLogin extends AppCompatActivity implements ConnectionListener, RotationPropertyChangeListener, ItvSession.CredentialsProvider, CommonLoginCallbacks {

    private static final String                          TAG                              = "SharedLogin";
    private static final String                          PHONE_LOGIN                      = "com.vallenex.android.itvfusion.devices.phones.Login";
    private static final String                          TABLET_LOGIN                     = "com.vallenex.android.itvfusion.devices.tablets.Login";
    /**
     * Flipper widths passed to LoginUtils.expandFlipper on tablets: 412 for regular sign-in
     * frames, 640 for the wider welcome layout.
     */
    private static final int                             FLIPPER_WIDTH_WELCOME            = 640;
    private static final int                             FLIPPER_WIDTH_DEFAULT            = 412;
    /**
     * Intent extra key; onLogout removes it so a later sign-in does not reuse it.
     */
    public static final  String                          LOGIN_PROFILE_TOKEN              = "LOGIN_PROFILE_TOKEN";
    public static final  String                          NOT_POP_FROM_BACK_STACK          = "NOT_POP_FROM_BACK_STACK";
    /**
     * Preference key in the session preferences; when true, startAnonymousLogin returns false and
     * the anonymous fragment is skipped. onPause and every successful login reset it to false.
     */
    public static final  String                          SKIP_ANONYMOUS                   = "skip_anonymous";

    protected static Handler                       mHandler = new Handler(Looper.getMainLooper());
    protected        List<UserAccountObject>       accounts;

    public ItvSession session;

    private LoginListener                          mLoginListener;
    private Context                                mThemedContext                   = this;
    private boolean                                isAnonymousLogin                 = false;
    /**
     * Snapshot of SKIP_ANONYMOUS taken each time getBOLoginFragment runs; onLoginFailed reads it
     * to decide whether a failure came from an automatic anonymous attempt.
     */
    private boolean                                skipAnonymousLogin;
    private boolean                                saveEachPassword;
    private Bitmap                                 loginLogo;
    private String loginRestrictedUpdateUrl;
    /**
     * Resolved either by a chooser pick or by logAnonymousAccount; clearCredentials forgets its
     * result so the next login waits for a new choice.
     */
    private Promise<UserAccountObject>             mSelectAccountPromise;
    private AlertDialog                            alertNoInternetConnection;
    private FrameLayout    loginFlipper;
    private View           loginRoot;
    private ProgressDialog progressDialog;
    private ItvSession.LoginData loginData;
    private String anonymousToken;
    /**
     * Editor over session.getPreferences(), created once in onCreate and reused for SKIP_ANONYMOUS
     * writes; each write is followed by apply.
     */
    private SharedPreferences.Editor editor;
    private Drawable welcomeBackground;
    private GradientDrawable gradientBackground;
    private boolean backAnonLogin = false;
    protected boolean isTablet;
    boolean isTabletAutoLoginEnabled;
    /**
     * Copied from the launching intent and forwarded unchanged to the main activity in
     * startMainActivity.
     */
    private Boolean displayEntitlementChangesToast;
    /**
     * Zero disables the custom error dialog style, see needCustomErrorDialog.
     */
    private int errorDialogTitleColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears app-wide state and push subscriptions first, since arriving here means any
        // previous signed-in session is over.
        ItvFusionApp.cleanup();
        PushNotifications.unsubscribe();

        Resources res = getResources();

        isTabletAutoLoginEnabled = res.getBoolean(R.bool.auto_login_tablet);

        // The stored credentials are wiped only when the "CVA_CLEAR_CREDENTIALS" preference reads
        // "YES" and the screen was not opened for an account switch; clearCredentials(true) also
        // forgets the EULA acceptance.
        if (!getIntent().getBooleanExtra("SWITCHING_ACCOUNTS", false)
                && getLoginPreferences().contains("CVA_CLEAR_CREDENTIALS")
                && getLoginPreferences().getString("CVA_CLEAR_CREDENTIALS", "NO").equals("YES")) {
            accounts = null;
            if(session == null) session = ItvSession.getInstance();
            session.forgetHome(Promise.Amnesia.FULL);
            clearCredentials(true);
        }

        // When true, LoginUtils stores the password of each account rather than only the last one;
        // the flag is passed to every LoginUtils call that reads or writes saved logins.
        saveEachPassword = res.getBoolean(R.bool.save_each_password);
        session = ItvSession.getInstance();
        isTablet = res.getBoolean(R.bool.tablet);
        LayoutUtils.initialize(this, res.getDisplayMetrics(), isTablet, null);
        session.setCredentialsProvider(this);

        // Created before waitHome below so that a home arrival or error can dismiss it.
        progressDialog = BrandedProgressDialog.newInstance(getThemedContext());
        progressDialog.setMessage(getText(R.string.login_lbl_logging_in_app_start));
        progressDialog.setCancelable(false);
        anonymousToken = session.getAnonymousToken();
        editor = session.getPreferences().edit();

        // When the preferences say a login is already in progress, loginCallback is subscribed at
        // once so the result of that pending home is handled here.
        if (LoginUtils.getLoggedIn(getLoginPreferences())) {
            waitHome();
        }

        ActionBar settingsActionBar = getSupportActionBar();
        if (settingsActionBar != null) {
            settingsActionBar.hide();
        }
        setContentView(R.layout.login);
        setupCutouts();

        loginFlipper = findViewById(R.id.login_flipper);
        loginRoot = findViewById(R.id.login_root);
        welcomeBackground = ResourcesCompat.getDrawable(res, R.drawable.welcome_page_background, null);
        gradientBackground = UIUtils.createVerticalGradient(this, R.color.black, "custom_background_solid_color", "login_gradient_top", "login_gradient_middle", "login_gradient_bottom");
        boolean supportSubaccounts = res.getBoolean(R.bool.support_subaccounts);
        // Stored accounts are loaded before the fragment is chosen, because getBOLoginFragment
        // shows the chooser whenever this list is non-empty.
        session.getUsers().initStoredAccounts();

        if (supportSubaccounts && session.getUsers().areAccountsAvailable()) {
            accounts = session.getUsers().getAccounts();
        }

        restorePreferences();

        if (loginLogo != null) {
            ImageView imView = findViewById(R.id.login_itv_logo);
            imView.setImageBitmap(loginLogo);
        }

        // The fragment is chosen after the logo and accounts are ready; showMainLoginDialog posts
        // the work, so it runs after the layout is attached.
        showMainLoginDialog();

        int messageId = getIntent().getIntExtra("MESSAGE_ID", 0);

        // A non-zero MESSAGE_ID from the caller is shown as an error dialog that does not
        // redisplay the sign-in fragment when closed.
        if (messageId != 0) {

            showError(messageId, false);
        }

        initAlertDialogNoInternetConnection();
        displayEntitlementChangesToast = getIntent().getBooleanExtra("entitlementChanges.displayToast", false);

        errorDialogTitleColor = res.getColor(R.color.error_dialog_title_color);
    }

    private void setupCutouts() {
        // Short-edges cutout mode exists from Android P on, so older devices keep the default
        // layout around a notch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(layoutParams);

        }
    }

    @Override
    protected void onStart() {
        AppUtils.setOrientation(getContentResolver(), SharedLogin.this);
        super.onStart();
    }

    private void initAlertDialogNoInternetConnection() {
        alertNoInternetConnection = new AlertDialog.Builder(getThemedContext())
                .setTitle(R.string.login_lbl_connectivity_problem)
                .setMessage(R.string.login_msg_er_connectivity_problem)
                .setPositiveButton(R.string.generic_btn_ok, null)
                .create();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Progress is shown again on return only while home is still loading and no account pick
        // is pending; while the chooser waits for the user, the dialog stays hidden.
        if (session.home().isRunning() && getSelectAccountPromise().isFinished()) {
            progressDialog.show();
        }
        // Called for its side effect: when offline, onConnectionChanged(false) shows the
        // connectivity alert and disables the listener.
        isConnectedToInternet();
    }

    @Override
    protected void onStop() {
        progressDialog.dismiss();
        super.onStop();
    }

    private boolean isConnectedToInternet() {
        if (!SharedUtils.isConnectedOrConnectingToInternet(this)) {
            onConnectionChanged(false);
            return false;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Any skip of the anonymous login lasts only until the screen is paused; the next display
        // tries anonymous login again if a token exists.
        editor.putBoolean(SKIP_ANONYMOUS, false);
        editor.apply();
        
        ((ItvFusionApp) getApplication()).releaseWakeLock();
    }

    private void displayFragment(Fragment fragment) {
        displayFragment(fragment, false);
    }

    /**
     * A null fragment is ignored; otherwise the flipper content is replaced, optionally on the
     * back stack under the fragment's class name so it can be popped by that name.
     */
    private void displayFragment(Fragment fragment, boolean addToBackStack) {
        if (fragment != null) {
            ItvLog.d(TAG, "displayFragment, %s, addToBackStack: %s", fragment.getClass().getSimpleName(), Boolean.valueOf(addToBackStack));
            FragmentTransaction fragmentTransaction = getTransaction(fragment, addToBackStack);
            fragmentTransaction.commit();
        }
    }

    private FragmentTransaction getTransaction(Fragment fragment, boolean addToBackStack) {
        ItvLog.d(TAG, "getTransaction: " + fragment.getClass().getSimpleName());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.login_flipper, fragment);

        if (addToBackStack) {
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
        }
        return fragmentTransaction;
    }

    /**
     * Picks the sign-in fragment from stored state, in this order: stored accounts give the
     * chooser; otherwise an anonymous token not being skipped gives AnonymousLogin; otherwise the
     * welcome state, then the "cognito_auto_login" preference, then the configured username type
     * decide. For example, with no stored accounts, a non-empty anonymous token and SKIP_ANONYMOUS
     * false, the result is AnonymousLogin with auto_login set to false. Every branch returns a
     * fragment carrying the bundle built from readStoredPrefs.
     */
    protected Fragment getBOLoginFragment() {
        ItvLog.d(TAG, "getBOLoginFragment");
        skipAnonymousLogin = session.getPreferences().getBoolean(SKIP_ANONYMOUS, false);
        // Refreshed from the preferences because a failed login or a back press may have changed
        // it since the last call.
        backAnonLogin = getBackAnonLogin();
        Bundle bundle = readStoredPrefs();
        bundle.putString("try_login_username", getIntent().getStringExtra("try_login_username"));
        // the profile picked over the main screen (SharedMain.edgeLogin) signs in without a second pick
        if (getIntent().hasExtra("try_login_username")) bundle.putBoolean("auto_login", true);
        Resources res = getResources();
        SessionDataManager.UsernameType usernameType = SessionDataManager.UsernameType.getByValue(res.getString(R.string.default_username_type));

        Fragment fragment;
        if (session.getUsers().getAccounts() != null && session.getUsers().getAccounts().size() > 0) {
            expandFlipper(true);

            fragment = new ChooserAuthFragment();
            // Tells the chooser not to pop itself from the back stack.
            bundle.putBoolean(NOT_POP_FROM_BACK_STACK, true);
            // With an anonymous session and stored accounts, the first stored account is signed in
            // at once instead of waiting for a pick, and auto login in the chooser is switched
            // off.
            if (session.getSessionData() != null && session.getSessionData().isAnonymousLogin()) {
                bundle.putBoolean("auto_login", false);
                logAnonymousAccount(session.getUsers().getAccounts().get(0));
            }
        }
        else {
            expandFlipper(false);

            if (startAnonymousLogin()) {
                isAnonymousLogin = true;
                bundle.putBoolean("auto_login", false);
                fragment = new AnonymousLogin();
            }
            else if (AppStates.isWelcomeState()) {

                // The welcome state is consumed here, so the welcome page appears once until
                // onLogout sets it again.
                AppStates.setWelcomeState(false);
                setBackAnonLogin(false);
                fragment = new WelcomeLoginFragment();
            }
            else if (session.getPreferences().getBoolean("cognito_auto_login", false)) {
                fragment = new CognitoAuthFragment(); // signs in with what the sign-in over the main screen handed over
            }
            else if (usernameType == SessionDataManager.UsernameType.COGNITO) {
                {
                    // After a failed login the user returns to the username/password form rather
                    // than the Cognito flow.
                    if (backAnonLogin) {
                        fragment = new UserPassAuthFragment();
                    }
                    else {
                        fragment = new CognitoAuthFragment();
                    }
                }
            } else {
                fragment = new UserPassAuthFragment();
            }
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds login data from the saved server address, port and https flag plus this account's id
     * and an empty string, starts the login with it and resolves the account choice with the same
     * account, so the session needs no chooser pick.
     */
    public void logAnonymousAccount(UserAccountObject userAccountObject) {
        edgeLogin(LoginUtils.generateLoginData(ItvEdgeManager.makeAddress(session.getSavedLoginData().address,
                session.getSavedLoginData().port, session.getSavedLoginData().https), userAccountObject.getAccountId(),
                "", this, getResources().getBoolean(R.bool.support_subaccounts)));
        getSelectAccountPromise().resolve(Promise.forValue(userAccountObject));
    }

    /**
     * Resizes the login flipper frame on tablets.
     */
    protected void expandFlipper(final boolean wide) {
        // Only tablets resize the frame; posting defers the resize until the flipper has been laid
        // out.
        if (loginFlipper != null && isTablet) {
            loginFlipper.post(() -> LoginUtils.expandFlipper(wide, getApplicationContext(), loginFlipper, FLIPPER_WIDTH_DEFAULT, R.id.login_device_id, R.id.login_itv_logo));
        }
    }

    public void adjustFlipper(final boolean wide) {
        if (loginFlipper != null && isTablet) {
            LoginUtils.expandFlipper(false, getApplicationContext(), loginFlipper, FLIPPER_WIDTH_WELCOME, R.id.login_device_id, R.id.login_itv_logo);
        }
    }

    /**
     * WELCOME and GRADIENT use drawables prepared in onCreate; any other value removes the
     * background.
     */
    public void setLoginBackground(LoginUtils.LoginBackground selectedBackground) {
        if (selectedBackground == LoginUtils.LoginBackground.WELCOME) {
            loginRoot.setBackground(welcomeBackground);
        }
        else if (selectedBackground == LoginUtils.LoginBackground.GRADIENT) {
            loginRoot.setBackground(gradientBackground);
        }
        else {
            loginRoot.setBackground(null);
        }
    }

    public void showMainLoginDialog() {
        // Posted to the flipper so fragment work runs on the UI thread after layout, also when
        // called from dialog listeners or onLogout.
        loginFlipper.post(() -> {
            Fragment currentFragment = getCurrentFragment();
            // Popping the current username/password form first avoids stacking a second copy of it
            // when it is chosen again.
            if (currentFragment instanceof UserPassAuthFragment) {
                //authentication fragment is already displayed
                getSupportFragmentManager().popBackStackImmediate(UserPassAuthFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            Fragment fragment = getBOLoginFragment();
            if (!(fragment instanceof WelcomeLoginFragment) && !(fragment instanceof UserPassAuthFragment)) {
                setLoginBackground(LoginUtils.LoginBackground.NONE);
            }
            // Only username/password and Cognito fragments go on the back stack, and only when the
            // app has a welcome page, so back returns to the welcome page.
            displayFragment(fragment, AppUtils.haveWelcomePage(this) && ((fragment instanceof UserPassAuthFragment) || (fragment instanceof CognitoAuthFragment)));

        });
    }

    /**
     * Phones and tablets keep separate preference files, named by getLoginClassName.
     */
    protected SharedPreferences getLoginPreferences() {
        return getSharedPreferences(getLoginClassName(), MODE_PRIVATE);
    }

    private void startOneSignal() {
        // Initialized once per process; later logins only refresh the email and subscription.
        if (!PushNotifications.isInitialized()) {
            PushNotifications.init(getApplicationContext(), PushNotificationsOnBackgroundPolicy.SHOW, new OneSignalNotificationHandler());
        }

        // The username is passed as email only when it matches the email pattern.
        if (loginData != null && PatternsCompat.EMAIL_ADDRESS.matcher(loginData.username).matches()) {
            ItvLog.d(TAG, "onArrival() called with: username = [" + loginData.username + "]");
            PushNotifications.setEmail(loginData.username);
        }

        LoginUtils.subscribeForPushNotifications();
    }

    void startMainActivity() {
        ItvLog.i(TAG, "Login successful");
        if (mLoginListener != null)
            mLoginListener.setEnabled(false);

        // OneSignal starts when the session reports the service or when the login is not
        // anonymous; only an anonymous login without the service skips it. Session data must be
        // present here, otherwise requireNonNull throws.
        boolean needOneSignalService = Objects.requireNonNull(session.getSessionData()).hasOneSignalService();
        if (needOneSignalService) {
            startOneSignal();
        } else if (!session.getSessionData().isAnonymousLogin()) {
            startOneSignal();
        }

        // The tablet or phone main activity is chosen by the same tablet flag read from resources
        // in onCreate.
        Class<?> loginCls = isTablet ? MainActivity.class : com.vallenex.android.itvfusion.devices.phones.MainActivity.class;
        Intent intent = new Intent(this, loginCls);
        // replaces any earlier main screen, as SharedMain.startLogin clears the task
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Intent loginIntent = getIntent();

        // Media and deep-link data from the intent that opened this screen are forwarded so the
        // main screen can open them after sign-in.
        if (loginIntent.hasExtra("media")) {
            intent.putExtra("media", loginIntent.getBundleExtra("media"));
        }

        intent.putExtra("entitlementChanges.displayToast", displayEntitlementChangesToast);
        if (loginIntent.getData() != null) {
            // passing deeplink intent
            intent.setData(loginIntent.getData());
        }
        startActivity(intent);
        finish();
    }

    /**
     * Clears credentials but keeps the EULA acceptance, then shows the sign-in fragment for the
     * new state.
     */
    private void invalidateLoginPreferences() {
        clearCredentials(false);
        showMainLoginDialog();
    }

    /**
     * Drops cached accounts, clears the saved login through LoginUtils, logs the session out and
     * forgets any chosen account, so the next sign-in starts from nothing.
     */
    public void clearCredentials(boolean forgetEulaAcceptance) {
        accounts = null;
        LoginUtils.clearLogin(session, forgetEulaAcceptance, getLoginPreferences());

        session.logout();
        getSelectAccountPromise().forgetResult(Promise.Amnesia.FULL);
    }

    /**
     * Loads the operator logo named in the default preferences from the external cache dir.
     * Decoding with inDensity 160 and the device's densityDpi scales the image, e.g. a 100 px wide
     * file becomes 200 px on a 320 dpi screen. A missing or unreadable file only logs a warning
     * and leaves loginLogo null, so the layout's own logo stays.
     */
    private void restorePreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String logoFileName = sharedPreferences.getString("LOGIN_LOGO_FILE", null);

        if (logoFileName != null) {
            ItvLog.i(TAG, "operator logo found in files: " + logoFileName);

            File file = new File(getExternalCacheDir(), logoFileName);
            try (InputStream fis = new FileInputStream(file)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
                options.inTargetDensity = getResources().getDisplayMetrics().densityDpi;
                options.inScaled = true;
                loginLogo = BitmapFactory.decodeStream(fis, null, options);
                ItvLog.d(TAG, "Login screen logo found");
            } catch (IOException e) {
                ItvLog.w(TAG, e.toString());
            }
        } else {
            ItvLog.i(TAG, "operator logo not found in files");
        }
    }

    public Bundle readStoredPrefs() {
        Bundle ret = LoginUtils.readStoredPrefs(this, getLoginPreferences(), session, accounts, saveEachPassword);

        Intent loginIntent = getIntent();
        // The tablet chooser auto-login flag is one-shot: the intent value, or the resource
        // default, is used once, then false is written back so later redisplays, such as after
        // logout, do not auto-login again.
        ret.putBoolean("auto_login_chooser_tablet", loginIntent.getBooleanExtra("auto_login_chooser_tablet", isTabletAutoLoginEnabled));
        loginIntent.putExtra("auto_login_chooser_tablet", false);
        setIntent(loginIntent);

        return ret;
    }

    /**
     * Records the account that just signed in as the last user, and copies the current account
     * list so later fragment choices see it.
     */
    protected void saveLogin(UserAccountObject primaryAccount, ItvSession.LoginData loginData) {
        UsersDataManager usersDataManager = session.getUsers();
        LoginUtils.updateLastLoggedUser(getLoginPreferences(), usersDataManager, primaryAccount, loginData, saveEachPassword);
        if (usersDataManager.areAccountsAvailable()) {
            accounts = new ArrayList<>(usersDataManager.getAccounts());
        }
    }

    /**
     * Builds the error dialog for a message id; some ids add a title, an external link and a
     * positive button. For example, login_msg_er_max_devices_reached gets a manage-devices button
     * that opens its resource URL plus Cancel, while login_msg_er_login_failed gets the
     * wrong-credentials title and only a Dismiss button. The force-update link comes from
     * loginRestrictedUpdateUrl, set in loginCallback.onError. When showMainLoginDialogOnClose is
     * true, closing the dialog shows the sign-in fragment again.
     */
    private void showError(int msgId, final boolean showMainLoginDialogOnClose) {
        String message;
        String url = null;
        int positiveButtonTextId = 0;
        int titleId = 0;

        switch (msgId) {
            case R.string.login_msg_er_force_update:
                titleId = R.string.login_msg_nt_update_required_title;
                positiveButtonTextId = R.string.login_btn_update_required;
                url = loginRestrictedUpdateUrl;
                break;
            case R.string.login_msg_er_login_failed:
                titleId = R.string.login_msg_er_wrong_credentials;
                break;
            case R.string.login_msg_nt_max_devices_reached:
                url = getString(R.string.url_manage_devices_login);
                positiveButtonTextId = R.string.login_msg_manage_devices_btn;
                break;
            case R.string.login_msg_er_account_not_subscribed:
                url = getString(R.string.external_account_not_subscribed_for_minerva_url);
                positiveButtonTextId = R.string.error_sign_up_button;
                break;
        }

        final String externalURL = url;
        AlertDialog alertDialog;

        boolean needCustomErrorDialog = needCustomErrorDialog(msgId);

        if (needCustomErrorDialog) {
            alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomErrorDialog)).create();
        }
        else {
            alertDialog = new AlertDialog.Builder(getThemedContext()).create();
        }

        if (titleId != 0) {
            if (needCustomErrorDialog) {
                String title = getResources().getString(titleId);
                alertDialog.setTitle(UIUtils.getColorizedText(title, errorDialogTitleColor));
            }
            else {
                alertDialog.setTitle(titleId);
            }
        }
        else {
            alertDialog.setTitle(null);
        }

        message = getString(msgId);
        alertDialog.setMessage(message);

        // The link button is offered only when both a button label and a non-empty URL exist; a
        // force-update error with no URL received falls back to a single Dismiss button.
        if (positiveButtonTextId != 0 && !TextUtils.isEmpty(externalURL)) {

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(positiveButtonTextId), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    AppUtils.goToExternalUrl(SharedLogin.this, externalURL, getThemedContext());
                }
            });

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.generic_btn_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                    if (showMainLoginDialogOnClose) {
                        showMainLoginDialog();
                    }
                }
            });
        } else {
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.generic_btn_dismiss), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                    if (showMainLoginDialogOnClose) {
                        showMainLoginDialog();
                    }
                }
            });
        }

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (showMainLoginDialogOnClose) {
                    showMainLoginDialog();
                }
            }
        });

        alertDialog.show();

        // The custom dialog theme needs a white negative button; getButton returns it only after
        // show, so the color is set afterwards.
        if (needCustomErrorDialog) {
            Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * The custom style applies only to failed-credential errors, and only when a non-zero title
     * color was configured.
     */
    private boolean needCustomErrorDialog(int msgId) {
        return errorDialogTitleColor != 0 && (msgId == R.string.login_msg_er_login_failed);
    }

    /**
     * Handles a mapped login error. Errors that EdgeCommError marks as needing it clear
     * credentials with EULA, and an email-login-required error clears credentials without EULA and
     * redisplays. If the chooser was showing and credentials were cleared, the sign-in fragment is
     * simply redisplayed; a failed automatic anonymous attempt clears the saved login data and
     * shows the anonymous error fragment; anything else shows the error dialog.
     */
    protected void onLoginFailed(int messageID) {
        final boolean needsClearCredentials = EdgeCommError.isErrorRequiringClearCredentials(messageID);
        Fragment currentFragment = getCurrentFragment();
        if (needsClearCredentials) {
            clearCredentials(true);
        }

        if (messageID == R.string.email_login_required) {
            invalidateLoginPreferences();
        }

        if (currentFragment instanceof ChooserAuthFragment && needsClearCredentials) {
            showMainLoginDialog();
        } else {
            if (isAnonymousLogin && !skipAnonymousLogin) {
                session.clearLastLoggedCredentials();
                session.clearSavedLoginData(true);
                isAnonymousLogin = false;
                showAnonymousErrorFragment();
            }
            else {
                showError(messageID, needsClearCredentials);
            }
        }
    }

    private void showAnonymousErrorFragment() {
        // Resets the back flag so a back press from the error fragment uses the default handling.
        setBackAnonLogin(false);
        AnonymousErrorFragment anonymousErrorFragment = AnonymousErrorFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.login_flipper, anonymousErrorFragment).commit();
    }

    @Override
    public void edgeLogin(ItvSession.LoginData loginData) {
        this.loginData = loginData;

        if (!isConnectedToInternet() && !session.isOfflineModeSupported()) {
            return;
        }

        if (mLoginListener != null) {
            mLoginListener.setEnabled(false);
        }

        progressDialog.show();
        session.forgetHome(Promise.Amnesia.FULL);
        waitHome();
        getLoginPromise().resolve(Promise.forValue(loginData));
    }

    /**
     * The target URL is taken from the view's tag; views without a String tag do nothing.
     */
    public void goToUrl(View v) {
        Object tag = v.getTag();
        if (tag instanceof String) {
            AppUtils.goToExternalUrl(this, (String) tag, getThemedContext());
        }
    }

    public void helpOption(View v) {
        Resources res = getResources();

        TextView title = new TextView(this);
        title.setText(R.string.information);
        title.setPadding(10, 10, 10, 10);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setGravity(Gravity.CENTER);
        int primaryColor = ResourcesCompat.getColor(res, R.color.primary, null);
        title.setTextColor(primaryColor);

        TextView msg = new TextView(this);
        msg.setText(R.string.text_help_linkout);
        msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        msg.setGravity(Gravity.CENTER);
        msg.setPadding(10, 10, 10, 10);
        msg.setTextIsSelectable(true);

        AlertDialog alert = new AlertDialog.Builder(this)
                .setCustomTitle(title)
                .setView(msg)
                .setPositiveButton(R.string.generic_btn_ok, null)
                .create();

        alert.show();
        // The text is a custom view, so the standard message view may be absent; hence the null
        // check.
        TextView tv = alert.findViewById(android.R.id.message);
        if (tv != null) {
            tv.setGravity(Gravity.CENTER);
        }
    }

    public void clearCredentials(View v) {
        AlertDialog alert = new AlertDialog.Builder(getThemedContext()).create();
        alert.setTitle(null);
        alert.setMessage(null);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "getString()", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                invalidateLoginPreferences();
            }
        });
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, (CharSequence) getString(R.string.generic_btn_cancel), (DialogInterface.OnClickListener) null);
        alert.show();
    }

    @Override
    public void onLogout() {
        ItvLog.d(TAG, "onLogout");
        accounts = null;
        if (mSelectAccountPromise != null && mSelectAccountPromise.isRunning()) {
            mSelectAccountPromise.cancel();
        }

        if (getIntent().hasExtra(LOGIN_PROFILE_TOKEN)) {
            getIntent().removeExtra(LOGIN_PROFILE_TOKEN);
        }

        if (session == null) {
            session = ItvSession.getInstance();
        }

        AppUtils.setAnonymousPreferencesOnLogout(session);
        if (AppUtils.haveWelcomePage(this)) {
            AppStates.setWelcomeState(true);
        }

        session.forgetHome(Promise.Amnesia.FULL);
        clearCredentials(true);

        showMainLoginDialog();
    }

    @Override
    public void onUserSelfDeleted() {

    }

    @Override
    public void setLoginListener(LoginListener loginListener) {
        // The listener's class is logged, so a null listener throws here.
        mLoginListener = loginListener;
        ItvLog.d(TAG, "login listener set " + loginListener.getClass().getName());
    }

    @Override
    public void removeLoginListener(LoginListener loginListener) {
        // Removal happens only when the same instance is registered, so a stale fragment cannot
        // remove the listener of its successor.
        if (mLoginListener == loginListener) {
            mLoginListener = null;
            ItvLog.d(TAG, "login listener removed " + loginListener.getClass().getName());
        }
        else {
            ItvLog.d(TAG, "login listener remove skipped for " + loginListener.getClass().getName());
        }
    }

    /**
     * Depends on LayoutUtils.isTablet, which reflects LayoutUtils.initialize from onCreate.
     */
    public static String getLoginClassName() {
        return LayoutUtils.isTablet() ? TABLET_LOGIN : PHONE_LOGIN;
    }

    private Context getThemedContext() {
        return mThemedContext;
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // Ignored without a listener or when the session supports offline mode; otherwise the
        // listener is enabled when online, and when offline it is disabled and the alert is shown
        // unless already visible.
        if (mLoginListener != null && !session.isOfflineModeSupported()) {
            if (connected) {
                mLoginListener.setEnabled(true);
            } else {
                if (alertNoInternetConnection != null && !alertNoInternetConnection.isShowing()) {
                    alertNoInternetConnection.show();
                }
                mLoginListener.setEnabled(false);
            }
        }
    }

    @Override
    public void onSystemRotationPropertyChanged() {
        AppUtils.setOrientation(getContentResolver(), SharedLogin.this);
    }

    @Override
    public Promise<ItvSession.LoginData> promiseLoginData(ItvSession session) {
        return getLoginPromise();
    }

    @Override
    public Promise<UserAccountObject> promiseSelectAccount(ItvSession.LoginData loginData, List<? extends UserAccountObject> accounts) {
        notifyListener((List<UserAccountObject>) accounts);
        if (!getSelectAccountPromise().isFinished()) {
            progressDialog.dismiss();
        }
        return getSelectAccountPromise();
    }

    private Promise<ItvSession.LoginData> mLoginPromise;

    /**
     * Created on first use and reused; waitHome and notifyListener forget its result so it can be
     * resolved again for the next attempt.
     */
    private Promise<ItvSession.LoginData> getLoginPromise() {
        if (mLoginPromise == null) {
            mLoginPromise = Promise.forLater();
            mLoginPromise.setTag("SharedLogin.mLoginPromise");
        }
        return mLoginPromise;
    }

    @Override
    public Promise<UserAccountObject> getSelectAccountPromise() {
        if (mSelectAccountPromise == null) {
            mSelectAccountPromise = Promise.forLater();
            mSelectAccountPromise.setTag("SharedLogin.mSelectAccountPromise");
        }
        return mSelectAccountPromise;
    }

    /**
     * Subscribed to the session's home promise through waitHome and runs its callbacks on the UI
     * thread.
     */
    Promise.Callback<ManagerHolder> loginCallback = new Promise.UICallback<ManagerHolder>(this) {

        @Override
        protected void onArrival(ManagerHolder holder) {
            notifyListener(holder.users.getAccounts());

            editor.putBoolean(SKIP_ANONYMOUS, false);
            editor.apply();
            
            SessionDataManager sessionData = holder.sessionData;
            // Saves the account and device id of this login and drops outdated login data before
            // leaving the screen.
            UserAccountObject primaryAccount = session.getUsers().getCurrentAccount(sessionData.getAccountId());

            // Save the account that has just logged in
            saveLogin(primaryAccount, holder.loginData);
            LoginUtils.updateLoginPreferences(getLoginPreferences(), holder.loginData, sessionData.getDeviceId());

            if (LoginUtils.hasOldLoginData(getLoginPreferences(), session)) {
                LoginUtils.clearOldLoginData(getLoginPreferences(), session);
            }

            // A session with services but no features is treated as a failed login with a 404
            // error, so the user sees the error instead of an empty main screen.
            if (!sessionData.hasAnyFeature() && sessionData.hasAnyService()) {
                onError(new EdgeCommException(404));
            }
            else {
                startMainActivity();
            }
        }

        @Override
        protected void onError(Exception e) {
            // After a failure, a back press or the next fragment choice returns to the
            // username/password form instead of the default path.
            setBackAnonLogin(true);

            ItvLog.d(TAG, "Login failed", e);
            notifyListener(null);
            progressDialog.dismiss();
            int messageID = EdgeCommError.getMessageForError(e);

            // For deprovisioned or inactive device errors, the device id from the error is stored
            // and shown on screen when it is non-empty; for forced updates, the update URL from
            // the error is kept for showError.
            if (R.string.login_msg_er_deprovisioned_device == messageID || R.string.login_msg_er_inactive_device == messageID) {
                String deviceId = EdgeCommError.getAdditionalInfo(e);
                if (deviceId!= null && !deviceId.equals("")) {
                    SharedPreferences preferences = getSharedPreferences(SharedLogin.getLoginClassName(), MODE_PRIVATE);
                    preferences.edit().putString("DEVICE_ID", deviceId).apply();
                    AppUtils.setDeviceId(SharedLogin.this, findViewById(R.id.login_device_id));
                }

            } else if(R.string.login_msg_er_force_update == messageID) {
                loginRestrictedUpdateUrl = EdgeCommError.getAdditionalInfo(e);
            }

            onLoginFailed(messageID);
            LoginUtils.setLoggedIn(getLoginPreferences(), false);
        }
    };

    /**
     * Unsubscribing first keeps loginCallback registered only once however many times login is
     * retried.
     */
    private void waitHome() {
        getLoginPromise().forgetResult(Promise.Amnesia.FULL);
        session.home().unsubscribe(loginCallback);
        session.home().subscribe(loginCallback);
    }

    private void notifyListener(List<UserAccountObject> accounts) {
        if (mLoginListener != null) {
            // With a non-empty list the login promise is reset, so a further edgeLogin can resolve
            // it, and the listener gets the accounts; in every case a registered listener is
            // re-enabled.
            if (accounts != null && accounts.size() > 0) {
                getLoginPromise().forgetResult(Promise.Amnesia.FULL);
                mLoginListener.onLoginResult(accounts);
            }
            mLoginListener.setEnabled(true);
        }
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.login_flipper);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching as provider before cancelling home keeps the session from asking this
        // destroyed activity for credentials.
        session.setCredentialsProvider(null);
        session.home().cancel();
    }

    /**
     * Reads the saved login bundle anew and returns its "server_url" entry.
     */
    public String getPredefinedServer() {
        Bundle bundle = LoginUtils.readStoredPrefs(this, getLoginPreferences(), session, accounts, saveEachPassword);
        return bundle.getString("server_url");
    }

    /**
     * Anonymous login needs a non-empty stored anonymous token and no skip request.
     */
    public boolean startAnonymousLogin() {
        return !TextUtils.isEmpty(anonymousToken) && !skipAnonymousLogin;
    }

    @Override
    public void onBackPressed() {
        // When a failed login set the back flag, back resets the skip and back flags and
        // redisplays the sign-in fragment instead of leaving the screen.
        backAnonLogin = getBackAnonLogin();
        if (backAnonLogin) {
            editor.putBoolean(SKIP_ANONYMOUS, false);
            setBackAnonLogin(false);
            editor.apply();
            showMainLoginDialog();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Stored in the session preferences through its own editor, so the flag outlives this activity
     * and is read by getBOLoginFragment and onBackPressed.
     */
    public void setBackAnonLogin(boolean backAnon) {
        SharedPreferences.Editor editor = session.getPreferences().edit();
        editor.putBoolean("back_anon_login", backAnon);
        editor.apply();
    }

    public boolean getBackAnonLogin() {
        SharedPreferences preferences = session.getPreferences();
        return preferences.getBoolean("back_anon_login", false);
    }

    /**
     * The skip holds only until onPause or a successful login resets it.
     */
    public void setSkipAnonymous(boolean skip) {
        editor.putBoolean(SKIP_ANONYMOUS, skip).apply();
    }
    
}
