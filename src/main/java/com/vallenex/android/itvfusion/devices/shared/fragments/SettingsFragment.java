/*
 * Builds the settings screen: setupViews finds the rows and routes their clicks to this fragment,
 * then setupUI fills in the version text and shows or hides rows from the session's features.
 * Clicks open the decoder dialog or ask the host SharedMain activity to present another screen;
 * the smart highlights switch updates the session through onCheckedChanged. onCreate must run
 * before onCreateView, because setupUI reads the session field that onCreate stores. When the host
 * is not a SharedMain, the navigation rows do nothing.
 */
package com.vallenex.android.itvfusion.devices.shared.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.vallenex.android.ItvSession;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.SharedMain;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;

public class SettingsFragment extends SharedFragment<Pair<String, String>> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static final String KEY_CAST_APP_ID = "pref_cast_app_id";
    public static final String KEY_PLAYER_MAX_BUFFER_TIME_MILLIS = "pref_player_max_buffer_time_millis";

    private TextView aboutSummary;
    private View decoderRow;
    private FrameLayout smartHighlightsRow;
    private Switch smartHighlightsToggle;
    private View downloadRow;
    private FrameLayout uiComponentsRow;

    private SharedMain sharedMain = null;
    private ItvSession session;

    /**
     * Returns true whatever session is passed, so the settings screen is always offered.
     */
    public static boolean isEnabled(ItvSession session) {
        return true;
    }

    private void setupViews(View rootView) {
        View aboutSelector = rootView.findViewById(R.id.about_row);
        aboutSummary = rootView.findViewById(R.id.about_summary);
        decoderRow = rootView.findViewById(R.id.decoder_row);
        smartHighlightsRow = rootView.findViewById(R.id.smart_highlights_row);
        smartHighlightsToggle = rootView.findViewById(R.id.smart_highlights_switch);
        downloadRow = rootView.findViewById(R.id.download_row);
        uiComponentsRow = rootView.findViewById(R.id.ui_components_row);

        // The smart highlights row gets no click listener; its switch reports through
        // onCheckedChanged.
        aboutSelector.setOnClickListener(this);
        decoderRow.setOnClickListener(this);
        downloadRow.setOnClickListener(this);
        uiComponentsRow.setOnClickListener(this);
    }

    private void setupUI() {
        // The label and the app version are joined with a single space.
        aboutSummary.setText(String.format("%s %s", getString(R.string.set_lbl_version), AppUtils.getAppVersion(requireContext())));

        if (ItvSession.getInstance().isDownloadsFeatureConfigured()) {
            downloadRow.setVisibility(View.VISIBLE);
        } else {
            downloadRow.setVisibility(View.GONE);
        }

        // Uses the session cached in onCreate, so it is non-null only if onCreate ran first.
        if (hasDecoderOption(session)) {
            decoderRow.setVisibility(View.VISIBLE);
        } else {
            decoderRow.setVisibility(View.GONE);
        }

        // Without the smart highlights feature the row's visibility is not changed here and the
        // switch gets no listener.
        if (ItvSession.getInstance().getSessionData().hasSmartHighlights()) {
            smartHighlightsRow.setVisibility(View.VISIBLE);
            smartHighlightsToggle.setChecked(ItvSession.getInstance().isSmartHighlightEnabled());
            // listens from here on: showing the stored state is no toggle by the user
            smartHighlightsToggle.setOnCheckedChangeListener(this);
        }

        // the UI components row is always hidden
        uiComponentsRow.setVisibility(View.GONE);
    }

    public SettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // Cached once, before onCreateView calls setupUI and hasDecoderOption with it.
        this.session = ItvSession.getInstance();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_fragment_layout, container, false);
        final FragmentActivity activity = getActivity();
        // Any host that is not a SharedMain, or a null activity, leaves sharedMain null, and the
        // download, about and UI components clicks are ignored.
        if(activity instanceof SharedMain) {
            sharedMain = (SharedMain) activity;
        }
        setupViews(v);
        setupUI();
        return v;
    }

    @Override
    public ItvFragmentType getType() {
        return ItvFragmentType.SETTINGS;
    }

    @Override
    protected View getContentView(ViewGroup container) {
        return null;
    }

    @Override
    protected View getTitleView(ViewGroup container) {
        return null;
    }

    @Override
    public void refresh() {
        // nothing to refresh
    }

    private void initSelectionDialog(Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(getString(R.string.set_lbl_media_decoder_title));

        // The layout's root is the RadioGroup, inflated without a parent because the dialog
        // becomes its parent.
        RadioGroup radioGroup = (RadioGroup) getLayoutInflater().inflate(R.layout.decoder_type_dialog_layout, null);
        RadioButton hardwareRadioButton = radioGroup.findViewById(R.id.radio_hardware);
        RadioButton softwareRadioButton = radioGroup.findViewById(R.id.radio_software);

        // A missing preference reads as empty, and any value other than the hardware option checks
        // the software button.
        String playerType = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_player_decoder_type", "");

        if(playerType.equals("set_opt_decoder_type_hardware") ) {
            hardwareRadioButton.setChecked(true);
        } else {
            softwareRadioButton.setChecked(true);
        }

        dialog.setView(radioGroup);
        dialog.setPositiveButton(R.string.generic_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String decoderType = hardwareRadioButton.isChecked() ? "set_opt_decoder_type_hardware" : "set_opt_decoder_type_software";
                // The hardware or software choice becomes a single flag: true exactly when
                // software is checked.
                ItvSession.getInstance().setSoftwareDecoderEnabled("set_opt_decoder_type_software".equals(decoderType), true);
            }
        });
        // Cancel closes the dialog and leaves the decoder setting unchanged.
        dialog.setNegativeButton(R.string.generic_btn_cancel, (dialog2, which) -> dialog2.dismiss());
        dialog.create().show();
    }

    private void setSmartHighlightEnabled(boolean enabled) {
        ItvSession.getInstance().toggleSmartHighlight(enabled);
        // The timestamp records when the feature was switched on; switching it off stores -1.
        ItvSession.getInstance().setSmartHighlightEnabledTimestamp(enabled ? System.currentTimeMillis() : -1);
    }


    private static boolean hasDecoderOption(ItvSession session) {
        return session.isDecoderPreferenceEnabled();
    }

    @Override
    public void onClick(View v) {
        // Views with any other id fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.decoder_row:
                initSelectionDialog(getContext());
                break;
            case R.id.download_row:
                if (null != sharedMain) {
                    sharedMain.presentDownloadSettingsFragment();
                }
                break;
            case R.id.about_row:
                if (null != sharedMain) {
                    sharedMain.presentAboutFragment();
                }
                break;
            case R.id.ui_components_row:
                if (null != sharedMain) {
                    sharedMain.presentUIComponentsFragment();
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the smart highlights switch is handled; other buttons with this listener are
        // ignored.
        if (buttonView.getId() == R.id.smart_highlights_switch) {
            setSmartHighlightEnabled(isChecked);
        }
    }
}
