/*
 * Manages the download screens: it connects the hosting SharedMain's DownloadManager to the
 * fragment lifecycle and turns list-item menu choices and clicks into download, delete, rent and
 * playback actions. onViewCreated fetches the activity and manager. onStart registers the subclass
 * callbacks, syncs the waiting-for-Wi-Fi line and starts a refresh loop posted on the fragment's
 * view every 60 seconds, and onStop undoes both. Delete and play requests first pass checks such
 * as current playback, a cast connection and the combined download status, and usually a
 * confirmation dialog, before reaching the manager or the activity. Subclasses supply the
 * callbacks, the optional loadingView and waitingWifiLineView, and may override periodicRefresh.
 */
package com.vallenex.android.itvfusion.devices.shared.downloads;

import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.SharedMain;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.fragments.CommonDialog;
import com.vallenex.android.itvfusion.devices.shared.fragments.SharedFragment;
import com.vallenex.android.itvfusion.devices.shared.throwables.FragmentDetachedException;
import com.vallenex.android.offline.DownloadInfoStatus;
import com.vallenex.android.offline.DownloadManager;
import com.vallenex.android.offline.OfflineAssetObject;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.async.Promise;

import java.util.Collections;
import java.util.List;

public abstract class DownloadsBaseFragment extends SharedFragment<Object> {

    private static final String TAG = "DownloadsBaseFragment";

    /**
     * Set in onViewCreated; if the fragment is detached at that point both stay null, which is why
     * onStart and onStop check downloadManager before using it.
     */
    protected SharedMain mainActivity;
    protected DownloadManager downloadManager;
    /**
     * Kept so showNoPreferredConnectionDialog can tell whether its previous dialog is still on
     * screen and avoid stacking a second one.
     */
    private AlertDialog noPreferredConnectionDialog;
    /**
     * Neither view is assigned in this class; subclasses set them if their layout has them, and
     * every use here checks for null first.
     */
    protected View loadingView;
    protected View waitingWifiLineView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On FragmentDetachedException the trace is only printed and the fields keep their
        // previous values, null on first creation.
        try {
            mainActivity = getMainActivity();
            downloadManager = mainActivity.getDownloadManager();
        } catch (FragmentDetachedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (downloadManager != null) {
            // Callbacks are added on every start and removed on every stop, so the subclass gets
            // manager updates only while the fragment is started.
            downloadManager.addCallback(getDownloadManagerCallbacks());
            // The preferred-connection state may have changed while the fragment was stopped, so
            // the line is re-synced on each start.
            toggleWaitingWifiView(downloadManager.shouldWaitForPreferredConnection());
        }
        // Runs even without a manager; startPeriodicRefresh cancels any pending run first, so
        // repeated starts never leave two loops posted.
        startPeriodicRefresh();
    }

    @Override
    public void onStop() {
        // Cancels the pending refresh and unregisters the callbacks before the superclass stops
        // the fragment.
        stopPeriodicRefresh();
        if (downloadManager != null) {
            downloadManager.removeCallback();
        }
        super.onStop();
    }

    /**
     * Called on every onStart; whatever it returns is what the manager notifies until the next
     * onStop.
     */
    public abstract DownloadManager.Callbacks getDownloadManagerCallbacks();

    @Nullable
    @Override
    protected View getTitleView(@NonNull ViewGroup parent) {
        return null;
    }

    @Nullable
    @Override
    protected View getContentView(@NonNull ViewGroup parent) {
        return null;
    }

    @Override
    public ItvFragmentType getType() {
        return ItvFragmentType.DOWNLOADS;
    }

    /**
     * Only on tablets, sets the container width to 66% of the screen width, for example 1920 px
     * gives (int) 1267.2 = 1267 px. Phones and a null container are left untouched. The container
     * must already have layout params, because they are edited in place.
     */
    protected void initTabletContainerSize(@Nullable View container) {
        if (LayoutUtils.isTablet()) {
            if (container != null) {
                Context context = container.getContext();
                DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
                int width = (int) (displaymetrics.widthPixels * 0.66);
                ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                layoutParams.width = width;
                container.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * The target asset comes from the series' group status item or the VOD's own asset, and any
     * other holder type does nothing. Single actions use that asset. The delete, cancel, retry and
     * renew "all" ids act on the series' episode list and do nothing for a VOD row. The resume-all
     * id resumes the single asset, the same as resume.
     */
    protected void processMenuItemActions(ListItem holder, View anchor, MenuItem item) {

        OfflineAssetObject offlineAssetObject = null;
        if (holder instanceof VodListItem || holder instanceof SeriesListItem) {
            offlineAssetObject = (holder instanceof SeriesListItem) ? ((SeriesListItem) holder).getGroupStatusItem() : ((VodListItem) holder).getOfflineAssetObject();
        }

        if (offlineAssetObject != null) {

            int id = item.getItemId();

            // Resource ids are not compile-time constants in every module setup, so the id is
            // matched with an if chain rather than a switch.
            if (R.id.menu_item_dl_pause == id) {
                downloadManager.pause(offlineAssetObject);
            } else if (R.id.menu_item_dl_resume == id) {
                downloadManager.resume(offlineAssetObject);
            } else if (R.id.menu_item_dl_cancel == id) {
                downloadManager.remove(offlineAssetObject);
            } else if (R.id.menu_item_dl_delete == id) {
                processDeleteItem(offlineAssetObject);
            } else if (R.id.menu_item_dl_rent == id) {
                processRentItem(offlineAssetObject);
            } else if (R.id.menu_item_dl_retry == id) {
                downloadManager.retry(offlineAssetObject);
            } else if (R.id.menu_item_dl_renew == id) {
                downloadManager.renewKeys(offlineAssetObject);
            }  else if (R.id.menu_item_dl_resume_all == id) {
                downloadManager.resume(offlineAssetObject);
            } else if (R.id.menu_item_dl_delete_all == id) {
                if (holder instanceof SeriesListItem) {
                    processDeleteItems(((SeriesListItem) holder).getVodsList());
                }
            } else if (R.id.menu_item_dl_cancel_all == id) {
                if (holder instanceof SeriesListItem) {
                    List<OfflineAssetObject> vodsList = ((SeriesListItem) holder).getVodsList();
                    downloadManager.cancel(vodsList);
                }
            } else if (R.id.menu_item_dl_retry_all == id) {
                if (holder instanceof SeriesListItem) {
                    List<OfflineAssetObject> vodsList = ((SeriesListItem) holder).getVodsList();
                    downloadManager.retry(vodsList);
                }
            } else if (R.id.menu_item_dl_renew_all == id) {
                if (holder instanceof SeriesListItem) {
                    List<OfflineAssetObject> vodsList = ((SeriesListItem) holder).getVodsList();
                    downloadManager.renewKeys(vodsList);
                }
            }
        }
    }

    /**
     * Free items are claimed directly through the manager. Other items open the details screen
     * through the activity, and the rental continues from there.
     */
    private void processRentItem(OfflineAssetObject offlineAssetObject) {
        if (offlineAssetObject.isFree()) {
            downloadManager.freeItemPurchase(offlineAssetObject);
        } else {
            try {
                getMainActivity().showDetails(offlineAssetObject, null);
            } catch (FragmentDetachedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the asset in a one-element list so the same currently-playing check serves single and
     * series deletes. The player is passed as null when there is no activity. Removal happens only
     * after the user confirms, and cancel does nothing.
     */
    private void processDeleteItem(final OfflineAssetObject offlineAssetObject) {
        List<OfflineAssetObject> assetList = Collections.singletonList(offlineAssetObject);
        if (DownloadManager.isCurrentlyPlaying(assetList, mainActivity != null ? mainActivity.getPlayer() : null)) {
            showDeleteCurrentlyPlayingError();
        } else {
            AlertDialog dialog = CommonDialog.createNew(getContext(), getString(R.string.dlgo_lbl_confirm_delete_title), getString(R.string.dlgo_msg_cf_confirm_delete_single), getString(R.string.generic_btn_ok), getString(R.string.generic_btn_cancel), new CommonDialog.Callbacks() {
                @Override
                public void onPositiveClick() {
                    downloadManager.remove(offlineAssetObject);
                }

                @Override
                public void onNegativeClick() {
                }
            });
            dialog.show();
        }
    }

    /**
     * Series counterpart of processDeleteItem: if any episode in the list is playing, nothing is
     * deleted; otherwise the whole list is removed after one confirmation.
     */
    private void processDeleteItems(final List<OfflineAssetObject> vodsList) {
        if (DownloadManager.isCurrentlyPlaying(vodsList, mainActivity != null ? mainActivity.getPlayer() : null)) {
            showDeleteCurrentlyPlayingError();
        } else {
            AlertDialog dialog = CommonDialog.createNew(getContext(), getString(R.string.dlgo_lbl_confirm_delete_title), getString(R.string.dlgo_msg_cf_confirm_delete_series), getString(R.string.generic_btn_ok), getString(R.string.generic_btn_cancel), new CommonDialog.Callbacks() {
                @Override
                public void onPositiveClick() {
                    downloadManager.remove(vodsList);
                }

                @Override
                public void onNegativeClick() {
                }
            });
            dialog.show();
        }
    }

    /**
     * Dialog with an OK button only and no callbacks, so dismissing it has no effect.
     */
    private void showDeleteCurrentlyPlayingError() {
        AlertDialog dialog = CommonDialog.createNew(getContext(), getString(R.string.dlgo_lbl_confirm_delete_title), getString(R.string.dlgo_msg_er_delete_playing_asset), getString(R.string.generic_btn_ok), null);
        dialog.show();
    }

    /**
     * Ignored when no activity is attached. While casting, the positive button stops the cast
     * session before playing locally, and the negative button keeps the cast and plays nothing.
     */
    protected void processVodListItemClick(final OfflineAssetObject offlineAssetObject) {
        final SharedMain mainActivityOrNull = getMainActivityOrNull();
        if (mainActivityOrNull != null) {
            if (mainActivityOrNull.isConnectedOrConnectingToGoogleCast()) {
                AlertDialog dialog = CommonDialog.createNew(getContext(), getString(R.string.generic_lbl_warning), getString(R.string.dlgo_msg_nt_cast_connection), getString(R.string.dlgo_btn_play_stop_cast), getString(R.string.dlgo_btn_continue_cast), new CommonDialog.Callbacks() {
                    @Override
                    public void onPositiveClick() {
                        mainActivityOrNull.stopChromecastOrMseService();
                        startPlaybackInternal(offlineAssetObject);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
                dialog.show();
            } else {
                startPlaybackInternal(offlineAssetObject);
            }
        }
    }

    /**
     * Only assets whose combined status is Ok are played. For any other status the list is
     * refreshed so the row shows its current state instead of starting playback.
     */
    private void startPlaybackInternal(final OfflineAssetObject offlineAssetObject) {
        ItvLog.d(TAG, "startPlaybackInternal offlineAssetObject=" + offlineAssetObject);
        ItvLog.d(TAG, "startPlaybackInternal getDownloadFinishTs=" + offlineAssetObject.getDownloadFinishTs());
        if (offlineAssetObject.getDownloadStatusCombined() == DownloadInfoStatus.Ok) {
            if(loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            // The loading view covers the wait for the offline options, and it is hidden on both
            // arrival and error so it never stays visible.
            downloadManager.getInitializeOfflineOptionsPromise(offlineAssetObject)
                    .subscribe(new Promise.UICallback<OfflineAssetObject>(DownloadsBaseFragment.this) {
                        @Override
                        protected void onArrival(OfflineAssetObject result) {

                            if(loadingView != null) {
                                loadingView.setVisibility(View.GONE);
                            }

                            try {
                                getMainActivity().startPlaybackOf(offlineAssetObject, false, -1);
                            } catch (FragmentDetachedException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void onError(Exception error) {
                            if(loadingView != null) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
        } else {
            refresh();
        }
    }

    /**
     * Shows the activity's unlock dialog; unlocking only logs, so any visible change must come
     * from elsewhere.
     */
    protected void processDownloadStatusIconViewClick() {
        try {
            getMainActivity().showUnlockDialog(new Runnable() {
                @Override
                public void run() {
                    ItvLog.d(TAG, "UNLOCKED");
                }
            });
        } catch (FragmentDetachedException e) {
            e.printStackTrace();
        }
    }

    protected void toggleWaitingWifiView(boolean isWaiting) {
        if (waitingWifiLineView != null) {
            waitingWifiLineView.setVisibility(isWaiting ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A new dialog is built only when none exists or the last one has been dismissed, so repeated
     * calls while it is visible show nothing new. OK deep-links to the downloads settings through
     * mainActivity.
     */
    protected void showNoPreferredConnectionDialog() {
        if (noPreferredConnectionDialog == null || !noPreferredConnectionDialog.isShowing()) {

            noPreferredConnectionDialog = CommonDialog.createNew(getContext(), getString(R.string.dlgo_msg_nt_waiting_wifi_title), getString(R.string.dlgo_msg_cf_waiting_wifi), getString(R.string.dlgo_btn_app_settings), getString(R.string.dl_network_type_dialog_cancel), new CommonDialog.Callbacks() {
                @Override
                public void onPositiveClick() {
                    mainActivity.deeplinkToDownloadsSettingsFragment();
                }

                @Override
                public void onNegativeClick() {
                }
            });
            noPreferredConnectionDialog.show();
        }
    }

    /**
     * Reposts itself after each run for as long as the fragment has a view. Once getView returns
     * null the chain ends and onStart has to restart it.
     */
    private Runnable periodicRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            periodicRefresh();
            View view = getView();
            if (view != null) {
                view.postDelayed(periodicRefreshRunnable, PERIODIC_REFRESH_DELAY);
            }
        }
    };

    /**
     * Cancels first so that at most one run is pending; with no view yet nothing is posted.
     */
    private void startPeriodicRefresh() {
        stopPeriodicRefresh();
        if (getView() != null) {
            getView().postDelayed(periodicRefreshRunnable, PERIODIC_REFRESH_DELAY);
        }
    }

    /**
     * Runs are posted on the view, so without a view there is nothing to remove.
     */
    private void stopPeriodicRefresh() {
        if (getView() != null) {
            getView().removeCallbacks(periodicRefreshRunnable);
        }
    }

    /**
     * 60000 ms, so one refresh per minute while started.
     */
    private final long PERIODIC_REFRESH_DELAY = 60000;

    /**
     * Hook called on each periodic tick; the default only logs.
     */
    public void periodicRefresh() {
        ItvLog.d(TAG, "periodicRefresh");
        // Override me :)
    }

    /**
     * Storage figures are recomputed only for the Ok and Failed statuses; every other status
     * leaves both text views unchanged.
     */
    public void updateAvailableSpaceOnStatusUpdate(OfflineAssetObject offlineAssetObject, AppCompatTextView usedSpace, AppCompatTextView freeSpace) {
        DownloadInfoStatus downloadStatus = offlineAssetObject.getDownloadStatusCombined();
        if (downloadStatus == DownloadInfoStatus.Ok || downloadStatus == DownloadInfoStatus.Failed) {
            updateAvailableSpace(usedSpace, freeSpace);
        }
    }

    /**
     * Does nothing unless an activity is attached, the fragment is added and a manager exists.
     * Both byte counts are shown in short, locale-formatted units from Formatter.
     */
    public void updateAvailableSpace(AppCompatTextView usedSpace, AppCompatTextView freeSpace) {
        FragmentActivity activity = getActivity();
        if (activity != null && isAdded()) {
            if (downloadManager != null) {
                long estimatedFreeSpace = downloadManager.getEstimatedFreeSpace();
                long downloadedSize = downloadManager.getDownloadedSize();
                freeSpace .setText(Formatter.formatShortFileSize(activity, estimatedFreeSpace));
                usedSpace .setText(Formatter.formatShortFileSize(activity, downloadedSize));
            }
        }
    }
}
