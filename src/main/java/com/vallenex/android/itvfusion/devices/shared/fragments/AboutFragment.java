/*
 * Shows an about screen listing version and identity values from the fragment's AboutViewData, one
 * row per value, and hides a row when its value is empty. The title and content hooks return null,
 * and onCreateView inflates and fills the whole layout directly. refresh asks the edge manager for
 * the current and server M11 SDK configuration checksums and shows each in its own text view,
 * hiding any that is empty. An error or a null result hides both checksum views.
 */
package com.vallenex.android.itvfusion.devices.shared.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.model.AboutViewData;
import com.vallenex.android.utils.async.Promise;

public class AboutFragment extends SharedFragment<AboutViewData> {

    @Override
    protected View getTitleView(ViewGroup parent) {
        return null;
    }

    @Override
    protected View getContentView(ViewGroup parent) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getParentObject may return null, and createAboutView handles that case.
        return createAboutView(inflater, container, getParentObject());
    }

    private View createAboutView(LayoutInflater inflater, ViewGroup container, AboutViewData aboutData) {
        View view = inflater.inflate(R.layout.about_fragment, container, false);

        TextView appVersion = view.findViewById(R.id.fm_about_app_version_tv);
        TextView buildNumber = view.findViewById(R.id.fm_about_build_number_tv);
        TextView playerVersionTv = view.findViewById(R.id.fm_about_player_version_tv);
        TextView mediaMelonVersionTv = view.findViewById(R.id.fm_about_media_melon_tv);
        TextView chromecastVersionTv = view.findViewById(R.id.fm_about_chromecast_version_tv);

        TextView m11SdkVersion = view.findViewById(R.id.fm_about_m11sdk_version_tv);

        TextView deviceIdTv = view.findViewById(R.id.fm_about_device_id_tv);
        TextView customerIdTv = view.findViewById(R.id.fm_about_customer_id_tv);
        TextView accountIdTv = view.findViewById(R.id.fm_about_account_id_tv);

        // When aboutData is null, every row keeps the layout's initial text and visibility.
        if (aboutData != null) {
            // Each value follows the same rule: non-empty text is set, while null or empty text
            // hides the whole row, because TextUtils.isEmpty covers both.
            if (!TextUtils.isEmpty(aboutData.getVersion())) {
                appVersion.setText(aboutData.getVersion());
            } else {
                view.findViewById(R.id.fm_about_app_version_row).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(aboutData.getBuild())) {
                buildNumber.setText(aboutData.getBuild());
            } else {
                view.findViewById(R.id.fm_about_app_version_row).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(aboutData.getPlayerVersion())) {
                playerVersionTv.setText(aboutData.getPlayerVersion());
            } else {
                view.findViewById(R.id.fm_about_player_version_row).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(aboutData.getChromeCastVersion())) {
                chromecastVersionTv.setText(aboutData.getChromeCastVersion());
            } else {
                view.findViewById(R.id.fm_about_chromecast_version_row).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(aboutData.getM11SdkVersion())) {
                m11SdkVersion.setText(aboutData.getM11SdkVersion());
            } else {
                view.findViewById(R.id.fm_about_m11sdk_version_row).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(aboutData.getCustomerId())) {
                customerIdTv.setText(aboutData.getCustomerId());
            } else {
                view.findViewById(R.id.fm_about_customer_id_row).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(aboutData.getAccountId())) {
                accountIdTv.setText(aboutData.getAccountId());
            } else {
                view.findViewById(R.id.fm_about_account_id_row).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(aboutData.getDeviceId())) {
                deviceIdTv.setText(aboutData.getDeviceId());
            } else {
                view.findViewById(R.id.fm_about_device_id_row).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(aboutData.getMediaMelon())) {
                mediaMelonVersionTv.setText(aboutData.getMediaMelon());
            } else {
                view.findViewById(R.id.fm_about_media_melon_version_row).setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public boolean isRootFragment() {
        return false;
    }

    @Override
    public ItvFragmentType getType() {
        return ItvFragmentType.ABOUT;
    }

    @Override
    public void refresh() {
        // Without an edge manager, the checksum views keep whatever they last showed.
        ItvEdgeManager edgeManager = ItvSession.getInstance().getEdgeManager();
        if (edgeManager != null) {
            Promise<Pair<String, String>> config = edgeManager.checkM11SdkConfigUpdate();
            // The callback is tied to this fragment, and its handlers reach the views through
            // requireView, which needs the fragment's view to still exist when the result arrives.
            config.subscribe(new Promise.UICallback<Pair<String, String>>(this) {

                private void addConfigInfo(TextView view, String config) {
                    view.setText(config);
                    // Text is set before the check, so an empty checksum clears the view as well
                    // as hiding it. A non-empty checksum makes a view visible again after an
                    // earlier empty result.
                    if (TextUtils.isEmpty(config)) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }
                }

                private void setM11SdkConfigInfo(String currentLcChecksum, String serverLcChecksum) {
                    TextView currentView = requireView().findViewById(R.id.fm_about_m11sdk_config_current);
                    TextView serverView = requireView().findViewById(R.id.fm_about_m11sdk_config_server);
                    addConfigInfo(currentView, currentLcChecksum);
                    addConfigInfo(serverView, serverLcChecksum);
                }

                @Override
                protected void onArrival(Pair<String, String> stringStringPair) {
                    // The pair's first value is the current checksum and the second is the server
                    // checksum; a null pair hides both views.
                    if (stringStringPair != null) {
                        String currentLcChecksum = stringStringPair.first;
                        String serverLcChecksum = stringStringPair.second;

                        setM11SdkConfigInfo(currentLcChecksum, serverLcChecksum);
                    } else {
                        setM11SdkConfigInfo(null, null);
                    }
                }

                @Override
                protected void onError(Exception e) {
                    // A failed check hides both checksum views, the same as a null result.
                    setM11SdkConfigInfo(null, null);
                }
            });
        }
    }
}
