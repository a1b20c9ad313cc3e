/*
 * A login screen that collects a server, username, password and device name, prefills them from
 * the fragment arguments, the session's last stored credentials and string resources, and starts
 * the inherited login(true, false) flow from the login button or right away when the "auto_login"
 * preference is set. getLoginData builds the LoginData from either the on-screen fields or, for
 * auto-login, values stored in preferences, which it then deletes. A LoginStepsHelper is created
 * in onAttach and receives the view lifecycle calls and the three StepCallbacks calls, so it
 * depends on the Fragment order of onAttach before onCreateView. With the COGNITO username type
 * every input is hidden, and the login button swaps in a CognitoAuthFragment instead.
 */
package com.vallenex.android.itvfusion.devices.shared.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.textfield.TextInputLayout;
import com.vallenex.android.ItvSession;
import com.vallenex.android.UserMigrationType;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.login.steps.StepCallbacks;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.utils.CryptoUtils;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LoginUtils;
import com.vallenex.android.utils.Triple;

import java.util.List;

public class UserPassAuthFragment extends BOAuthFragment implements View.OnClickListener, View.OnFocusChangeListener, StepCallbacks {
    private static final String TAG = "UserPassAuthFragment";

    /**
     * Read from a string resource in onCreateView. It picks the username keyboard, decides whether
     * the COGNITO layout is used, and is passed to both the steps helper and LoginData.
     */
    private SessionDataManager.UsernameType type;

    private View termsAndConditions;
    private View forgotCredentials;
    private View loginBtn;
    private AppCompatEditText serverEdit, usernameEdit, passwordEdit, deviceEdit;
    /**
     * Device name as given in the arguments, captured before the user can edit the field, so the
     * steps helper gets the original value.
     */
    private String initialDeviceName;
    private View registerBtn;
    private View browseOnlyBtn;
    private ScrollView scrollView;
    private TextView titleTv;
    private TextView secondaryTitle;
    /**
     * predefinedServer wins over the server from the arguments whenever it is non-empty, and
     * enteredServerValue then holds it.
     */
    private String predefinedM11Operator, predefinedServer, enteredServerValue;
    private TextView forgotUsernamePasswordText;

    private TextInputLayout serverInput, usernameInput, passwordInput, deviceInput;
    private TextView signUpText;
    /**
     * Assigned in onCreateView, so onClick and the auto-login branch of getLoginData need the view
     * to have been created first.
     */
    private SharedPreferences.Editor editor;
    /**
     * Re-read from preferences in both onCreateView and getLoginData; neither relies on the
     * other's value.
     */
    boolean autoLogin;

    private LoginStepsHelper loginStepsHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created only once, so a detach and re-attach keeps the same helper and the data already
        // set on it.
        if (loginStepsHelper == null)
            loginStepsHelper = new LoginStepsHelper(this);

        loginStepsHelper.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loginStepsHelper.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ItvLog.d(TAG, "onCreateView userpass");
        // The theme has to be set on the inflater's context before inflating, or the layout would
        // not pick up the login theme's attributes.
        inflater.getContext().setTheme(R.style.CustomLoginActivityTheme);
        type = SessionDataManager.UsernameType.getByValue(getString(R.string.default_username_type));

        ((SharedLogin)getActivity()).setLoginBackground(LoginUtils.LoginBackground.GRADIENT);
        View v = inflater.inflate(R.layout.login_backoffice, container, false);

        termsAndConditions =  v.findViewById(R.id.termsConditions);
        forgotCredentials = v.findViewById(R.id.forgotCredentials);
        loginBtn = v.findViewById(R.id.login_button);
        serverEdit =  v.findViewById(R.id.login_server);
        usernameEdit =  v.findViewById(R.id.login_user);
        passwordEdit =  v.findViewById(R.id.login_pass);
        passwordEdit.addTextChangedListener(passwordTextWatcher);

        deviceEdit =  v.findViewById(R.id.login_device_name);
        serverInput = v.findViewById(R.id.server);
        usernameInput = v.findViewById(R.id.username);
        passwordInput = v.findViewById(R.id.password);
        deviceInput = v.findViewById(R.id.device);

        scrollView = v.findViewById(R.id.login_scrollview);
        titleTv = v.findViewById(R.id.login_text_title);
        secondaryTitle = v.findViewById(R.id.login_secondary_text);

        // Without arguments all four values stay empty. A missing key in the bundle gives null
        // instead, which the TextUtils.isEmpty checks below also treat as empty.
        Bundle b = getArguments();
        enteredServerValue = "";
        String deviceName = "", username = "", password = "";
        if (b != null) {
            enteredServerValue = b.getString("server_url");
            username = b.getString("username");
            password = b.getString("password");
            deviceName =  b.getString("device_name");
        }
        initialDeviceName = deviceName;   // save the initial device name for the login steps helper

        // An empty or missing username or password falls back to the session's last logged values.
        // For example, no "username" argument shows the last username used.
        if (TextUtils.isEmpty(username)) {
            username = ItvSession.getInstance().getLastLoggedUsername();
        }

        if (TextUtils.isEmpty(password)) {
            password = ItvSession.getInstance().getLastLoggedPassword();
        }

        serverEdit.setText(enteredServerValue);
        usernameEdit.setText(username);
        // CVA and ETI_TVID usernames are typed with an email-address keyboard.
        if (type == SessionDataManager.UsernameType.CVA || type == SessionDataManager.UsernameType.ETI_TVID) {
            usernameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        }

        signUpText = v.findViewById(R.id.html_txt_sign_up);
        forgotUsernamePasswordText = v.findViewById(R.id.html_txt_forgot_credentials);
        // Some layouts may lack these two views, so the HTML text is set only when both exist.
        if(signUpText!=null&&forgotUsernamePasswordText!=null){
            signUpText.setText(Html.fromHtml(getContext().getString(R.string.html_sign_up_new_account)));
            forgotUsernamePasswordText.setText(Html.fromHtml(getContext().getString(R.string.html_login_credentials_recover)));
        }

        // Show the password with the default typeface
        passwordEdit.setText(password);
        passwordEdit.setTypeface(Typeface.DEFAULT);
        deviceEdit.setText(deviceName);

        predefinedM11Operator = getResources().getString(R.string.m11_operator_id);
        predefinedServer = getResources().getString(R.string.predefined_server);
        //Hide and prefill Server field
        if (!predefinedServer.isEmpty()){
            // The resource value replaces any server from the arguments. For example, argument "a"
            // and resource "b" leave "b" in the field, and the server input is hidden.
            enteredServerValue = predefinedServer;
            serverEdit.setText(enteredServerValue);
            serverInput.setVisibility(View.GONE);
            // The title is shown only when the layout gave it text.
            if(!TextUtils.isEmpty(titleTv.getText()))
                titleTv.setVisibility(View.VISIBLE);
        }

        serverEdit.setOnFocusChangeListener(this);
        usernameEdit.setOnFocusChangeListener(this);
        passwordEdit.setOnFocusChangeListener(this);
        deviceEdit.setOnFocusChangeListener(this);

        // This is the same button held in loginBtn, looked up again to attach the click listener.
        v.findViewById(R.id.login_button).setOnClickListener(this);
        registerBtn = v.findViewById(R.id.register_button);
        browseOnlyBtn = v.findViewById(R.id.browse_button);
        registerBtn.setOnClickListener(this);
        browseOnlyBtn.setOnClickListener(this);
        termsAndConditions.setOnClickListener(this);
        forgotCredentials.setOnClickListener(this);
        AppUtils.setDeviceId(getActivity(), (TextView) v.findViewById(R.id.login_device_id));

        // The forgot-credentials and terms links appear only when their URL resources are
        // non-empty, and the register button is hidden when its URL is empty.
        if (!TextUtils.isEmpty(getString(R.string.recover_credentials_link))) {
            forgotCredentials.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(getString(R.string.terms_conditions_link))) {
            termsAndConditions.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(getString(R.string.register_url))) {
            registerBtn.setVisibility(View.GONE);
        }
        // Without an anonymous token there is no browse-only path, so the browse button and
        // secondary title are hidden and the title switches to the default register text.
        if (TextUtils.isEmpty(ItvSession.getInstance().getAnonymousToken())) {
            titleTv.setText(requireContext().getString(R.string.anlogin_lbl_title_register_default));

            secondaryTitle.setText("");
            browseOnlyBtn.setVisibility(View.GONE);
            secondaryTitle.setVisibility(View.GONE);
        }

        // Both the edit texts and their TextInputLayouts are hidden; the COGNITO login is handled
        // by the fragment opened from onClick.
        if (type == SessionDataManager.UsernameType.COGNITO) {
            serverEdit.setVisibility(View.GONE);
            usernameEdit.setVisibility(View.GONE);
            passwordEdit.setVisibility(View.GONE);
            deviceEdit.setVisibility(View.GONE);

            serverInput.setVisibility(View.GONE);
            usernameInput.setVisibility(View.GONE);
            passwordInput.setVisibility(View.GONE);
            deviceInput.setVisibility(View.GONE);
        }

        // Created before the auto-login call below, since getLoginData's auto-login branch writes
        // through this editor.
        editor = ItvSession.getInstance().getPreferences().edit();
        autoLogin = ItvSession.getInstance().getPreferences().getBoolean("auto_login", false);
        // Auto-login starts during view creation, before the steps helper is configured and given
        // the view.
        if (autoLogin) {
            login(true,false);
        }

        // hasDataSet keeps a recreated view from overwriting data the surviving helper already
        // holds.
        if (!loginStepsHelper.hasDataSet())
            loginStepsHelper.setData(initialDeviceName, type, subAccountsEnabled, predefinedServer, predefinedM11Operator, enteredServerValue);

        loginStepsHelper.onCreateView(v);
        return v;
    }
    // Shows the password toggle icon only while the password field has text
    private final TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            // The end icon follows the field's emptiness, so the password toggle appears only once
            // something has been typed.
            if(TextUtils.isEmpty(passwordEdit.getText())){
                passwordInput.setEndIconMode(TextInputLayout.END_ICON_NONE);
            } else {
                passwordInput.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

            case R.id.browse_button:

                // Clears "skip_anonymous" before returning to the main login dialog. apply writes
                // asynchronously, so the dialog does not wait for the disk write.
                editor.putBoolean("skip_anonymous", false);
                editor.apply();
                ((SharedLogin)getActivity()).showMainLoginDialog();

                break;

            case R.id.forgotCredentials:
                // The three link views each open their own URL resource externally.
                AppUtils.goToExternalUrl(getActivity(),getString(R.string.recover_credentials_link),getContext());
                break;
            case R.id.register_button:
                AppUtils.goToExternalUrl(getActivity(),getString(R.string.register_url),getContext());
                break;
            case R.id.termsConditions:
                AppUtils.goToExternalUrl(getActivity(),getString(R.string.terms_conditions_link),getContext());
                break;
            case R.id.login_button:

                if (type == SessionDataManager.UsernameType.COGNITO) {
                    CognitoAuthFragment cognitoAuthFragment = new CognitoAuthFragment();
                    requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.login_flipper, cognitoAuthFragment).commit();
                } else {
                    // The soft keyboard is closed using the clicked button's window token.
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow( v.getWindowToken(), 0);
                    // This must run before saveLastLoggedCredentials below, because it compares
                    // against the previous username; in the reverse order it would always see a
                    // match.
                    shouldCleanSmartHighlights(usernameEdit.getText().toString());

                    ItvSession itvSession = ItvSession.getInstance();
                    itvSession.saveLastLoggedCredentials(usernameEdit.getText().toString(),passwordEdit.getText().toString());
                    login(true,false);
                }
                break;
        }
    }
    /**
     * Sets the inherited shouldCleanSmartHighlights to true only when the typed username differs
     * from the last logged one, for example "user2" after "user1". When no last username is
     * stored, the flag is left as it was.
     */
    private void shouldCleanSmartHighlights(String username) {
        if(ItvSession.getInstance().getLastLoggedUsername() == null)
            return;

        if(ItvSession.getInstance().getLastLoggedUsername().equals(username))
            shouldCleanSmartHighlights = false;
        else
            shouldCleanSmartHighlights = true;
    }

    @Override
    public void onLoginResult(List<UserAccountObject> accounts) {
        // Only a non-empty account list moves on to the main login dialog; null or empty results
        // leave this screen as it is.
        if (accounts != null && accounts.size() > 0)
            ((SharedLogin)getActivity()).showMainLoginDialog();
    }

    @Override
    public ItvSession.LoginData getLoginData() {
        SharedPreferences preferences = ItvSession.getInstance().getPreferences();
        // The preference is read again here rather than trusting the field set in onCreateView.
        autoLogin = preferences.getBoolean("auto_login", false);

        String server, username, password, deviceName;
        if(autoLogin) {
            server = preferences.getString("server_from_anon", "");
            username = preferences.getString("username_from_anon", "");
            // The stored password is decrypted with the users' secret through CryptoUtils, with ""
            // as the fallback.
            password = CryptoUtils.getString(ItvSession.getInstance().getUsers().getSecret(), preferences, "password_from_anon", "");
            deviceName = preferences.getString("device_from_anon", "");

            // Auto-login data is single-use: the flag and all four stored values are removed, so
            // the next call reads the on-screen fields.
            editor.putBoolean("auto_login", false)
                    .remove("server_from_anon")
                    .remove("username_from_anon")
                    .remove("password_from_anon")
                    .remove("device_from_anon")
                    .apply();
        }
        else {
            server = serverEdit.getText().toString();
            username = usernameEdit.getText().toString();
            password = passwordEdit.getText().toString();
            deviceName = deviceEdit.getText().toString();
        }

        // The server is split and rebuilt from its three parts, so LoginData always gets the
        // address in makeAddress's form, whichever source it came from.
        Triple<Boolean, String, String> emfServer = ItvEdgeManager.splitAddress(server,true);
        server = ItvEdgeManager.makeAddress(emfServer.second, emfServer.third, emfServer.first);

        // The extra argument is always null, the migration type NONE and the final flag false on
        // this screen.
        return new ItvSession.LoginData(server,username,password,deviceName
                ,type,subAccountsEnabled,null, UserMigrationType.NONE,false);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs on both gaining and losing focus for any of the four inputs, scrolling so the login
        // button stays visible above the keyboard.
        switch (v.getId())
        {
            case R.id.login_server:
            case R.id.login_user:
            case R.id.login_pass:
            case R.id.login_device_name:
                LoginUtils.showLoginBtnOnKeyboardOpen(scrollView, loginBtn);
                break;
        }
    }

    /**
     * All three step callbacks are passed straight to the helper, which holds the step state.
     */
    @Override
    public void stepOnServerAddress(String serverAddress) {
        loginStepsHelper.stepOnServerAddress(serverAddress);
    }

    @Override
    public void stepOnOperatorName(String operatorName) {
        loginStepsHelper.stepOnOperatorName(operatorName);
    }

    @Override
    public void stepOnProviderSelected(String providerId) {
        loginStepsHelper.stepOnProviderSelected(providerId);
    }
}
