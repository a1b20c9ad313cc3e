/*
 * Logs in through a Cognito web sign-in opened in OAuthActivity or, on an auto-login start, from
 * edge values stored in preferences. onCreateView chooses the path. A one-shot cognito_auto_login
 * flag (ignored over SharedMain) triggers login at once, with no view. Otherwise the sign-in page
 * opens and its result arrives in startForResult. Successful credentials pass through
 * updateCredentials into login, which either hands them over to the main screen or builds
 * LoginData for the SharedLogin host's edgeLogin. Errors show a retry dialog, and a cancellation
 * presses back on the host.
 */
package com.vallenex.android.itvfusion.devices.shared.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.vallenex.android.ItvSession;
import com.vallenex.android.UserMigrationType;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.SharedMain;
import com.vallenex.android.login.CognitoCredentials;
import com.vallenex.android.utils.ItvLog;

import java.util.List;

public class CognitoAuthFragment extends AuthFragment {

    private static final String TAG = "CognitoAuthFragment";
    private static final String ARG_COGNITO_URL = "cognito_url";

    /**
     * This main-looper handler posts goBack, so the back navigation runs only after the current
     * callback has returned.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private String mCognitoUrl;
    private CognitoCredentials credentials;
    private boolean autoLogin;
    private SharedPreferences.Editor editor;
    /**
     * Set by the retry button, so that the dialog's dismiss listener, which also runs after that
     * click, does not go back as well.
     */
    boolean willRetry;

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created.
     */
    private ActivityResultLauncher<Intent> startForResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                ItvLog.d(TAG, "ActivityResultCallback(), result=" + result);
                ItvLog.d(TAG, "ActivityResultCallback(), result.resultCode=" + result.getResultCode());
                CognitoCredentials credentials = null;
                String message = null;
                if (result.getData() != null) {
                    credentials = result.getData().getParcelableExtra("credentials");
                    message = result.getData().getStringExtra("message");
                }

                // Success needs both RESULT_OK and credentials; for example, RESULT_OK with no
                // data falls through to the message check.
                if (result.getResultCode() == Activity.RESULT_OK && credentials != null) {
                    updateCredentials(credentials);
                } else if (!TextUtils.isEmpty(message)) {
                    onError(message);
                } else if (getActivity() != null) {
                    handler.post(this::goBack);
                }
            });

    public static CognitoAuthFragment newInstance(String cognitoUrl) {
        Bundle args = new Bundle();
        args.putString(ARG_COGNITO_URL, cognitoUrl);
        CognitoAuthFragment fragment = new CognitoAuthFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The resource URL is the default; a non-empty cognito_url argument from newInstance
        // replaces it.
        mCognitoUrl = getResources().getString(R.string.login_cognito_url);
        if (getArguments() != null) {
            String cognitoUrl = getArguments().getString(ARG_COGNITO_URL);
            if (!TextUtils.isEmpty(cognitoUrl)) {
                mCognitoUrl = cognitoUrl;
            }
        }
        ItvLog.d(TAG, "onCreate, CognitoUrl=" + mCognitoUrl);
    }

    @Override
    protected void login() {
        // Over SharedMain no LoginData is built here; handOver receives the current credentials
        // instead.
        if (getActivity() instanceof SharedMain) {
            // Over the main screen (browsing): handed to the login screen as CognitoAuthLoginFragment does.
            CognitoAuthLoginFragment.handOver(ItvSession.getInstance().getPreferences().edit(), credentials, (SharedMain) getActivity());
            return;
        }
        final ItvSession.LoginData loginData = getLoginData();
        ((SharedLogin) getActivity()).edgeLogin(loginData);

        // A child fragment removes itself once the login has been started.
        if (isChildFragment()) {
            handler.post(this::goBack);
        }
    }

    @Override
    public void onLoginResult(List<UserAccountObject> accountObjects) {
        if (accountObjects == null || accountObjects.size() <= 0) {
            return;
        }

        ((SharedLogin) getActivity()).showMainLoginDialog();

    }

    @Override
    public ItvSession.LoginData getLoginData() {
        Bundle bundle = null;
        FragmentActivity activity = getActivity();
        if (activity instanceof SharedLogin) {
            // Stored preferences from a SharedLogin host take precedence, with the arguments as
            // the fallback. One of the two must be present, because device_name and
            // full_server_url are read from it.
            bundle = ((SharedLogin) getActivity()).readStoredPrefs();
        }
        if (bundle == null) {
            bundle = getArguments();
        }

        String edgeEndPoint = "";
        String mnToken = "";
        String mnProviderId = "";
        // The auto-login values are read once and then removed, so a later call gets empty strings
        // unless they are stored again.
        if (autoLogin) {
            edgeEndPoint = ItvSession.getInstance().getPreferences().getString("edge_end_point", "");
            mnToken = ItvSession.getInstance().getPreferences().getString("mn_token", "");
            mnProviderId = ItvSession.getInstance().getPreferences().getString("mn_provider_id", "");
            ItvSession.getInstance().getPreferences().edit()
                    .remove("edge_end_point")
                    .remove("mn_token")
                    .remove("mn_provider_id")
                    .apply();
        } else {
            // On this path, credentials must already have been set by updateCredentials. Since
            // shouldAutoLogin is always false, that is the only route into login besides auto
            // login.
            edgeEndPoint = credentials.getMnEdgeEndPoint();
            mnToken = credentials.getMnToken();
            mnProviderId = credentials.getMnProviderId();
        }
        return new ItvSession.LoginData
                (edgeEndPoint, mnToken, mnProviderId, bundle.getString("device_name"),
                        SessionDataManager.UsernameType.COGNITO, subAccountsEnabled, bundle.getString("full_server_url"), UserMigrationType.NONE, false);
    }

    @Override
    protected boolean shouldAutoLogin(Bundle arguments) {
        // Always false, so AuthFragment.onStart never starts a login and the flow begins in
        // onCreateView instead.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cognito_auth, container, false);

        editor = ItvSession.getInstance().getPreferences().edit();
        // Over SharedMain, the stored flag is neither read nor cleared.
        autoLogin = !(getActivity() instanceof SharedMain)
                && ItvSession.getInstance().getPreferences().getBoolean("cognito_auto_login", false);

        if (autoLogin) {
            // The flag is cleared before logging in, so a recreated view opens the sign-in page
            // rather than repeating the auto login.
            editor.putBoolean("cognito_auto_login", false);
            editor.apply();
            login();
            return null;
        } else {
            openCustomTab(mCognitoUrl);
        }

        return root;
    }

    public void updateCredentials(CognitoCredentials credentials) {
        this.credentials = credentials;
        login();
    }

    public void onError(String message) {
        // Reset for each error, so that a retry chosen in an earlier dialog does not suppress
        // going back.
        willRetry = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message)
                .setPositiveButton(R.string.generic_btn_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        willRetry = true;
                        openCustomTab(mCognitoUrl);
                    }
                })
                .setOnDismissListener(dialog -> {
                    if (!willRetry) {
                        goBack();
                    }
                })
                .show();
    }

    private void openCustomTab(String url) {
        ItvLog.d(TAG, "openCustomTab, url=" + url);
        // A detached fragment has no context, so in that case the sign-in page silently does not
        // open.
        if (getContext() != null) {
            final Intent intent = OAuthActivity.Companion.getStartIntent(getContext(), url);
            startForResult.launch(intent);
        }
    }

    private void goBack() {
        FragmentActivity host = getActivity();
        if (host != null) {
            host.getOnBackPressedDispatcher().onBackPressed();
        }
    }
}
