/*
 * Builds a login screen that wraps an inflated login layout in a gradient-backed frame and
 * pre-fills the server, username and device-name fields from arguments, resources and the session.
 * The username type, read from a resource string, decides which fields are shown and what the
 * login button does. For Cognito the login button opens a separate fragment. Otherwise it writes
 * the entered values to session preferences, encrypting the password, and then calls logout on the
 * host activity. A LoginStepsHelper is created in onAttach, seeded in onCreateView and receives
 * the lifecycle and step callbacks, so onAttach must run before the view is built.
 */
package com.vallenex.android.itvfusion.devices.shared.login.chooser;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.textfield.TextInputLayout;
import com.vallenex.android.ItvSession;
import com.vallenex.android.LoginListener;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.backoffice.session.SessionDataManager.UsernameType;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.SharedMain;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.fragments.SharedFragment;
import com.vallenex.android.itvfusion.devices.shared.login.CognitoAuthLoginFragment;
import com.vallenex.android.itvfusion.devices.shared.login.LoginStepsHelper;
import com.vallenex.android.itvfusion.devices.shared.login.steps.StepCallbacks;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.utils.CryptoUtils;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.LoginUtils;
import com.vallenex.android.utils.UIUtils;

import java.util.List;

/**
 * Passes null and false from the SharedFragment hooks and leaves the LoginListener and
 * StepCallbacks hooks empty, except for the step methods, which go to loginStepsHelper.
 */
public class AnonymousLoginFragment extends SharedFragment<Object> implements View.OnClickListener, LoginListener, View.OnFocusChangeListener, StepCallbacks {

    public static final String TAG = "AnonymousLoginFragment";

    private AppCompatEditText serverEdit, usernameEdit, passwordEdit, deviceEdit;
    private TextInputLayout serverInput, usernameInput, passwordInput, deviceInput;
    private View loginBtn;
    /**
     * Set in onCreateView from the session preferences; passLoginData writes through it, so it can
     * only be called once the view has been created.
     */
    private SharedPreferences.Editor editor;
    private TextView forgotUsernamePasswordText, signUpText;
    private SessionDataManager sessionDataManager;
    /**
     * Resolved in onCreateView from the default_username_type resource; it picks the username
     * input type, hides the fields for COGNITO and chooses the login-button branch in onClick.
     */
    private UsernameType type;
    private ScrollView scrollView;
    private View termsAndConditions;
    private View forgotCredentials;
    private String deviceIdValue;
    /**
     * Created in onAttach only when null, so the same helper and the data set on it outlive a
     * detach and reattach of this instance.
     */
    private LoginStepsHelper loginStepsHelper;

    /**
     * Shows the password eye toggle only while the field has text: typing a first character
     * switches to END_ICON_PASSWORD_TOGGLE, and deleting the last one switches back to
     * END_ICON_NONE.
     */
    private final TextWatcher passwordTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Nothing to do here
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(passwordEdit.getText())) {
                passwordInput.setEndIconMode(TextInputLayout.END_ICON_NONE);
            } else {
                passwordInput.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Nothing to do here
        }
    };

    /**
     * Assigns the fields directly and sets no arguments bundle, so the server_url read in
     * onCreateView is present only if the caller attaches arguments separately.
     */
    public static AnonymousLoginFragment newInstance(SessionDataManager sessionDataManager, String deviceIdValue) {
        AnonymousLoginFragment fragment = new AnonymousLoginFragment();
        fragment.sessionDataManager = sessionDataManager;
        fragment.deviceIdValue = deviceIdValue;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme is applied to the inflater's context before inflation so the inflated views
        // pick up its attributes.
        inflater.getContext().setTheme(R.style.CustomLoginActivityTheme);
        type = SessionDataManager.UsernameType.getByValue(getString(R.string.default_username_type));
        Context context = inflater.getContext();
        FrameLayout rootWrapper = new FrameLayout(inflater.getContext());
        rootWrapper.setBackground(UIUtils.createVerticalGradient(requireActivity(), R.color.black, "custom_background_solid_color", "login_gradient_top", "login_gradient_middle", "login_gradient_bottom"));
        // A clickable root consumes touches, so taps on empty areas do not fall through to views
        // underneath.
        rootWrapper.setClickable(true);
        rootWrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Inflated against rootWrapper without attaching so FrameLayout params are generated, then
        // added by hand so the tablet branch can replace those params.
        View rootView = inflater.inflate(R.layout.login_backoffice, rootWrapper, false);
        rootWrapper.addView(rootView);

        // On tablets the form gets a fixed width from resources, centred horizontally, and is not
        // stretched to the full screen width.
        if (LayoutUtils.isTablet()) {
            int width = context.getResources().getDimensionPixelSize(R.dimen.tablet_login_wrapper_width);
            rootView.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));
        }

        rootView.findViewById(R.id.login_button).setOnClickListener(this);
        rootView.findViewById(R.id.register_button).setOnClickListener(this);
        rootView.findViewById(R.id.browse_button).setOnClickListener(this);
        TextView textDeviceId = rootView.findViewById(R.id.login_device_id);
        AppUtils.setDeviceId(getActivity(), textDeviceId);
        TextView loginTitle = rootView.findViewById(R.id.login_text_title);
        termsAndConditions = rootView.findViewById(R.id.termsConditions);
        forgotCredentials = rootView.findViewById(R.id.forgotCredentials);
        scrollView = rootView.findViewById(R.id.login_scrollview);
        serverEdit = rootView.findViewById(R.id.login_server);
        usernameEdit = rootView.findViewById(R.id.login_user);
        passwordEdit = rootView.findViewById(R.id.login_pass);
        passwordEdit.addTextChangedListener(passwordTextWatcher);
        deviceEdit = rootView.findViewById(R.id.login_device_name);
        serverInput = rootView.findViewById(R.id.server);
        usernameInput = rootView.findViewById(R.id.username);
        passwordInput = rootView.findViewById(R.id.password);
        deviceInput = rootView.findViewById(R.id.device);
        loginBtn = rootView.findViewById(R.id.login_button);
        Bundle state = getArguments();
        // Stays empty when the fragment has no arguments; a predefined_server resource later
        // overrides whatever is placed here.
        String SERVER_URL = "";
        if (state != null) {
            SERVER_URL = state.getString("server_url");
        }

        serverEdit.setOnFocusChangeListener(this);
        usernameEdit.setOnFocusChangeListener(this);
        passwordEdit.setOnFocusChangeListener(this);
        deviceEdit.setOnFocusChangeListener(this);
        termsAndConditions.setOnClickListener(this);
        forgotCredentials.setOnClickListener(this);
        String DEVICE_NAME = LoginUtils.getDeviceName(getActivity(), ItvSession.getInstance());
        serverEdit.setText(SERVER_URL);
        editor = ItvSession.getInstance().getPreferences().edit();

        // CVA and ETI_TVID usernames use an email-address keyboard; other types keep the layout's
        // input type.
        if (type == UsernameType.CVA || type == UsernameType.ETI_TVID) {
            usernameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        }

        // Cognito hides both the edit texts and their TextInputLayouts, so only the buttons remain
        // and the login click goes to CognitoAuthLoginFragment.
        if (type == UsernameType.COGNITO) {
            serverEdit.setVisibility(View.GONE);
            usernameEdit.setVisibility(View.GONE);
            passwordEdit.setVisibility(View.GONE);
            deviceEdit.setVisibility(View.GONE);

            serverInput.setVisibility(View.GONE);
            usernameInput.setVisibility(View.GONE);
            passwordInput.setVisibility(View.GONE);
            deviceInput.setVisibility(View.GONE);
        }

        // Each link view is made visible only when its URL resource is non-empty; otherwise it
        // keeps the visibility set in the layout.
        if (!TextUtils.isEmpty(getString(R.string.recover_credentials_link))) {
            forgotCredentials.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(getString(R.string.terms_conditions_link))) {
            termsAndConditions.setVisibility(View.VISIBLE);
        }

        if (ItvSession.getInstance().getLastLoggedUsername() != null) {
            usernameEdit.setText(ItvSession.getInstance().getLastLoggedUsername());
        }
        // Keeps the password field in the default typeface rather than one chosen by its input
        // type, so it looks like the other fields.
        passwordEdit.setTypeface(Typeface.DEFAULT);
        deviceEdit.setText(DEVICE_NAME);
        String predefinedServer = getResources().getString(R.string.predefined_server);
        // A non-empty predefined server replaces the argument value and hides the server input;
        // the title is shown only if the layout gives it text.
        if (!predefinedServer.isEmpty()) {
            serverEdit.setText(predefinedServer);
            serverInput.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(loginTitle.getText())) {
                loginTitle.setVisibility(View.VISIBLE);
            }
        }

        // Seeded only once, so a recreated view keeps the data already held by the helper instead
        // of resetting it.
        if (!loginStepsHelper.hasDataSet()) {
            loginStepsHelper.setData(DEVICE_NAME, type, getResources().getBoolean(R.bool.support_subaccounts), predefinedServer, getResources().getString(R.string.m11_operator_id), "");
        }

        loginStepsHelper.onCreateView(rootView);
        return rootWrapper;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, which is why onCreateView can use loginStepsHelper
        // without a null check.
        if (loginStepsHelper == null) {
            loginStepsHelper = new LoginStepsHelper(this);
        }
        loginStepsHelper.onAttach(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loginStepsHelper.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        // The back arrow is hidden both on resume and on destroy, so the host's back arrow stays
        // hidden when this fragment is shown and when it goes away.
        super.onResume();
        ((SharedMain) requireActivity()).backArrowVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((SharedMain) requireActivity()).backArrowVisibility(View.GONE);
    }

    /**
     * Stores the entered login data in the preferences for the next login
     */
    public void passLoginData() {
        String server = serverEdit.getText().toString();
        String username = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String device = deviceEdit.getText().toString();

        // The flags and plain values are written next to the password, which CryptoUtils stores
        // under the session users' secret; apply() saves them asynchronously.
        editor.putBoolean("skip_anonymous", true);
        editor.putBoolean("auto_login", true);
        editor.putString("server_from_anon", server);
        editor.putString("username_from_anon", username);
        CryptoUtils.putString(ItvSession.getInstance().getUsers().getSecret(), editor, "password_from_anon", password);
        editor.putString("device_from_anon", device);
        editor.apply();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                // For COGNITO the screen is replaced by CognitoAuthLoginFragment on the back
                // stack, so back returns here.
                if (type == UsernameType.COGNITO) {
                    CognitoAuthLoginFragment cognitoLoginFragment = new CognitoAuthLoginFragment();
                    requireActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.main_fragment_holder, cognitoLoginFragment)
                            .addToBackStack("CognitoAuthLoginFragment")
                            .commit();
                } else {
                    // The keyboard is hidden before the host activity takes over.
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Preferences and the last-logged credentials are saved before logout is
                    // called, so the values are stored before control passes to the host activity.
                    passLoginData();
                    ItvSession.getInstance().saveLastLoggedCredentials(usernameEdit.getText().toString(), passwordEdit.getText().toString());
                    ((SharedMain) requireActivity()).logout();
                }
                break;
            case R.id.register_button:
                AppUtils.goToExternalUrl(getActivity(), getString(R.string.register_url), getContext());
                break;
            case R.id.termsConditions:
                AppUtils.goToExternalUrl(getActivity(), getString(R.string.terms_conditions_link), getContext());
                break;
            case R.id.forgotCredentials:
                AppUtils.goToExternalUrl(getActivity(), getString(R.string.recover_credentials_link), getContext());
                break;
            case R.id.browse_button:
                ((SharedMain) getActivity()).refreshUi(false);
                break;
        }
    }

    @Override
    public void onLoginResult(List<UserAccountObject> list) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The keyboard-open handling runs for any of the four fields on both gaining and losing
        // focus, since hasFocus is not checked.
        switch (v.getId()) {
            case R.id.login_device_name:
            case R.id.login_pass:
            case R.id.login_user:
            case R.id.login_server:
                LoginUtils.showLoginBtnOnKeyboardOpen(scrollView, loginBtn);
                break;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public ItvSession.LoginData getLoginData() {
        // Returns null; the entered credentials are passed through preferences in passLoginData
        // instead.
        return null;
    }

    @Override
    protected View getContentView(ViewGroup container) {
        // Returns null because this fragment builds its whole view in onCreateView.
        return null;
    }

    @Override
    protected View getTitleView(ViewGroup container) {
        return null;
    }

    @Override
    public ItvFragmentType getType() {
        return null;
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    @Override
    public boolean isRootFragment() {
        return false;
    }

    @Override
    public void stepOnServerAddress(String address) {
        // The step callbacks are forwarded unchanged to the helper, which owns the step flow.
        loginStepsHelper.stepOnServerAddress(address);
    }

    @Override
    public void stepOnOperatorName(String operatorName) {
        loginStepsHelper.stepOnOperatorName(operatorName);
    }

    @Override
    public void stepOnProviderSelected(String selectedProvider) {
        loginStepsHelper.stepOnProviderSelected(selectedProvider);
    }
}
