/*
 * Lets the user either create a new profile or rename an existing one, depending on whether a
 * selected user was passed in through newInstance. onCreate reads the arguments, and onCreateView
 * builds either the create layout (avatar picker plus create button) or the rename layout
 * (prefilled name plus done button). A TextWatcher keeps the username field's error state current,
 * and both button handlers read that error state before doing anything. The avatar key arrives as
 * a String event on the default EventBus. The result goes to the backend through a Promise, and on
 * success the fragment pops itself and posts EventBusRefreshAccounts.
 */
package com.vallenex.android.itvfusion.devices.shared.login.chooser;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.vallenex.android.ItvSession;
import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.backoffice.UserAccountFullInfo;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.databinding.FragmentUsernameBinding;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.itvfusion.devices.shared.utils.BrandedProgressDialog;
import com.vallenex.android.throwables.EdgeCommError;
import com.vallenex.android.throwables.EdgeCommException;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LoginUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.widget.TextDrawable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UsernameFragment extends Fragment {
    private final String TAG = getClass().getSimpleName();
    private static final String ARG_PRIMARY_ACCOUNT = "primary";
    private static final String ARG_SELECTED_USER = "selectedUser";
    /**
     * Turned into a single character by UIUtils.getCharFromHex and drawn as text by TextDrawable
     * to serve as the confirm button's icon.
     */
    private static final String CHECKED_CODE = "e906";
    /**
     * Key into LoginUtils.AVATARS used whenever no avatar has been chosen yet.
     */
    private static final String DEFAULT_AVATAR_KEY = "2";
    private UserAccountObject mPrimaryAccount;
    private ProgressDialog progressDialog;
    /**
     * An empty string means no avatar chosen; initAvatar and the create handler both test for
     * exactly "".
     */
    private String mSelectedAvatar = "";
    /**
     * Null selects create mode and non-null selects rename mode; onCreateView branches on this
     * value.
     */
    private UserAccountObject mSelectedUser = null;
    private FragmentUsernameBinding binding;

    public UsernameFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, both accounts stay null, so the fragment falls into create mode and
        // the create button then returns without acting.
        if (getArguments() != null) {
            mPrimaryAccount = getArguments().getParcelable(ARG_PRIMARY_ACCOUNT);
            mSelectedUser = getArguments().getParcelable(ARG_SELECTED_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The theme is set on the inflater's context before inflate so that the Material
        // components in the layout resolve their attributes.
        inflater.getContext().setTheme(R.style.CustomMaterialComponentTheme);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_username, container, false);
        progressDialog = BrandedProgressDialog.newInstance(getContext());
        progressDialog.setMessage(getString(R.string.profiles_msg_show_progress));

        if (mSelectedUser == null) {
            binding.tvTitle.setText(getString(R.string.profiles_lbl_add_page_title));
            initAvatar();
            initCreateUserButton();
        } else {
            binding.tvTitle.setText(getString(R.string.profiles_lbl_update_username_title));
            initEditUsernameButton();
        }
        initCancelButton();
        // Attached after initEditUsernameButton has prefilled the name, so the prefill does not
        // trigger validation, and the error stays null until the user edits the field.
        initUsernameEditTextListener();

        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check keeps repeated onStart calls from registering twice. Registration
        // lasts until onDestroy, not onStop, so String events keep arriving while the fragment is
        // stopped on the back stack.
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
        AnalyticsEventListenerImpl.screenPresented("UpdateUsername");
    }

    /**
     * EventBus delivers by parameter type, so every String posted on the default bus while
     * registered replaces the avatar key.
     */
    @Subscribe
    public void updateAvatar(String avatar) {
        mSelectedAvatar = avatar;
    }

    public static UsernameFragment newInstance(UserAccountObject primaryAccount, UserAccountObject selectedUser) {
        UsernameFragment fragment = new UsernameFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PRIMARY_ACCOUNT, primaryAccount);
        args.putParcelable(ARG_SELECTED_USER, selectedUser);
        fragment.setArguments(args);
        return fragment;
    }

    private void initCreateUserButton() {
        binding.includeButtons.icon.setImageDrawable(new TextDrawable(getContext(),
                String.valueOf(UIUtils.getCharFromHex(CHECKED_CODE)), R.color.black, R.color.black));
        binding.includeButtons.tvButton1.setAllCaps(true);
        binding.includeButtons.tvButton1.setText(getString(R.string.profiles_btn_create_user));
        binding.includeButtons.llButton1.setOnClickListener(view -> {
            // Get the username
            String username = binding.etUsername.getText().toString().trim();
            if (username.isEmpty()) {
                showErrorDialog(R.string.error_username_empty);
                return;
            }

            // These checks return silently with no dialog. This happens with no primary account,
            // with no avatar key, or when the field still shows a format error from
            // validateUsername.
            if (mPrimaryAccount == null || mSelectedAvatar.equals("") || binding.tilUsername.getError() != null) {
                return;
            }

            // This is the same object as mPrimaryAccount, not a copy. The name, avatar and flags
            // are written onto the primary account itself, and that account's PIN is then sent
            // alongside it in addAccount.
            final UserAccountObject object = mPrimaryAccount;
            object.setRequiresPin(false);
            object.setLoginRequired(false);
            object.setName(username);
            object.setUrlUserAvatar(mSelectedAvatar);
            addAccount(object);
        });
    }

    private void fillUsernameFieldWithSelectedUsername() {
        if (mSelectedUser != null) {
            binding.etUsername.setText(mSelectedUser.getName());
        }
    }

    private void initEditUsernameButton() {
        fillUsernameFieldWithSelectedUsername();
        binding.includeButtons.icon.setImageDrawable(new TextDrawable(getContext(),
                String.valueOf(UIUtils.getCharFromHex(CHECKED_CODE)), R.color.black, R.color.black));
        binding.includeButtons.tvButton1.setAllCaps(true);
        binding.includeButtons.tvButton1.setText(getString(R.string.generic_btn_done));

        binding.includeButtons.llButton1.setOnClickListener(view -> {
            // The keyboard is hidden first, so the error dialog or the pop that follows is not
            // covered by the soft keyboard.
            AppUtils.hideSoftKeyboard(binding.etUsername);
            // Get the username
            String username = binding.etUsername.getText().toString().trim();
            if (username.isEmpty()) {
                // Passes an explicit title, because the one-argument overload would use the
                // creation-failed title.
                showErrorDialog(R.string.profiles_msg_title_update_failed, R.string.error_username_empty);
                return;
            }

            // If validateUsername left an error on the field, the click does nothing and no dialog
            // appears.
            if (binding.tilUsername.getError() == null) {
                mSelectedUser.setName(username);
                updateAccount(mSelectedUser);
            }
        });
    }

    /*
     * for both create user and edit user pages
     * */
    private void initCancelButton() {
        binding.includeButtons.button2.setText(getString(R.string.generic_btn_cancel));
        binding.includeButtons.button2.setOnClickListener(view -> {
            AppUtils.hideSoftKeyboard(binding.etUsername);
            getActivity().onBackPressed();
        });
    }

    private void setDefaultAvatar() {
        mSelectedAvatar = DEFAULT_AVATAR_KEY;
        // If the fragment's context is gone, requireContext throws. A key missing from
        // LoginUtils.AVATARS would give null here.
        binding.avatar.setImageDrawable(ContextCompat.getDrawable(requireContext(), LoginUtils.AVATARS.get(DEFAULT_AVATAR_KEY)));
    }

    private void initAvatar() {
        // mSelectedAvatar is a field, so it keeps its value when the view is rebuilt. When
        // onCreateView runs again after returning from the avatar chooser, a non-empty key is
        // shown instead of the default.
        if (mSelectedAvatar.equals("")) {
            setDefaultAvatar();
        } else {
            AppUtils.setAvatar(binding.avatar, mSelectedAvatar);
        }

        binding.avatar.setOnClickListener(view -> {
            AppUtils.hideSoftKeyboard(binding.etUsername);
            // Passes the current key so the chooser can start from it; the back stack entry lets
            // the back button return here.
            final Fragment chooseAvatarFragment = ChooseAvatarFragment.newInstance(mSelectedAvatar, null);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.login_flipper, chooseAvatarFragment, "chooseAvatarFragment")
                    .addToBackStack(null).commit();
        });
        binding.llAvatar.setVisibility(View.VISIBLE);
    }

    private void addAccount(UserAccountObject account) {
        // The dialog is dismissed in both callbacks, so it is never left showing.
        progressDialog.show();
        ItvSession.getInstance().getEdgeManager()
                .addAccountPromise(account, mPrimaryAccount.getPIN())
                .subscribe(new Promise.UICallback<UserAccountFullInfo>(getActivity()) {
                    @Override
                    protected void onArrival(final UserAccountFullInfo result) {
                        progressDialog.dismiss();
                        // The fragment is popped first and the refresh event is posted afterward,
                        // so listeners see the created account with this screen already gone.
                        getActivity().onBackPressed();
                        EventBus.getDefault().post(new EventBusRefreshAccounts(result, "create"));
                    }

                    @Override
                    protected void onError(final Exception ex) {
                        ItvLog.d(TAG, "error addAccount()", ex);
                        progressDialog.dismiss();
                        // Only EdgeCommException maps to a specific string resource. Any other
                        // exception gives 0, which makes showErrorDialog fall back to its generic
                        // creation-failed text.
                        int errorMessage = ex instanceof EdgeCommException ? EdgeCommError.getMessageForError(ex) : 0;
                        showErrorDialog(errorMessage);
                    }
                });
    }

    //
// Text change listeners
//
    private void initUsernameEditTextListener() {
        binding.etUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { //NOSONAR
            }  //NOSONAR

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit revalidates the whole text, not just the changed span.
                validateUsername(binding.etUsername.getText().toString());
            }
        });
    }

    private void validateUsername(String username) {
        // An empty or all-space name is flagged before the per-character loop. For example, "   "
        // gets the format error even though spaces alone pass the character regex.
        if (username.trim().isEmpty()) {
            binding.tilUsername.setError(getString(R.string.profiles_msg_er_username_wrong_format));
            return;
        }
        // Each valid character clears the error, and the first invalid one sets it and stops the
        // loop. For "Ann 2", every character matches and the error ends up null. For "Ann_2", the
        // loop stops at '_' with the error set.
        for (int i = 0; i < username.length(); i++) {
            String sub = Character.toString(username.charAt(i));
            if (!sub.matches("[a-zA-Z0-9 ]+")) {
                binding.tilUsername.setError(getString(R.string.profiles_msg_er_username_wrong_format));
                break;
            } else {
                binding.tilUsername.setError(null);
            }
        }
    }

    private void showErrorDialog(int errorMessage) {
        showErrorDialog(R.string.profiles_msg_title_creation_failed, errorMessage);
    }

    private void showErrorDialog(int errorTitle, int errorMessage) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();

        dialog.setTitle(errorTitle);
        // The fallback message depends on the title. With the creation title and message 0, the
        // dialog shows profiles_msg_descrp_creation_failed. With any other title, such as
        // username_taken from updateAccount, it shows profiles_msg_er_update_username.
        boolean isCreateTitle = errorTitle == R.string.profiles_msg_title_creation_failed;
        // Resource IDs are positive, so 0 serves as the "no specific message" marker from the
        // error handlers.
        if (errorMessage > 0) {
            dialog.setMessage(getString(errorMessage));
        } else {
            dialog.setMessage(getString(isCreateTitle ? R.string.profiles_msg_descrp_creation_failed : R.string.profiles_msg_er_update_username));
        }

        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.generic_btn_dismiss),
                (dialogInterface, i) -> dialogInterface.dismiss());
        dialog.show();
    }


    private void updateAccount(final UserAccountObject account) {
        progressDialog.show();
        // The rename uses the current session data rather than the primary account's PIN.
        ItvSession.getInstance().getUsers().updateAccount(ItvSession.getInstance().getSessionData(), account, true)
                .subscribe(new Promise.UICallback<UserAccountFullInfo>(getActivity()) {
                    @Override
                    protected void onArrival(final UserAccountFullInfo result) {
                        progressDialog.dismiss();
                        EventBus.getDefault().post(new EventBusRefreshAccounts(result, "edit_username"));
                        UsernameFragment.this.getActivity().onBackPressed();
                    }

                    @Override
                    protected void onError(final Exception ex) {
                        int errorMessage = ex instanceof EdgeCommException ? EdgeCommError.getMessageForError(ex) : 0;
                        // Every update failure uses the username-taken title, whatever the
                        // exception. Only the message text varies with EdgeCommError.
                        showErrorDialog(R.string.profiles_msg_title_username_taken, errorMessage);
                        progressDialog.dismiss();
                    }
                });
    }


}
