/*
 * Builds the download settings screen for the current customer, storing its values in a
 * SharedPreferences file named after the customer id. The quality, network and location lists are
 * filled from the session's download manager, the user preferences and the device's external
 * storage directories. While the fragment is resumed it listens for preference changes, and each
 * change refreshes that preference's summary and passes the new value, read back from user
 * preferences, to the download manager. onCreatePreferences must run first, since it sets the
 * preference fields that the change handlers compare keys against.
 */
package com.vallenex.android.itvfusion.devices.shared.downloads.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.UserPreferences;
import com.vallenex.android.backoffice.configurables.VideoQualityLevel;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.SharedMain;
import com.vallenex.android.offline.DownloadManager;
import com.vallenex.android.offline.DownloadSettingsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadSettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String TAG = "DownloadSettingsFragment";

    /**
     * Parallel arrays filled by initQualityPreference: a title and its bitrate string share an
     * index, which updatePrefSummary relies on to map a stored bitrate back to its title.
     */
    private String[] qualityEntries;
    private String[] qualityValues;
    private ListPreference mQualityPreference;
    private ListPreference mNetworkPreference;
    private DownloadLocationListPreference mLocationPreference;
    private AvailableSpacePreference mAvailableSpace;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        String customerId = ItvSession.getInstance().getUserPreferences().getCustomerId();
        // Naming the file before loading the XML binds this screen's reads and writes to the
        // per-customer file instead of the default one.
        getPreferenceManager().setSharedPreferencesName(customerId);
        // With readAgain set to true, the XML defaults are applied to that file for any key it
        // does not yet hold; existing values are kept.
        PreferenceManager.setDefaultValues(requireContext(), customerId,Context.MODE_PRIVATE,
                R.xml.download_settings_preferences, true);
        setPreferencesFromResource(R.xml.download_settings_preferences, rootKey);
        mQualityPreference = (ListPreference) getPreferenceManager().findPreference("dl_bitrate");
        mLocationPreference = (DownloadLocationListPreference) getPreferenceManager().findPreference("dl_location");
        mNetworkPreference = (ListPreference) getPreferenceManager().findPreference("dl_network");
        mAvailableSpace = (AvailableSpacePreference) getPreferenceManager().findPreference("dl_available_space");
        // These calls must follow all four lookups, because updatePrefSummary compares keys
        // against the quality, network and location fields.
        initQualityPreference(mQualityPreference);
        initNetworkPreference(mNetworkPreference);
        initLocationPreference(mLocationPreference);

        // The available-space preference gets a download manager only when the host activity is
        // SharedMain; the quality list uses the session's manager instead.
        if (getActivity() instanceof SharedMain) {
            DownloadManager downloadManager = ((SharedMain) getActivity()).getDownloadManager();
            mAvailableSpace.setDownloadManager(downloadManager);
        }
    }

    private void initQualityPreference(ListPreference mQualityPreference) {
        String preferredBitrate = ItvSession.getInstance().getUserPreferences().getDownloadPreferredBitrate();
        DownloadManager downloadManager = ItvSession.getInstance().getDownloadManager();
        List<VideoQualityLevel> videoQualityLevels = downloadManager.getVideoQualityLevels();
        int size = videoQualityLevels.size();
        // An empty level list is replaced by the manager's defaults once; if that still yields
        // nothing, both arrays are empty and the list has no entries.
        if (size == 0) {
            downloadManager.setDefaultVideoQualityLevels();
            videoQualityLevels = downloadManager.getVideoQualityLevels();
            size = videoQualityLevels.size();
        }

        qualityEntries = new String[size];
        qualityValues = new String[size];
        for (int i = 0; i < size; i++) {
            qualityEntries[i] = videoQualityLevels.get(i).getTitle();
            qualityValues[i] = String.valueOf(videoQualityLevels.get(i).getBitrate());
        }
        mQualityPreference.setEntries(qualityEntries);
        mQualityPreference.setEntryValues(qualityValues);
        // The bitrate stored in user preferences becomes both the default and the current value,
        // so the list opens on it whatever the per-customer file held.
        mQualityPreference.setDefaultValue(preferredBitrate);
        mQualityPreference.setValue(preferredBitrate);
        updatePrefSummary(mQualityPreference);
    }

    private void initNetworkPreference(ListPreference mNetworkPreference) {
        String preferredNetwork = ItvSession.getInstance().getUserPreferences().getDownloadPreferredNetwork();
        mNetworkPreference.setValue(preferredNetwork);
        updatePrefSummary(mNetworkPreference);
    }

    private void initLocationPreference(DownloadLocationListPreference mStoragePreference) {
        String locationTitle = getString(R.string.dlgo_lbl_settings_download_location_title);

        ArrayList<CharSequence> locationNames = new ArrayList<>();
        ArrayList<String> locationPaths = new ArrayList<>();

        ArrayList<Long> freeVolume = new ArrayList<>();
        ArrayList<Long> totalVolume = new ArrayList<>();

        List<File> storages = DownloadSettingsUtil.getExternalStorageDirs(getContext());
        if (storages.size() > 0) {
            for (int i = 0; i < storages.size(); i++) {
                File location = storages.get(i);

                // Directories that are missing, unreadable or unwritable are skipped, so the four
                // lists can be shorter than storages but always stay index-aligned with each
                // other.
                if (location.exists() && location.canRead() && location.canWrite()) {
                    // Naming uses the position in storages: index 0 is internal storage, and with
                    // exactly two directories the second is plain sd_card. With three, indexes 1
                    // and 2 get the sd_card text followed by " 1" and " 2". A skipped directory
                    // leaves a gap in that numbering.
                    if (i == 0) {
                        locationNames.add(getString(R.string.internal_storage));
                    } else if (storages.size() == 2) {
                        locationNames.add(getString(R.string.sd_card));
                    } else {
                        locationNames.add(getString(R.string.sd_card) + " " + i);
                    }
                    freeVolume.add(DownloadSettingsUtil.getFreeSpaceBytes(location));
                    totalVolume.add(DownloadSettingsUtil.getTotalSpaceBytes(location));
                    locationPaths.add(location.getAbsolutePath());
                }
            }

            mStoragePreference.setVolumeSpace(freeVolume, totalVolume);

            mStoragePreference.setEntries(locationNames.toArray(new CharSequence[0]));
            mStoragePreference.setEntryValues(locationPaths.toArray(new CharSequence[0]));

            // When no location is stored yet, the first usable path becomes the default.
            if (ItvSession.getInstance().getUserPreferences().getDownloadPreferredLocation() == null) {
                ItvSession.getInstance().getUserPreferences().setDownloadPreferredLocation(locationPaths.get(0));
            }
        }


        // Read after the possible default write so the list shows it; when storages is empty, no
        // entries are set and only the stored value is applied.
        String preferredStorage = ItvSession.getInstance().getUserPreferences().getDownloadPreferredLocation();
        mStoragePreference.setValue(preferredStorage);
        mStoragePreference.setDialogTitle(locationTitle);
        updatePrefSummary(mStoragePreference);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so summaries and the download manager are updated
        // only while the screen is resumed.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys stored in the file but not shown on this screen give null and are ignored.
        Preference preference = findPreference(key);
        if (preference != null) {
            updatePrefSummary(preference);
            notifyDownloadManager(preference.getKey());
        }
    }

    private void updatePrefSummary(Preference preference) {
        // Falls back to the high-quality label when the stored bitrate matches no value. For
        // example, a stored "3000000" with values ["1500000","3000000"] yields the second title.
        // Values are compared as parsed longs, not as strings.
        if (preference.getKey().equals(mQualityPreference.getKey())) {
            String summary = getString(R.string.dlgo_opt_settings_quality_high);
            long bitrate = Long.parseLong(ItvSession.getInstance().getUserPreferences().getDownloadPreferredBitrate());
            for (int i = 0; i < qualityValues.length; i++) {
                if (bitrate == Long.parseLong(qualityValues[i])) {
                    summary = qualityEntries[i];
                    break;
                }
            }
            preference.setSummary(summary);
        } else if (preference.getKey().equals(mNetworkPreference.getKey())) {
            ListPreference listPreference = (ListPreference) preference;
            preference.setSummary(listPreference.getEntry());
        } else if (preference.getKey().equals(mLocationPreference.getKey())) {
            // The summary comes from the util's preferred-storage title, with the internal storage
            // label passed in; the available space is refreshed because it depends on the chosen
            // location.
            preference.setSummary(DownloadSettingsUtil.getPreferredStorageTitle(getString(R.string.internal_storage)));
            mAvailableSpace.updateAvailableSpace();
        }
    }

    /**
     * Each branch reads the new value from user preferences rather than from the SharedPreferences
     * argument, then calls the matching download manager hook.
     */
    private void notifyDownloadManager(String preferenceKey) {
        if (preferenceKey.equals(mNetworkPreference.getKey())) {
            String network = ItvSession.getInstance().getUserPreferences().getDownloadPreferredNetwork();

            // Any value other than the ONLY_WIFI string maps to WIFI_AND_CELLULAR.
            UserPreferences.NetworkPreferenceType type = network.equals(UserPreferences.NetworkPreferenceType.ONLY_WIFI.getValue())
                    ? UserPreferences.NetworkPreferenceType.ONLY_WIFI
                    : UserPreferences.NetworkPreferenceType.WIFI_AND_CELLULAR;
            ItvSession.getInstance().getDownloadManager().onPreferredDownloadNetworkChanged(type);
        } else if (preferenceKey.equals(mQualityPreference.getKey())) {
            long bitrate = Long.parseLong(ItvSession.getInstance().getUserPreferences().getDownloadPreferredBitrate());
            ItvSession.getInstance().getDownloadManager().onPreferredDownloadQualityChanged(bitrate);
        } else if (preferenceKey.equals(mLocationPreference.getKey())) {
            String location = ItvSession.getInstance().getUserPreferences().getDownloadPreferredLocation();
            ItvSession.getInstance().getDownloadManager().onPreferredDownloadLocationChanged(location);
        }
    }
}
