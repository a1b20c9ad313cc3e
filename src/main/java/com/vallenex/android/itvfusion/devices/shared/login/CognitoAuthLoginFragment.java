/*
 * Runs a Cognito sign-in through OAuthActivity and passes the result on. The login URL is read
 * from resources in onCreate and launched from onCreateView through a result launcher registered
 * while the fragment is constructed. A successful result that carries credentials goes through
 * handOver, which stores three flags and the credential values in the session preferences and then
 * calls logout on the hosting SharedMain. A failure with a message shows a dialog that offers a
 * retry, while a failure without one, or a dialog dismissed without retrying, navigates back.
 */
package com.vallenex.android.itvfusion.devices.shared.login;

import android.app.Activity;
import android.content.Context;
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
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.vallenex.android.ItvSession;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.SharedMain;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.fragments.SharedFragment;
import com.vallenex.android.login.CognitoCredentials;
import com.vallenex.android.utils.ItvLog;

public class CognitoAuthLoginFragment extends SharedFragment<Object> {

    public static final String TAG = "CognitoAuthLoginFragment";

    private SharedPreferences.Editor editor;
    private CognitoCredentials credentials;
    private String mCognitoUrl;
    /**
     * Bound to the main looper, so goBack runs as a later main-thread message rather than inside
     * the result callback.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the URL is set by the time openCustomTab needs it.
        mCognitoUrl = getResources().getString(R.string.login_cognito_url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cognito_auth, container, false);

        // The flow is launched each time the view is created, not only on the first creation.
        openCustomTab(mCognitoUrl);

        // updateCredentials passes this editor to handOver, so it must be assigned before a result
        // comes back.
        editor = ItvSession.getInstance().getPreferences().edit();
        ((SharedMain)requireActivity()).backArrowVisibility(View.GONE);


        return view;
    }

    /**
     * Keeps the credentials and hands them to the hosting activity, which is cast to SharedMain.
     */
    public void updateCredentials(CognitoCredentials credentials) {
        this.credentials = credentials;
        handOver(editor, credentials, (SharedMain) getActivity());
    }

    /** The hand-over of updateCredentials, also for CognitoAuthFragment when it signs in over the main screen. */
    static void handOver(SharedPreferences.Editor editor, CognitoCredentials credentials, SharedMain activity) {
        // Sets three flags, then copies the edge end point, token and provider id out of the
        // credentials.
        editor.putBoolean("skip_anonymous", true);
        editor.putBoolean("cognito_auto_login", true);
        editor.putBoolean("back_anon_login", false);
        editor.putString("edge_end_point", credentials.getMnEdgeEndPoint());
        editor.putString("mn_token", credentials.getMnToken());
        editor.putString("mn_provider_id", credentials.getMnProviderId());

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the values are already visible when logout runs.
        editor.apply();

        // Runs only after the values are stored.
        activity.logout();
    }


    /**
     * Set by the retry button before the dialog dismisses itself, so the dismiss listener can tell
     * a retry from any other dismissal.
     */
    boolean willRetry;

    public void onError(String msg) {
        // Reset for each new error so that a retry from an earlier dialog does not suppress
        // goBack.
        willRetry = false;

        new AlertDialog.Builder(getContext()).setMessage(msg)
                .setPositiveButton(R.string.generic_btn_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        willRetry = true;
                        openCustomTab(mCognitoUrl);
                    }
                })
                .setOnDismissListener(dialog -> {
                    // A back key press or outside tap closes the dialog without retrying and
                    // leaves the screen.
                    if (!willRetry) goBack();
                })
                .show();
    }

    private ActivityResultLauncher<Intent> startForResult;

    {
        // Registered in an instance initializer, so it runs during construction, before the
        // fragment is created, as registerForActivityResult requires.
        startForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            ItvLog.d(TAG, "ActivityResultCallback(), result=" + result);
            ItvLog.d(TAG, "ActivityResultCallback(), result.resultCode=" + result.getResultCode());
            CognitoCredentials credentials = null;
            String msg = null;

            Intent data = result.getData();
            if (data != null) {
                credentials = data.getParcelableExtra("credentials");
                msg = data.getStringExtra("message");
            }

            // Both checks must pass: RESULT_OK without a credentials extra falls into the failure
            // branch.
            if (result.getResultCode() == Activity.RESULT_OK && credentials != null) {
                updateCredentials(credentials);
            } else {
                // A non-empty message keeps the user here with a retry dialog, while a null or
                // empty message goes straight back.
                if (!TextUtils.isEmpty(msg)) {
                    onError(msg);
                    return;
                }
                if (getActivity() != null) handler.post(this::goBack);
            }
        });
    }

    /**
     * Does nothing when the fragment is not attached and has no context.
     */
    private void openCustomTab(String connectWorkflowUrl) {
        Context context = getContext();
        if (context != null) {
            startForResult.launch(OAuthActivity.Companion.getStartIntent(context, connectWorkflowUrl));
        }
    }

    private void goBack() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Dispatches back the same way a back key press does, so any enabled back callback
            // handles it first.
            activity.getOnBackPressedDispatcher().onBackPressed();
        }
    }

    /**
     * No title or content view is supplied; the layout comes from onCreateView instead.
     */
    @Override
    protected View getTitleView(final ViewGroup parent) {
        return null;
    }

    @Override
    protected View getContentView(final ViewGroup parent) {
        return null;
    }

    @Override
    public ItvFragmentType getType() {
        return null;
    }

    @Override
    public boolean isRootFragment() {
        return false;
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }
}
