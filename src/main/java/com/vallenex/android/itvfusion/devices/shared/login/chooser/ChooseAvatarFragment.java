/*
 * Shows a grid of avatar keys and lets the user pick one, with the current avatar preselected from
 * the arguments. Done takes one of two paths. When a user account was passed in, the account is
 * updated through the session and an EventBusRefreshAccounts event is posted on success, with the
 * old avatar restored on failure. Otherwise the chosen avatar string is posted on the EventBus.
 * Both successful paths then leave the screen through the back dispatcher, and Cancel always does.
 */
package com.vallenex.android.itvfusion.devices.shared.login.chooser;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.vallenex.android.ItvSession;
import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.backoffice.UserAccountFullInfo;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.databinding.FragmentChooseAvatarBinding;
import com.vallenex.android.itvfusion.devices.shared.adapters.AvatarsAdapter;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.itvfusion.devices.shared.utils.BrandedProgressDialog;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.LoginUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.widget.TextDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChooseAvatarFragment extends Fragment {

    /**
     * Hex code converted with UIUtils.getCharFromHex into the single character that TextDrawable
     * draws as the Done button's icon.
     */
    protected static final String CHECKED_CODE = "e906";

    private FragmentChooseAvatarBinding binding;
    private AvatarsAdapter avatarsAdapter;
    /**
     * Starts empty and is replaced in onCreateView by the keys of LoginUtils.AVATARS. Grid
     * positions index this list.
     */
    private List<String> mListAvatars = Collections.emptyList();
    private String mSelectedAvatar = "";
    private static final String ARG_SELECTED_AVATAR = "selectedAvatar";
    private static final String ARG_SELECTED_USER = "selectedUser";
    private ProgressDialog progressDialog;
    private UserAccountObject mSelectedUser = null;
    /**
     * Avatar URL the account had before this screen changed it, kept so that onError can put it
     * back.
     */
    private String mSavedUserAvatar = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSelectedAvatar = getArguments().getString(ARG_SELECTED_AVATAR);
            mSelectedUser = getArguments().getParcelable(ARG_SELECTED_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_choose_avatar, container, false);
        // The grid order follows the key-set iteration order of LoginUtils.AVATARS. Item clicks
        // map a position back to a key through this same list.
        mListAvatars = new ArrayList<>(LoginUtils.AVATARS.keySet());
        progressDialog = BrandedProgressDialog.newInstance(getContext());
        progressDialog.setMessage(getString(R.string.profiles_msg_show_progress));
        initAvatarsGridView();
        initDoneButton();
        initCancelButton();
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsEventListenerImpl.screenPresented("ChangeAvatar");
    }


    /**
     * param1 is the avatar to preselect, and param2 is the account to update. Passing a null
     * account makes Done only broadcast the choice.
     */
    public static ChooseAvatarFragment newInstance(String param1, UserAccountObject param2) {
        ChooseAvatarFragment fragment = new ChooseAvatarFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SELECTED_AVATAR, param1);
        args.putParcelable(ARG_SELECTED_USER, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private void initDoneButton() {
        binding.includeButtons.icon.setImageDrawable(new TextDrawable(getContext(), String.valueOf(UIUtils.getCharFromHex(CHECKED_CODE)), R.color.black, R.color.black));
        binding.includeButtons.tvButton1.setAllCaps(true);
        binding.includeButtons.tvButton1.setText(getString(R.string.generic_btn_done));

        binding.includeButtons.llButton1.setOnClickListener(view -> {
            // Done does nothing until an avatar is selected.
            if (avatarsAdapter == null || avatarsAdapter.getSelectedAvatar().equals("")) {
                return;
            }
            mSelectedAvatar = avatarsAdapter.getSelectedAvatar();
            if (mSelectedUser != null) {
                // Choosing the avatar the account already has returns without saving and without
                // leaving the screen.
                if (mSelectedAvatar.equals(mSelectedUser.getUrlUserAvatar())) return;
                // The old URL is saved before the account object is changed in place, so a failed
                // update can roll it back.
                mSavedUserAvatar = mSelectedUser.getUrlUserAvatar();
                mSelectedUser.setUrlUserAvatar(mSelectedAvatar);
                updateAccount(mSelectedUser);
            } else {
                // Without an account, listeners on the default EventBus receive the bare avatar
                // string.
                EventBus.getDefault().post(mSelectedAvatar);
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
            }
        });

    }

    private void initCancelButton() {
        binding.includeButtons.button2.setText(getString(R.string.generic_btn_cancel));
        binding.includeButtons.button2.setOnClickListener(view -> requireActivity().getOnBackPressedDispatcher().onBackPressed());
    }

    private void initAvatarsGridView() {
        avatarsAdapter = new AvatarsAdapter(getContext(), mListAvatars);
        setGridViewWidth();
        avatarsAdapter.setSelectedAvatar(mSelectedAvatar);
        binding.gvAvatars.setAdapter(avatarsAdapter);
        binding.gvAvatars.setOnItemClickListener((adapterView, view, i, l) -> {
            // Selection is tracked by the adapter, and the grid is redrawn so that the previous
            // highlight clears.
            avatarsAdapter.setSelectedAvatar(mListAvatars.get(i));
            avatarsAdapter.notifyDataSetChanged();
        });
    }

    private void setGridViewWidth() {
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (LayoutUtils.isTablet()) {
            // On tablets the width is the screen width minus twice spacing6, divided by 1.8 and
            // truncated. For example, a 1800px screen with a 48px spacing gives (1800 - 96) / 1.8
            // = 946.67, so 946px. Phones keep MATCH_PARENT.
            width = (int) ((LayoutUtils.getScreenWidth() - getResources().getDimensionPixelOffset(R.dimen.spacing6) * 2) / 1.8);
        }
        binding.gvAvatars.getLayoutParams().width = width;
    }

    private void updateAccount(UserAccountObject userAccountObject) {
        progressDialog.show();
        // The progress dialog stays up until either callback dismisses it. Promise.UICallback
        // delivers both outcomes with the activity, so the views can be touched there.
        ItvSession.getInstance().getUsers().updateAccount(ItvSession.getInstance().getSessionData(), userAccountObject, true)
                .subscribe(new Promise.UICallback<UserAccountFullInfo>(getActivity()) {
                    @Override
                    protected void onArrival(UserAccountFullInfo account) {

                        progressDialog.dismiss();
                        // Account screens listening on the EventBus get the updated account,
                        // tagged "change_avatar", before this screen closes.
                        EventBus.getDefault().post(new EventBusRefreshAccounts(account, "change_avatar"));
                        requireActivity().getOnBackPressedDispatcher().onBackPressed();

                    }

                    @Override
                    protected void onError(Exception ex) {
                        // Restores the URL on the same object the caller passed in, so the caller
                        // does not keep the failed avatar. The screen stays open for another try.
                        userAccountObject.setUrlUserAvatar(mSavedUserAvatar);
                        AppUtils.toastLongMessage(ChooseAvatarFragment.this.getActivity().findViewById(android.R.id.content), R.string.profiles_msg_er_update_avatar);
                        progressDialog.dismiss();
                    }
                });
    }
}
