/*
 * Lists a login's user accounts so one can be picked to log in, and lets profiles be created,
 * renamed, given a new avatar or deleted behind PIN checks. onCreateView loads the accounts from
 * UsersDataManager or from the "user_accounts" argument, caches the primary account's PIN and
 * binds the shared accounts list to the adapter. A row tap leads to onItemClick, and then to a PIN
 * dialog or straight to login. A "more" tap opens the bottom sheet, whose actions pass through
 * showAlertDialog and isUnlocked into requestAccounts. That method refreshes the accounts from the
 * session and then opens an editing fragment or deletes the account. currentUser, read by
 * getLoginData, and the accounts list are shared by all these paths, and EventBus events posted by
 * the editing screens come back through refreshUsersList.
 */
package com.vallenex.android.itvfusion.devices.shared.login.chooser;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.ItvSession;
import com.vallenex.android.LoginListener;
import com.vallenex.android.UserMigrationType;
import com.vallenex.android.UxByService;
import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.backoffice.UsersDataManager;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.adapters.ListAccountsRecyclerAdapter;
import com.vallenex.android.itvfusion.devices.shared.login.BOAuthFragment;
import com.vallenex.android.itvfusion.devices.shared.login.SharedLogin;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.itvfusion.devices.shared.utils.BrandedProgressDialog;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.widget.TextDrawable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;

public class ChooserAuthFragment extends BOAuthFragment implements LoginListener, ListAccountsRecyclerAdapter.ItemClickListener {

    public static final String TAG = "ChooserAuthFragment";
    /**
     * Each hex code is turned into one character by UIUtils.getCharFromHex and drawn as an icon
     * glyph through TextDrawable.
     */
    private static final String PLUS_CODE = "e99A";
    private static final String EDIT_CODE = "e922";
    private static final String DELETE_CODE = "e90c";
    private static final String INFO_CODE = "e900";
    private static final String AVATAR_CODE = "e991";

    /**
     * These type strings are passed to showAlertDialog and requestAccounts and matched against
     * EventBusRefreshAccounts.type; they pick both the PIN rule in isUnlocked and the action taken
     * after unlocking.
     */
    public static final String EDIT_USERNAME_TYPE = "edit_username";
    public static final String CREATE_ACCOUNT_TYPE = "create";
    public static final String CHANGE_AVATAR_TYPE = "change_avatar";
    public static final String DELETE_ACCOUNT_TYPE = "delete";
    public static final String LOGIN_TYPE = "login";

    /**
     * The same list instance is handed to the adapter in initRecyclerView, so additions, removals
     * and in-place refills here show on screen once notifyDataSetChanged is called.
     */
    private List<UserAccountObject> accounts;
    /**
     * The account whose id and password getLoginData sends. It is set by a row tap, by
     * setLastLoggedUser or loginSingleUser, or falls back to the primary account before server
     * requests.
     */
    private UserAccountObject currentUser;
    private ListAccountsRecyclerAdapter listAccountsRecyclerAdapter;
    private RecyclerView rvListAccounts;
    private ItvSession session;
    private ProgressDialog progressDialog;
    private View mRootView;
    /**
     * Read once from the "NOT_POP_FROM_BACK_STACK" argument, which is then reset to false, so a
     * view recreated later (for example after returning from the back stack) sees false.
     */
    private boolean isNotPopFromBackStack = false;
    private boolean disableRequiresPin = false;
    /**
     * Stays the empty string until getMasterPin finds a primary account. It is compared in
     * isUnlocked and sent with removeAccountPromise.
     */
    private String mMasterPin = "";

    /**
     * Set true on every onStart and cleared after the automatic refresh request; it is passed as
     * the force flag to each ItvSession.requestAccounts call.
     */
    private boolean mForceRequestAccounts;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.login_list_accounts, container, false);
        session = ItvSession.getInstance();

        rvListAccounts = mRootView.findViewById(R.id.list_accounts);

        progressDialog = BrandedProgressDialog.newInstance(getContext());
        // getAccounts must run before getMasterPin and initRecyclerView, because both read the
        // accounts list it fills.
        getAccounts();

        //save master pin for quick usage
        getMasterPin();

        // A non-empty "try_login_username" overrides "lastSuccessfulLogin": with last "a" and try
        // "b", the user looked up is "b".
        String lastLoggedUsername = getArguments().getString("lastSuccessfulLogin", null);
        final String loginUsername = getArguments().getString("try_login_username");
        ItvLog.d(TAG, "onCreateView, lastLoggedUsername=" + lastLoggedUsername + ", tryLoginUsername=" + loginUsername);
        if (!TextUtils.isEmpty(loginUsername)) {
            lastLoggedUsername = loginUsername;
        }
        final UsersDataManager users = ItvSession.getInstance().getUsers();
        // The lookup runs only when the manager reports accounts available; otherwise the adapter
        // gets no current user and setLastLoggedUser does nothing.
        UserAccountObject lastLoggedUser = lastLoggedUsername != null && users.areAccountsAvailable() ? users.getCurrentAccount(lastLoggedUsername) : null;

        initRecyclerView(lastLoggedUser);

        isNotPopFromBackStack = getArguments().getBoolean("NOT_POP_FROM_BACK_STACK", false);

        // Preselects currentUser only on a fresh entry, which lets the automatic refresh in
        // shouldAutoLoginOrRefresh proceed.
        if (isNotPopFromBackStack) {
            setLastLoggedUser(lastLoggedUser);
        }
        disableRequiresPin = getResources().getBoolean(R.bool.disable_requires_pin_on_sub_account_selection);
        getArguments().putBoolean("NOT_POP_FROM_BACK_STACK", false);
        initLogOutButton();
        initAddUserButton();
        initLearnMoreButton();
        initEditProfileButton();
        initDeleteAccountButton();
        AppUtils.setDeviceId(getActivity(), mRootView.findViewById(R.id.login_device_id));

        // When session data exists and reports an anonymous login, no view is returned, so the
        // chooser shows nothing.
        if (session.getSessionData() == null || !session.getSessionData().isAnonymousLogin()) {
            return mRootView;
        } else {
            return null;
        }
    }

    @Override
    public void onStart() {
        // The automatic refresh or single-user login runs only when the hosting activity's intent
        // carries "startedFromInitializer" set to true, and it happens before super.onStart.
        mForceRequestAccounts = true;
        if (getActivity().getIntent().getBooleanExtra("startedFromInitializer", false)) {
            shouldAutoLoginOrRefresh(isNotPopFromBackStack);
        }
        super.onStart();
        // onStart runs on each return to the screen, so the check prevents double registration.
        // Unregistering only in onDestroy means refresh events posted while another fragment
        // covers this one still reach refreshUsersList.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsEventListenerImpl.screenPresented("ProfileSelection");
    }

    @Override
    public void onItemClick(View view, int position) {
        // Tapping the account that the showing session already uses just navigates back. Otherwise
        // a login-required account asks for its own PIN, unless the resource flag turns that off.
        // Passing -1 as the message means the dialog shows no message text.
        currentUser = accounts.get(position);
        if (isAccountForLoggedInUser(currentUser.getAccountId())) {
            if (getActivity() != null) {
                getActivity().getOnBackPressedDispatcher().onBackPressed();
            }
            return;
        }
        if (currentUser.isLoginRequired() && !disableRequiresPin) {
            showAlertDialog(getContext(), LOGIN_TYPE,-1, R.string.generic_lbl_pin_required, -1, R.string.generic_btn_ok, R.string.generic_lbl_enter_pin, currentUser.getPIN());
        } else {
            login(false, true);
        }
    }

    @Subscribe
    public void refreshUsersList(final EventBusRefreshAccounts eventBusRefreshAccounts){
        // Events that arrive before the list and adapter exist are dropped. A create event adds
        // the full info to the local list and a wrapped copy to UsersDataManager, then rechecks
        // the add button's limit. Edit and avatar events only show a toast and record the change
        // time.
        if(accounts == null || listAccountsRecyclerAdapter == null){
            return;
        }
        String type = eventBusRefreshAccounts.type;
        switch (type){
            case CREATE_ACCOUNT_TYPE:
                accounts.add(eventBusRefreshAccounts.userAccountFullInfo);
                final UserAccountObject userAccountObject = new UserAccountObject(eventBusRefreshAccounts.userAccountFullInfo, false);
                final UsersDataManager users = ItvSession.getInstance().getUsers();
                users.addAccount(userAccountObject);
                initAddUserButton();
                AppUtils.toastLongMessage(getActivity().findViewById(android.R.id.content), R.string.profiles_msg_cf_user_created);
                uxByServiceTrackUsersChanges();
                break;
            case EDIT_USERNAME_TYPE:
                AppUtils.toastLongMessage(getActivity().findViewById(android.R.id.content), R.string.profiles_msg_cf_update_username);
                uxByServiceTrackUsersChanges();
                break;
            case CHANGE_AVATAR_TYPE:
                AppUtils.toastLongMessage(getActivity().findViewById(android.R.id.content), R.string.profiles_msg_cf_update_avatar);
                uxByServiceTrackUsersChanges();
                break;
        }
        listAccountsRecyclerAdapter.notifyDataSetChanged();
    }

    private boolean isAccountForLoggedInUser(String accountId) {
        // The match counts only while isShowingOnTop is true and the id equals the session's
        // account id.
        return isShowingOnTop() && accountId.equals(session.getSessionData().getAccountId());
    }
   private void shouldAutoLoginOrRefresh(boolean isNotPopFromBackStack){
        // All five conditions must hold for a refresh first: a selected user, a fresh entry, a
        // tablet, tablet auto login off and a start from the initializer. On success the list is
        // reloaded and the single-user check follows. On error nothing happens, so no single-user
        // login takes place.
        boolean refreshAccounts = currentUser != null && isNotPopFromBackStack && isTablet && !isTabletAutoLoginEnabled && getActivity().getIntent().getBooleanExtra("startedFromInitializer", false);
        if(refreshAccounts) {
            ItvSession.getInstance().requestAccounts(getLoginData(), mForceRequestAccounts)
                    .subscribe(new Promise.UICallback<Pair<ItvSession.LoginData, List<UserAccountObject>>>(this) {
                    @Override
                    protected void onArrival(Pair<ItvSession.LoginData, List<UserAccountObject>> result) {
                        onLoginResult(result.second);
                        loginSingleUser();
                    }

                    @Override
                    protected void onError(Exception e) {}

                    });
            mForceRequestAccounts = false;
        }else{
            loginSingleUser();
       }
   }
   private void loginSingleUser(){
        // Logs in by itself only when exactly one account exists, the entry is fresh and normal
        // auto login would not fire. For example, one account leads to a login unless home is
        // finished, while two accounts leave the choice to the user.
        if (accounts != null && accounts.size() == 1 && isNotPopFromBackStack && !shouldAutoLogin(getArguments())){
            currentUser = accounts.get(0);
            if(!ItvSession.getInstance().home().isFinished()) {
                login(false, true);
            }
        }
   }
    private void setLastLoggedUser(UserAccountObject lastLoggedUser) {
        if (lastLoggedUser != null && accounts != null) {
            for (int i = 0; i < accounts.size(); i++) {
                // Matches with equals and then keeps the list's own element, so currentUser refers
                // to the instance the adapter shows.
                if (accounts.get(i).equals(lastLoggedUser)) {
                    currentUser = accounts.get(i);
                    break;
                }
            }
        }
    }

    private void getAccounts(){
        // Works on a copy of the manager's accounts. When the copy is empty, the JSON passed in
        // the "user_accounts" argument is parsed instead. A JSONException is logged and leaves the
        // empty list.
        List<UserAccountObject> loaded = new ArrayList<>(ItvSession.getInstance().getUsers().getAccounts());
        if(loaded.size() == 0) {
            String listAccountsJSON;
            try {
                listAccountsJSON = getArguments().getString("user_accounts", null);
                loaded = UserAccountObject.parseFromJSONArray(new JSONArray(listAccountsJSON), true);
            } catch (JSONException e) {
                ItvLog.e(TAG, e.toString());
            }
        }
        // The existing list is refilled in place so the adapter keeps showing the same list.
        if (accounts == null) {
            accounts = loaded;
        } else {
            accounts.clear();
            accounts.addAll(loaded);
        }
    }
    @Override
    public void onLoginResult(@NonNull List<UserAccountObject> accounts) {
        // The list passed in is not used: the accounts are reloaded from the manager or arguments
        // into the shared list, and then the adapter is told to redraw.
        getAccounts();
        if (listAccountsRecyclerAdapter != null) {
            listAccountsRecyclerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void enableChild(@NonNull View v) {
        v.setEnabled(true);
    }

    @Override
    public ItvSession.LoginData getLoginData() {
        // Settings come from the activity's stored prefs when it is a SharedLogin that returns a
        // bundle, and from the fragment arguments otherwise. The credentials are currentUser's
        // account id and password, so currentUser must be set before this is called.
        FragmentActivity activity = getActivity();
        Bundle storedPrefs = (activity instanceof SharedLogin) ? ((SharedLogin) activity).readStoredPrefs() : null;
        if (null == storedPrefs) {
            storedPrefs = getArguments();
        }
        return new ItvSession.LoginData(
                storedPrefs.getString("server_url"),
                currentUser.getAccountId(),
                currentUser.getPassword(),
                storedPrefs.getString("device_name"),
                SessionDataManager.UsernameType.ACCOUNT_ID,
                subAccountsEnabled,
                storedPrefs.getString("full_server_url"),
                UserMigrationType.NONE,
                false);
    }

    @Override
    protected boolean shouldAutoLogin(@NonNull Bundle args) {
        // Because && binds tighter than ?:, the tablet key is read only when auto_login is true on
        // a tablet. For example, with auto_login true on a tablet, no tablet key and
        // isTabletAutoLoginEnabled false, the result is false. If auto_login is false, the result
        // stays false.
        boolean shouldAutoLogin = args.getBoolean("auto_login");

        // on tablets the chooser-specific flag decides
        shouldAutoLogin = shouldAutoLogin && isTablet
                ? args.getBoolean("auto_login_chooser_tablet", isTabletAutoLoginEnabled) : shouldAutoLogin;

        return currentUser != null && shouldAutoLogin && !isShowingOnTop();
    }

    @Override
    protected void login(boolean animate, boolean backStackCleared) {
        // Clearing "auto_login" first means any later shouldAutoLogin check in this fragment
        // returns false. After the base login starts, a pending select-account promise is resolved
        // with the chosen account.
        getArguments().putBoolean("auto_login", false);
        super.login(animate, backStackCleared);

        if (null != commonLoginCallbacks.getSelectAccountPromise()) {
            commonLoginCallbacks.getSelectAccountPromise().resolve(Promise.forValue(currentUser));
        }
    }

    /**
     * position indexes accounts, or is -1 when no row applies. title, message, okId and hintId are
     * resource ids, and a message of -1 adds no text view. pin is the value isUnlocked compares
     * against; create passes "" so only the master PIN can open it.
     */
    private void showAlertDialog(@NonNull Context context, String type, int position, int title, int message, int okId, int hintId, String pin){
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setPadding(LayoutUtils.dpToPixels(25), LayoutUtils.dpToPixels(15), LayoutUtils.dpToPixels(25), LayoutUtils.dpToPixels(15));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams);
        if (message > -1) {
            AppCompatTextView appCompatTextView = new AppCompatTextView(context);
            appCompatTextView.setText(message);
            appCompatTextView.setPadding(0, 0, 0, LayoutUtils.dpToPixels(15));
            linearLayout.addView(appCompatTextView);
        }
        final AppCompatEditText pinEditText = new AppCompatEditText(context);
        pinEditText.setHint(hintId);
        // Text input with the password variation, so the typed PIN is masked.
        pinEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        pinEditText.setBackgroundDrawable(AppCompatResources.getDrawable(context, R.drawable.dialog_edit_text_background_gray60));
        pinEditText.setPadding(LayoutUtils.dpToPixels(15), LayoutUtils.dpToPixels(15), LayoutUtils.dpToPixels(15), LayoutUtils.dpToPixels(15));
        linearLayout.addView(pinEditText);
        AppUtils.addPinDescriptionText(linearLayout, getString(R.string.pin_additional_text), LayoutUtils.dpToPixels(4));
        alertDialogBuilder.setView(linearLayout);
        alertDialogBuilder.setPositiveButton(R.string.generic_btn_ok, null);
        alertDialogBuilder.setNegativeButton(R.string.generic_btn_cancel, null);
        final AlertDialog dialog = alertDialogBuilder.create();
        // Forces the soft keyboard open whenever the PIN field gains focus in this dialog's
        // window.
        pinEditText.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus)
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
        );
        pinEditText.requestFocus();
        dialog.setOnShowListener(dialogInterface -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(okId);
            // Replacing the positive button's listener after the dialog is shown stops it from
            // closing on every click, so a wrong PIN keeps the dialog open for a retry.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                if(isUnlocked(type, pinEditText.getEditableText().toString(), pin)) {
                    dialog.dismiss();
                    switch (type) {
                        case CHANGE_AVATAR_TYPE:
                        case EDIT_USERNAME_TYPE:
                        case CREATE_ACCOUNT_TYPE:
                            requestAccounts(position, type);
                            break;
                        case DELETE_ACCOUNT_TYPE:
                            checkLoggedAccountAndDelete(position, DELETE_ACCOUNT_TYPE);
                            break;
                        case LOGIN_TYPE:
                            login(false, true);
                            break;
                    }
                }else{
                    // On a wrong PIN the title and hint switch to error texts and the field is
                    // cleared, while the dialog stays open.
                    dialog.setTitle(R.string.generic_lbl_wrong_pin);
                    pinEditText.setHint(R.string.account_chooser_incorrect_pin_hint);
                    pinEditText.setText("");
                }
            });
            pinEditText.requestFocus();
        });
        // Resets the hint and text whenever the dialog closes, whether it was unlocked or
        // cancelled.
        dialog.setOnDismissListener(dialogInterface -> {
            pinEditText.setHint(R.string.generic_lbl_enter_pin);
            pinEditText.setText("");
        });
        dialog.show();
        // The window background is set after show, when the dialog's window content has been
        // created.
        dialog.getWindow().setBackgroundDrawable(AppCompatResources.getDrawable(context, R.drawable.dialog_background));
        // Delete and create report the "PINMaster" screen; rename, avatar and login report
        // "PINUser".
        AnalyticsEventListenerImpl.screenPresented(type.equals(DELETE_ACCOUNT_TYPE) || type.equals(CREATE_ACCOUNT_TYPE) ? "PINMaster" : "PINUser");
    }

    private boolean isUnlocked(String type, String enteredPin, String currentPin) {
        // Rename and avatar accept the account's PIN or the master PIN; delete and create accept
        // only the master PIN; login and any other type accept only the account's PIN. With master
        // "1234" and account PIN "5678", renaming with "5678" unlocks but deleting with "5678"
        // does not.
        switch (type) {
            case CHANGE_AVATAR_TYPE :
            case EDIT_USERNAME_TYPE:
                return enteredPin.equals(currentPin) || enteredPin.equals(mMasterPin);
            case DELETE_ACCOUNT_TYPE :
            case CREATE_ACCOUNT_TYPE:
                return enteredPin.equals(mMasterPin);
            case LOGIN_TYPE:
                return enteredPin.equals(currentPin);
            default:
                return enteredPin.equals(currentPin);
        }
    }

    private void showBottomSheetDialog(int position){
        // position comes from the tag that the adapter's "more" click carries. The peek height is
        // in pixels, 1000.
        BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        dialog.setContentView(R.layout.login_list_accounts_bottom_sheet_dialog);
        dialog.getBehavior().setPeekHeight(1000);
        ConstraintLayout itemLayout = dialog.findViewById(R.id.login_list_accounts_item);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) dialog.findViewById(R.id.avatar).getLayoutParams();
        if(params != null) {
            params.setMargins((int) getResources().getDimension(R.dimen.spacing5), (int) getResources().getDimension(R.dimen.spacing3), (int) getResources().getDimension(R.dimen.spacing5), (int) getResources().getDimension(R.dimen.spacing3));
        }
        AppUtils.setAvatar(itemLayout.findViewById(R.id.avatar), accounts.get(position).getUrlUserAvatar());
        TextView accName = itemLayout.findViewById(R.id.name);
        accName.setText(accounts.get(position).getName());

        ImageView iv_edit = dialog.findViewById(R.id.iv_edit);
        iv_edit.setImageDrawable(new TextDrawable(getContext(), String.valueOf(UIUtils.getCharFromHex(EDIT_CODE)), android.R.color.white, android.R.color.white));

        ImageView iv_avatar = dialog.findViewById(R.id.iv_change_avatar);
        iv_avatar.setImageDrawable(new TextDrawable(getContext(), String.valueOf(UIUtils.getCharFromHex(AVATAR_CODE)), android.R.color.white, android.R.color.white));

        dialog.findViewById(R.id.ll_edit_user).setOnClickListener(view -> {
            // A PIN is asked for only when the account is primary or requires login; otherwise the
            // edit screen is requested directly. The hint asks primary accounts for the master PIN
            // and others for either PIN. The sheet is closed in both cases.
            if (accounts.get(position).isPrimaryAcc() || accounts.get(position).isLoginRequired())

                showAlertDialog(getContext(), EDIT_USERNAME_TYPE,position, R.string.generic_lbl_pin_required,-1, R.string.generic_btn_ok, (accounts.get(position).isPrimaryAcc()?
                                R.string.generic_lbl_enter_master_pin : R.string.parental_lbl_enter_master_or_user_pin),
                        accounts.get(position).getPIN());

            else requestAccounts(position, EDIT_USERNAME_TYPE);
            dialog.dismiss();

        });

        dialog.findViewById(R.id.ll_change_avatar).setOnClickListener(view -> {
            // Uses the same gate as editing, with the generic PIN hint.
            if (accounts.get(position).isPrimaryAcc() || accounts.get(position).isLoginRequired())
                showAlertDialog(getContext(), CHANGE_AVATAR_TYPE, position, R.string.generic_lbl_pin_required, -1, R.string.generic_btn_ok, R.string.generic_lbl_enter_pin,
                        accounts.get(position).getPIN());
            else
                requestAccounts(position, CHANGE_AVATAR_TYPE);
            dialog.dismiss();
        });

        // The delete row appears only for non-primary accounts and always asks for a PIN, which
        // isUnlocked accepts only when it is the master PIN.
        if( !accounts.get(position).isPrimaryAcc()){

            LinearLayoutCompat ll_delete_user = dialog.findViewById(R.id.ll_delete_user);
            ImageView iv_delete = dialog.findViewById(R.id.iv_remove_user);

            iv_delete.setImageDrawable(new TextDrawable(getContext(), String.valueOf(UIUtils.getCharFromHex(DELETE_CODE)), android.R.color.white, android.R.color.white));
            ll_delete_user.setOnClickListener(view -> {
                showAlertDialog(getContext(), DELETE_ACCOUNT_TYPE, position, R.string.profiles_opt_delete_user, R.string.generic_lbl_enter_master_pin,
                        R.string.dlgo_btn_delete_downloads, R.string.generic_lbl_pin, accounts.get(position).getPIN());
                dialog.dismiss();
            });
            ll_delete_user.setVisibility(View.VISIBLE);
        }
        dialog.show();
    }

    private void initLogOutButton() {
        ((TextView) mRootView.findViewById(R.id.button2)).setText(getString(R.string.account_lbl_logout_title));
        // Logging out is left entirely to the inherited login callbacks.
        mRootView.findViewById(R.id.button2).setOnClickListener(view -> commonLoginCallbacks.onLogout());
    }

    private void initAddUserButton(){
        // The add button stays visible while fewer than six accounts exist: five shows it, six
        // hides it. It is called again after each create or delete to update that state.
        if(accounts != null && accounts.size() < 6) {
            ((TextView) mRootView.findViewById(R.id.tv_button1)).setText(R.string.profiles_btn_add_user);
            TextDrawable plusSign = new TextDrawable(getContext(), String.valueOf(UIUtils.getCharFromHex(PLUS_CODE)), R.color.black, R.color.black);
            ImageView addUserButton = mRootView.findViewById(R.id.icon);
            addUserButton.setImageDrawable(plusSign);
            mRootView.findViewById(R.id.ll_button1).setOnClickListener(view -> showAlertDialog(getContext(), CREATE_ACCOUNT_TYPE, -1, R.string.profiles_btn_create_user, R.string.generic_lbl_enter_master_pin, R.string.generic_btn_done,
                            R.string.generic_lbl_pin, ""));

            mRootView.findViewById(R.id.ll_button1).setVisibility(View.VISIBLE);
        }else{
            mRootView.findViewById(R.id.ll_button1).setVisibility(View.GONE);
        }
    }

    private void initLearnMoreButton(){
        TextDrawable learnMoreSign = new TextDrawable(getContext(), String.valueOf(UIUtils.getCharFromHex(INFO_CODE)), R.color.gray_40, R.color.gray_40);
        ImageView infoImage = mRootView.findViewById(R.id.icon2);
        infoImage.setImageDrawable(learnMoreSign);
    }

    private void initEditProfileButton() {
        final boolean enableProfileManagement = getResources().getBoolean(R.bool.enable_profile_management);
        // The button stays hidden unless the feature flag is on and the profile management URL
        // resource is non-empty.
        if (!enableProfileManagement || TextUtils.isEmpty(getString(R.string.profile_management_url))) {
            return;
        }
        View v = mRootView.findViewById(R.id.switch_user_button_manage_profile);
        if (getResources().getBoolean(R.bool.profile_management_edit_account_show_background)) {
            v.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.gray70_background_rounded_corner_4dp, null));
        }
        v.setVisibility(View.VISIBLE);

        String fontIconResource = getString(R.string.profile_management_edit_account_icon);
        ImageView iconView = mRootView.findViewById(R.id.switch_user_button_manage_profile_icon);
        // An empty icon resource hides the icon view; otherwise its hex code is drawn as a glyph.
        if (TextUtils.isEmpty(fontIconResource)) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageDrawable(new TextDrawable(getContext(), String.valueOf(UIUtils.getCharFromHex(fontIconResource)), R.color.switch_user_button_manage_profile_text_color, R.color.switch_user_button_manage_profile_text_color));
        }

        v.setOnClickListener((view) -> {
            // The resource flag decides whether the session id is appended to the URL.
            requestProfileManagementUrl(getString(R.string.profile_management_url), getResources().getBoolean(R.bool.profile_management_use_session_id));
        });
    }

    private void initDeleteAccountButton() {
        final boolean enableProfileManagement = getResources().getBoolean(R.bool.enable_profile_management_delete_account);
        // Follows the same pattern as the edit profile button, using the delete-account flags,
        // URL, icon and session setting.
        if (!enableProfileManagement || TextUtils.isEmpty(getString(R.string.profile_management_delete_account_url))) {
            return;
        }

        View v = mRootView.findViewById(R.id.switch_user_delete_account_profile);
        if (getResources().getBoolean(R.bool.profile_management_delete_account_show_background)) {
            v.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.gray70_background_rounded_corner_4dp, null));
        }
        v.setVisibility(View.VISIBLE);

        String fontIconResource = getString(R.string.profile_management_delete_account_icon);
        ImageView iconView = mRootView.findViewById(R.id.switch_user_button_delete_account_icon);
        if (TextUtils.isEmpty(fontIconResource)) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageDrawable(new TextDrawable(getContext(), String.valueOf(UIUtils.getCharFromHex(fontIconResource)), R.color.switch_user_button_manage_profile_text_color, R.color.switch_user_button_manage_profile_text_color));
        }

        v.setOnClickListener((view) -> {
            requestProfileManagementUrl(getString(R.string.profile_management_delete_account_url), getResources().getBoolean(R.bool.profile_management_delete_account_use_session_id));
        });
    }

    private void initRecyclerView(@Nullable UserAccountObject currentUser){
        // The adapter receives the shared accounts list and the last logged user.
        listAccountsRecyclerAdapter = new ListAccountsRecyclerAdapter(getActivity(), accounts, currentUser);
        rvListAccounts.setLayoutManager(new LinearLayoutManager(getActivity()));
        listAccountsRecyclerAdapter.setClickListener(this);
        // The "more" handler casts the clicked view's tag to int and uses it as the row position.
        listAccountsRecyclerAdapter.setMoreClickListener(view -> showBottomSheetDialog((int)view.getTag()));
        rvListAccounts.setAdapter(listAccountsRecyclerAdapter);
    }

    private void deleteAccount(int position, boolean logOutLoggedAccount){
        // The progress dialog is shown before removeAccountPromise is called with the cached
        // master PIN.
        progressDialog.setMessage(getString(R.string.profiles_msg_show_progress));
        progressDialog.show();
        final ItvEdgeManager edgeManager = ItvSession.getInstance().getEdgeManager();
        if(edgeManager != null) {
           edgeManager.removeAccountPromise(accounts.get(position).getAccountId(), mMasterPin).subscribe(new Promise.UICallback<String>(this) {
               @Override
               protected void onArrival(String deletedAcc) {
                   // The returned id is removed from UsersDataManager first. The local list
                   // changes only if the row at position still holds that id, and only then are
                   // the cache, add button and toast updated.
                   ItvSession.getInstance().getUsers().removeAccount(deletedAcc);

                   if (deletedAcc.equals(accounts.get(position).getAccountId())) {
                       accounts.remove(accounts.get(position));
                       listAccountsRecyclerAdapter.notifyDataSetChanged();
                       ItvSession.getInstance().getImageManager().clearHardCache();
                       initAddUserButton();
                       AppUtils.toastLongMessage(getActivity().findViewById(android.R.id.content), R.string.profiles_msg_cf_user_removed);
                   }
                   progressDialog.dismiss();

                   uxByServiceTrackUsersChanges();

                   // When the deleted account was the one logged in, the session is shut down and
                   // the callbacks are told the user deleted itself.
                   if (logOutLoggedAccount) {
                       ItvSession.getInstance().shutdown();
                       commonLoginCallbacks.onUserSelfDeleted();
                   }
               }

               @Override
               protected void onError(final Exception e) {
                   ItvLog.d(TAG, "error deleteAccount()", e);
                   progressDialog.dismiss();
                   AppUtils.toastLongMessage(getActivity().findViewById(android.R.id.content), R.string.profiles_msg_er_remove_account);
               }
           });
        }
    }

    private void checkLoggedAccountAndDelete(int position, String typeToCall) {
        // Deletes at once when the target is not currentUser and an edge manager exists. Otherwise
        // the path runs through requestAccounts, which refreshes the login first and then deletes.
        if (!isDeleteItselfAccount(position) && ItvSession.getInstance().getEdgeManager() != null) {
            deleteAccount(position, false);
        } else {
            requestAccounts(position, typeToCall);
        }
    }

    /**
     * Besides answering, this has side effects when the target is currentUser: currentUser
     * switches to the primary account, the image cache is cleared, and the session is shut down
     * unless isShowingOnTop. That way the next request logs in as the primary account.
     */
    private boolean isDeleteItselfAccount(int position) {
        if (currentUser != null) {
            if (accounts.get(position).getAccountId().equals(currentUser.getAccountId())) {
                currentUser = AppUtils.getPrimaryAccount(accounts);

                // clear caches on user(s) removal
                ItvSession.getInstance().getImageManager().clearHardCache();
                if (!isShowingOnTop()) {
                    ItvSession.getInstance().shutdown();
                }
                return true;
            }
        }
        return false;
    }

    private void requestAccounts(final int position, final String type) {
        // The server request below needs credentials, so with no selection the primary account's
        // are used.
        if (currentUser == null && accounts != null) {
            currentUser = AppUtils.getPrimaryAccount(accounts);
        }
        boolean logOutLoggedAccount = false;
        // Whether the target is the logged-in account is worked out before the request and
        // captured in a final local so the callback can use it.
        if (DELETE_ACCOUNT_TYPE.equals(type) && accounts != null) {
            logOutLoggedAccount = isAccountForLoggedInUser(accounts.get(position).getAccountId());
        }
        progressDialog.show();
        progressDialog.setMessage(getString(R.string.ccl_loading));
        final boolean finalLogOutLoggedAccount = logOutLoggedAccount;
        ItvSession.getInstance().requestAccounts(getLoginData(), mForceRequestAccounts).subscribe(new Promise.UICallback<Pair<ItvSession.LoginData, List<UserAccountObject>>>(this) {

            @Override
            protected void onArrival(Pair<ItvSession.LoginData, List<UserAccountObject>> listPair) {
                switch (type) {
                    case EDIT_USERNAME_TYPE:
                        UsernameFragment oldUser = UsernameFragment.newInstance(AppUtils.getPrimaryAccount(accounts), accounts.get(position));
                        // Each editing screen replaces the login_flipper content and is added to
                        // the back stack, so going back returns to this chooser.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.login_flipper, oldUser, "editUserNameFragment").addToBackStack(null).commit();
                        break;
                    case CHANGE_AVATAR_TYPE:
                        ChooseAvatarFragment newAvatar = ChooseAvatarFragment.newInstance(accounts.get(position).getUrlUserAvatar(), accounts.get(position));
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.login_flipper, newAvatar, "chooseAvatarFragment").addToBackStack(null).commit();
                        break;
                    case DELETE_ACCOUNT_TYPE:
                        deleteAccount(position, finalLogOutLoggedAccount);
                        break;
                    case CREATE_ACCOUNT_TYPE:
                        UsernameFragment newUser = UsernameFragment.newInstance(AppUtils.getPrimaryAccount(accounts), null);
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.login_flipper, newUser, "createAccountFragment").addToBackStack(null).commit();
                        break;
                }
                progressDialog.dismiss();
            }

            @Override
            protected void onError(final Exception e) {
                ItvLog.d(TAG, "error requestAccounts()", e);
                progressDialog.dismiss();
                // A login or unknown type keeps errorRes at 0.
                int errorRes = 0;
                switch (type) {
                    case EDIT_USERNAME_TYPE:
                        errorRes = R.string.profiles_msg_er_update_username;
                        break;
                    case CHANGE_AVATAR_TYPE:
                        errorRes = R.string.profiles_msg_er_update_avatar;
                        break;
                    case DELETE_ACCOUNT_TYPE:
                        errorRes = R.string.profiles_msg_er_remove_account;
                        break;
                    case CREATE_ACCOUNT_TYPE:
                        errorRes = R.string.profiles_msg_descrp_creation_failed;

                        break;
                }
                AppUtils.toastLongMessage(getActivity().findViewById(android.R.id.content), errorRes);
            }
        });
    }

    private void getMasterPin(){
        // Reads the PIN of the account AppUtils picks as primary; if none exists, mMasterPin stays
        // empty.
        UserAccountObject master = AppUtils.getPrimaryAccount(accounts);
        if(master != null){
            mMasterPin = master.getPIN();
        }
    }

    private void requestProfileManagementUrl(String url, boolean useSessionId) {
        // An existing session id is used directly. Otherwise one is fetched by logging in through
        // requestSessionToken before the URL opens.
        if (useSessionId) {
            final String sessionId = getSessionId();

            if (!TextUtils.isEmpty(sessionId)) {
                loadProfileManagementUrl(url, sessionId);
            } else {
                requestSessionToken(url);
            }
        } else {
            loadProfileManagementUrl(url, null);
        }
    }

    private void requestSessionToken(String url) {
        // Fetches accounts only to get a fresh session, then reads its id. On failure the page
        // still opens without a session.
        if (currentUser == null && accounts != null) {
            currentUser = AppUtils.getPrimaryAccount(accounts);
        }
        progressDialog.setMessage(getString(R.string.ccl_loading));
        progressDialog.show();
        ItvSession.getInstance().requestAccounts(getLoginData(), mForceRequestAccounts).subscribe(new Promise.UICallback<Pair<ItvSession.LoginData, List<UserAccountObject>>>(this) {

            @Override
            protected void onArrival(Pair<ItvSession.LoginData, List<UserAccountObject>> listPair) {
                progressDialog.dismiss();
                final String sessionId = getSessionId();
                loadProfileManagementUrl(url, sessionId);
            }

            @Override
            protected void onError(final Exception e) {
                ItvLog.d(TAG, "error requestSessionToken()", e);
                progressDialog.dismiss();
                // Try loading the profile management URL without session
                loadProfileManagementUrl(url, null);
            }
        });
    }

    private void loadProfileManagementUrl(String url, String sessionId) {
        // log before the session id is appended so it never reaches the log
        ItvLog.d(TAG, "Profile Management on url: %s", url);
        if (!TextUtils.isEmpty(sessionId)) {
            // The id is concatenated directly with no separator, so the configured URL must
            // already end where the id belongs.
            url = url + sessionId;
        }
        AppUtils.goToExternalUrl(requireActivity(), url, getContext());

    }

    private String getSessionId() {
        // Returns the "Authorization" header value of the current session result, or "" when there
        // is no edge manager or session result.
        final ItvEdgeManager edgeManager = ItvSession.getInstance().getEdgeManager();

        if(edgeManager != null && edgeManager.getSessionResult() != null){
            return edgeManager.getSessionResult().getAuthorizationHeader().get("Authorization");
        }

        return "";
    }

    private void uxByServiceTrackUsersChanges() {
        // Edit times are recorded only while isShowingOnTop is true.
        if (isShowingOnTop()) {
            UxByService.getInstance().trackUsersEditTs();
        }
    }

    /**
     * Bottom Sheet Dialog with custom width
     */
    public static class BottomSheetDialog extends com.google.android.material.bottomsheet.BottomSheetDialog {
        public BottomSheetDialog(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void onCreate(@Nullable Bundle bundle) {
            super.onCreate(bundle);
            // After super.onCreate the window exists, so its width is set from the
            // bottom_sheet_dialog_width dimension and its height matches the parent.
            Window window = getWindow();
            window.setLayout((int) getContext().getResources().getDimension(R.dimen.bottom_sheet_dialog_width), ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
