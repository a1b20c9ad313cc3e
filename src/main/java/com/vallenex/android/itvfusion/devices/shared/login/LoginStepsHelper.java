/*
 * Drives a stepwise login inside a host fragment by swapping step fragments into step_container on
 * the host's child back stack, or by falling back to the default login form. The host calls the
 * constructor, setData, onAttach, onCreateView and onViewCreated in that order, and onViewCreated
 * picks the first step from the username type and any predefined server and operator. A server
 * address entered in a step is probed for its API level. Level 8 or above leads to the operator
 * step, while lower levels show the default form. An operator name leads to a provider request: no
 * providers shows an error, one opens CognitoAuthFragment directly, and several open a provider
 * list. A shared loading flag blocks step input while a request runs, and the back callback is
 * enabled only when there is a step to return to.
 */
package com.vallenex.android.itvfusion.devices.shared.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.vallenex.android.ItvSession;
import com.vallenex.android.ItvSession.LoginData;
import com.vallenex.android.UserMigrationType;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.ItvEdgeManager.OAuthProvider;
import com.vallenex.android.backoffice.session.SessionDataManager.UsernameType;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.login.steps.StepCallbacks;
import com.vallenex.android.itvfusion.devices.shared.login.steps.StepOperatorFragment;
import com.vallenex.android.itvfusion.devices.shared.login.steps.StepProvidersFragment;
import com.vallenex.android.itvfusion.devices.shared.login.steps.StepServerFragment;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;

import java.net.UnknownHostException;
import java.util.List;

public class LoginStepsHelper implements StepCallbacks {
    private static final String TAG = "LoginBackofficeHelper";

    private Fragment hostFragment;

    /**
     * True while the default form is shown after a step chose a pre-level-8 server, so back
     * returns to the steps.
     */
    private boolean canGoBackToSteps;

    private View rootView;
    private ViewGroup spacingContainer, loginContainer;
    private ViewGroup stepContainer, inputsContainer;
    private TextView deviceIdTv;
    private View loginBtn;

    private View loadingSpinner;
    /**
     * True from the start of loadData until the promise completes, and step callbacks ignore input
     * while it is set.
     */
    private boolean loading;

    @Nullable
    private View serverInput;

    private EditText serverEdit;

    private String initialDeviceName;
    private UsernameType type;
    private boolean subAccountsEnabled;
    private String predefinedServer;
    private String predefinedM11Operator;
    /**
     * The server used for the operator step, set by setData or by the server step.
     */
    private String enteredServerValue;

    /**
     * Returns from the default form to the steps first. Otherwise it pops only while more than one
     * step is stacked, so with one entry the first step stays. updateBackEnabledStatus keeps the
     * enabled state equal to these two conditions, so the callback never swallows a back press it
     * would ignore.
     */
    private OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            FragmentManager fm = hostFragment.getChildFragmentManager();
            ItvLog.d(TAG, "handleOnBackPressed()");

            int entryCount = fm.getBackStackEntryCount();
            if (canGoBackToSteps) {
                // Cleared before recomputing, so with a single stacked step the callback turns off
                // and the next back press leaves the screen.
                canGoBackToSteps = false;
                updateBackEnabledStatus();

                toggleDefaultLoginVisible(false);
                toggleStepsVisible(true);
            } else if (entryCount > 1) {
                fm.popBackStack();
            }
        }
    };

    public LoginStepsHelper(Fragment hostFragment) {
        this.hostFragment = hostFragment;
        // Starts disabled, and every change to the child back stack recomputes whether it should
        // be enabled.
        backCallback.setEnabled(false);
        hostFragment.getChildFragmentManager().addOnBackStackChangedListener(this::updateBackEnabledStatus);
    }

    /**
     * setData leaves type null only when it is called with a null type, so a null type counts as
     * no data.
     */
    public boolean hasDataSet() {
        return type != null;
    }

    public void setData(String initialDeviceName, UsernameType type, boolean subAccountsEnabled, String predefinedServer, String predefinedM11Operator, String enteredServerValue) {
        this.initialDeviceName = initialDeviceName;
        this.type = type;
        this.subAccountsEnabled = subAccountsEnabled;
        this.predefinedServer = predefinedServer;
        this.predefinedM11Operator = predefinedM11Operator;
        this.enteredServerValue = enteredServerValue;

        // A predefined server wins over an entered value; for example, a predefined "a" and an
        // entered "b" leave "a".
        if (!TextUtils.isEmpty(predefinedServer)) {
            this.enteredServerValue = predefinedServer;
        }
    }

    /**
     * Binds the views only. onViewCreated and the step callbacks use these fields, so this must
     * run first.
     */
    public void onCreateView(View rootView) {
        this.rootView = rootView;

        spacingContainer = rootView.findViewById(R.id.login_username_options);
        loginContainer = rootView.findViewById(R.id.login_container);

        loadingSpinner = rootView.findViewById(R.id.loading_spinner);

        serverInput = rootView.findViewById(R.id.server);
        serverEdit = rootView.findViewById(R.id.login_server);

        stepContainer = rootView.findViewById(R.id.step_container);
        inputsContainer = rootView.findViewById(R.id.inputs_container);
        loginBtn = rootView.findViewById(R.id.login_button);
        deviceIdTv = rootView.findViewById(R.id.login_device_id);
    }

    /**
     * The loading state is reset before the callback runs, so the callback can start another load
     * straight away.
     */
    private <T> void loadData(Promise<T> promise, Promise.UICallback<T> callback) {
        loadingSpinner.setVisibility(View.VISIBLE);
        loading = true;
        promise.subscribe((future) -> {
            loadingSpinner.setVisibility(View.GONE);
            loading = false;
            callback.onFinish(future);
        });
    }

    /**
     * Steps appear only for an UNDEFINED username type. That type also needs no predefined server,
     * or one guessed at level 8 or above; for example, a predefined server guessed at level 4
     * keeps the default form.
     */
    private boolean shouldShowSteps(UsernameType type, String predefinedServer) {
        return type == UsernameType.UNDEFINED && (
                TextUtils.isEmpty(predefinedServer)
                        || ItvEdgeManager.guessApiLevelByUrl(predefinedServer, predefinedServer) >= 8);
    }

    /**
     * With no predefined server, the server step opens prefilled with the entered value. With a
     * level-8 server, it opens the operator step, or fetches providers directly when an operator
     * is also predefined. A lower level adds nothing, a case shouldShowSteps already keeps out.
     */
    private void chooseStepFragment(String enteredServerAddress, String predefinedServerAddress, String predefinedM11Operator) {
        if (TextUtils.isEmpty(predefinedServerAddress)) {
            addChildFragment(StepServerFragment.Companion.newInstance(enteredServerAddress));
        } else if (ItvEdgeManager.guessApiLevelByUrl(predefinedServerAddress, predefinedServerAddress) >= 8){
            if (TextUtils.isEmpty(predefinedM11Operator)) {
                addChildFragment(StepOperatorFragment.Companion.newInstance(null));
            } else {
                getOAuthProvidersM11(predefinedServerAddress, predefinedM11Operator, true);
            }
        }
    }

    /**
     * Each step adds one back-stack entry, so the first step makes the count 1 and the back
     * callback pops only above that.
     */
    private void addChildFragment(Fragment fragment) {
        hostFragment.getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.step_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void getOAuthProvidersM11(String serverAddress, String operatorName, final boolean exitOnError) {
        LoginData loginData = new LoginData(serverAddress, "", null, initialDeviceName, this.type, subAccountsEnabled, null, UserMigrationType.NONE, false);
        // The operator is set on the login data after construction, and the provider request is
        // made for that server and operator.
        loginData.setOperator(operatorName);
        Promise<List<OAuthProvider>> promise = ItvSession.getInstance().promiseOAuthProvidersM11(loginData);
        loadData(
                promise,
                new Promise.UICallback<List<OAuthProvider>>(hostFragment.requireActivity()) {
                    @Override
                    protected void onArrival(List<OAuthProvider> providers) {
                        // A null list is handled the same as an empty one.
                        int providersSize = providers != null ? providers.size() : 0;
                        ItvLog.d(TAG, "getOAuthProvidersM11(), onArrival, providersSize=" + providersSize);

                        if (providersSize == 0) {
                            LoginStepsHelper.this.showError(R.string.login_msg_oauth_not_configured, (dialog) -> {
                                // exitOnError is true only when the operator was predefined, so
                                // there is no earlier step to fall back to and closing the dialog
                                // leaves the screen.
                                if (exitOnError) {
                                    hostFragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                                }
                            });
                        } else if (providersSize == 1) {
                            // A single provider skips the list and opens its login page directly.
                            OAuthProvider provider = providers.get(0);

                            String loginPageUrl = provider.getLoginPageUrl();

                            LoginStepsHelper.this.selectProvider(loginPageUrl);
                        } else {
                            LoginStepsHelper.this.addChildFragment(StepProvidersFragment.Companion.newInstance(StepProvidersFragment.Companion.toProviderInfoList(providers)));
                        }
                    }

                    @Override
                    protected void onError(Exception error) {
                        error.printStackTrace();
                        // With exitOnError false, the user stays on the operator step and can
                        // submit again.
                        LoginStepsHelper.this.showError(R.string.generic_msg_er_server_error, (dialog) -> {
                            if (exitOnError) {
                                hostFragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                            }
                        });
                    }
                }
        );
    }

    private void selectProvider(String loginPageUrl) {
        ItvLog.d(TAG, "selectProvider(), loginPageUrl=" + loginPageUrl);
        // Pushed on the step back stack, so back can return to the previous step.
        addChildFragment(CognitoAuthFragment.newInstance(loginPageUrl));
    }

    /**
     * The listener runs on any dismissal, including the dismiss button, and may be null.
     */
    protected void showError(int errStrRes, DialogInterface.OnDismissListener listener) {
        new AlertDialog.Builder(hostFragment.requireActivity())
                .setTitle(R.string.information)
                .setMessage(errStrRes)
                .setPositiveButton(R.string.generic_btn_dismiss, null)
                .setOnDismissListener(listener)
                .show();
    }

    private void guessApiLevel(String serverAddress) {
        ItvSession session = ItvSession.getInstance();

        Promise<Integer> promise = session.promiseGuessApiLevel(serverAddress);

        loadData(promise, new Promise.UICallback<Integer>(hostFragment.requireActivity()) {
            @Override
            protected void onArrival(Integer serverApiLevel) {
                LoginStepsHelper.this.onApiLevelDecided(serverApiLevel);
            }

            @Override
            protected void onError(Exception error) {
                // An unknown host keeps the user on the server step with an error. Any other
                // failure is handled the same as a level-4 server.
                if (error instanceof UnknownHostException) {
                    LoginStepsHelper.this.showError(R.string.login_msg_er_server_unreachable, null);
                } else {
                    // M10
                    LoginStepsHelper.this.onApiLevelDecided(4);
                }
            }
        });
    }

    private void onApiLevelDecided(int serverApiLevelParam) {
        ItvLog.d(TAG, "onApiLevelDecided(), serverApiLevelParam=" + serverApiLevelParam);
        // For example, level 8 opens the operator step, while level 4 shows the default form.
        if (serverApiLevelParam >= 8) {
            addChildFragment(StepOperatorFragment.Companion.newInstance(null));
        } else {
            onM10ServerSelected();
        }
    }

    private void onM10ServerSelected() {
        // The flag is set and the back callback recomputed, so back can leave the form for the
        // steps again.
        canGoBackToSteps = true;
        updateBackEnabledStatus();

        // A known server is copied into the form and its input hidden, so the user cannot change
        // it there.
        if (!enteredServerValue.isEmpty()) {
            serverEdit.setText(enteredServerValue);
            serverInput.setVisibility(View.GONE);
        }

        toggleStepsVisible(false);
        toggleDefaultLoginVisible(true);
    }

    private void toggleDefaultLoginVisible(boolean visible) {
        inputsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        loginBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        deviceIdTv.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            // Posted so the spacing is measured after the newly visible views are laid out.
            deviceIdTv.post(this::updateDeviceIdSpacing);
        }
    }

    private void toggleStepsVisible(boolean visible) {
        stepContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updateBackEnabledStatus() {
        int entryCount = hostFragment.getChildFragmentManager().getBackStackEntryCount();
        // For example, one stacked step with the flag cleared disables the callback, while two
        // steps or a set flag enable it.
        backCallback.setEnabled(entryCount > 1 || canGoBackToSteps);
    }

    private void updateDeviceIdSpacing() {
        // Skipped until both containers have been measured and while the host is not added.
        if (loginContainer.getHeight() > 0 && rootView.getHeight() > 0 && hostFragment.isAdded()) {
            // Stretches the spacer so the login container fills the root. For example, with a root
            // of 1000 and a container of 800 that includes a 100 spacer, the content is 700 and
            // the spacer becomes 300. Content taller than the root leaves the spacer as it is.
            int containerHeightWithoutSpace = loginContainer.getHeight() - spacingContainer.getHeight();
            if (containerHeightWithoutSpace <= rootView.getHeight()) {
                int spaceHeight = rootView.getHeight() - containerHeightWithoutSpace;
                ViewGroup.LayoutParams params = spacingContainer.getLayoutParams();
                params.height = spaceHeight;
                spacingContainer.setLayoutParams(params);
            }
        }
    }

    @Override
    public void stepOnServerAddress(String serverAddress) {
        // Ignores a repeated submit while a request is pending.
        if (loading) return;
        enteredServerValue = serverAddress;
        guessApiLevel(serverAddress);
    }

    @Override
    public void stepOnOperatorName(String operatorName) {
        if (loading) return;
        // Uses the server from the server step or the predefined one. exitOnError is false so that
        // a failure keeps the operator step open.
        getOAuthProvidersM11(enteredServerValue, operatorName, false);
    }

    @Override
    public void stepOnProviderSelected(String loginPageUrl) {
        // Unlike the other step callbacks, this one has no loading guard.
        selectProvider(loginPageUrl);
    }

    public void onAttach(Context context) {
        FragmentActivity activity = hostFragment.requireActivity();

        // Registered with the host fragment as lifecycle owner, so the callback is active only
        // while the host is started and is removed when it is destroyed.
        activity.getOnBackPressedDispatcher().addCallback(hostFragment, backCallback);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (shouldShowSteps(this.type, predefinedServer)) {
            toggleDefaultLoginVisible(false);
            // When a step fragment already sits in the container, such as one restored with the
            // host, no new one is added.
            if (hostFragment.getChildFragmentManager().findFragmentById(R.id.step_container) == null) {
                chooseStepFragment(enteredServerValue, predefinedServer, predefinedM11Operator);
            }
        }

        // Runs on every call and returns early while the views have no measured height yet.
        updateDeviceIdSpacing();
    }
}
