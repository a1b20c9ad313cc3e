/*
 * Connects a video-on-demand details screen to the offline download manager. It adds a download
 * control for assets that can be downloaded, passes the user's download, delete, cancel, pause and
 * resume taps to the manager, and shows the manager's events as the control's state and progress.
 * The host SharedDetailsInfo supplies the displayed asset, loading view, context and main
 * activity, and displayedAsset is read fresh on every use rather than cached. onStart registers
 * the manager callbacks and onStop removes them, so events reach the control only between those
 * calls. The manager is looked up through the main activity each time and may come back null, in
 * which case the action is skipped.
 */
package com.vallenex.android.itvfusion.devices.shared.fragments;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;

import com.vallenex.android.ItvSession;
import com.vallenex.android.PRMManager;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.SharedMain;
import com.vallenex.android.itvfusion.devices.shared.throwables.FragmentDetachedException;
import com.vallenex.android.itvfusion.devices.shared.utils.DetailsInfoUtils;
import com.vallenex.android.itvfusion.devices.shared.views.DetailsDownloadInfoView;
import com.vallenex.android.offline.DownloadManager;
import com.vallenex.android.offline.OfflineAssetObject;
import com.vallenex.android.offline.exception.DlInsufficientStorageException;
import com.vallenex.android.offline.exception.DlPreferredNetworkException;
import com.vallenex.android.utils.ItvLog;

import java.util.Collections;

public class SharedDetailsInfoDownloadHelper {
    /**
     * Log tag used by the debug trace in tryUpdateDownloadButtonState.
     */
    private static final String TAG = "SharedDetailsInfoDownloadHelper";

    /**
     * Host screen whose displayedAsset, loadingView, strings and main activity every method below
     * reads.
     */
    private SharedDetailsInfo sharedDetailsInfo;

    /**
     * Non-null only after tryAddDownloadButton has built a control for a downloadable asset; it is
     * reset to null for any other asset, which turns state updates into no-ops.
     */
    private DetailsDownloadInfoView downloadInfoView;
    /**
     * Kept so that a second no-preferred-connection event, while this dialog is still visible,
     * does not open another dialog on top of it.
     */
    private AlertDialog noPreferredConnectionDialog;

    /**
     * Each handler acts only when the displayed asset is an ItvVodAssetObject and a manager is
     * available; otherwise the tap is ignored without feedback.
     */
    private DetailsDownloadInfoView.Callbacks downloadInfoViewCallbacks = new DetailsDownloadInfoView.Callbacks() {
        @Override
        public void processDownload() {
            DownloadManager downloadManager = getDownloadManager();
            if (sharedDetailsInfo.displayedAsset instanceof ItvVodAssetObject && downloadManager != null) {
                ItvVodAssetObject itvVodAssetObject = (ItvVodAssetObject) sharedDetailsInfo.displayedAsset;
                // The loading view shown here is hidden again by onItemAdded or onAddError once
                // the manager reports back for the same content id.
                sharedDetailsInfo.loadingView.setVisibility(View.VISIBLE);
                downloadManager.addToDownloads(itvVodAssetObject);
            }
        }

        @Override
        public void processDelete() {
            DownloadManager downloadManager = getDownloadManager();
            if (sharedDetailsInfo.displayedAsset instanceof ItvVodAssetObject && downloadManager != null) {
                ItvVodAssetObject itvVodAssetObject = (ItvVodAssetObject) sharedDetailsInfo.displayedAsset;

                SharedMain mainActivity = getMainActivityOrNull();

                // The player is passed as null when the main activity cannot be reached, so the
                // check then runs without a player.
                if (DownloadManager.isCurrentlyPlaying(
                        Collections.singletonList(itvVodAssetObject),
                        mainActivity != null ? mainActivity.getPlayer() : null)) {
                    // A playing asset cannot be deleted: the dialog only informs the user, with OK
                    // and no callbacks.
                    CommonDialog.createNew(
                            sharedDetailsInfo.getContext(),
                            sharedDetailsInfo.getString(R.string.dlgo_lbl_confirm_delete_title),
                            sharedDetailsInfo.getString(R.string.dlgo_msg_er_delete_playing_asset),
                            sharedDetailsInfo.getString(R.string.generic_btn_ok),
                            null)
                            .show();
                } else {
                    // Removal happens only in onPositiveClick; cancelling the dialog leaves the
                    // download untouched.
                    CommonDialog.createNew(
                            sharedDetailsInfo.getContext(),
                            sharedDetailsInfo.getString(R.string.dlgo_lbl_confirm_delete_title),
                            sharedDetailsInfo.getString(R.string.dlgo_msg_cf_confirm_delete_single),
                            sharedDetailsInfo.getString(R.string.generic_btn_ok),
                            sharedDetailsInfo.getString(R.string.generic_btn_cancel),
                            new CommonDialog.Callbacks() {
                                @Override
                                public void onPositiveClick() {
                                    downloadManager.remove(itvVodAssetObject);
                                }

                                @Override
                                public void onNegativeClick() {

                                }
                            }).show();
                }

            }
        }

        // Unlike processDelete, cancelling removes the item at once, with no confirmation and no
        // check against playback.
        @Override
        public void processCancel() {
            DownloadManager downloadManager = getDownloadManager();
            if (sharedDetailsInfo.displayedAsset instanceof ItvVodAssetObject && downloadManager != null) {
                ItvVodAssetObject itvVodAssetObject = (ItvVodAssetObject) sharedDetailsInfo.displayedAsset;
                downloadManager.remove(itvVodAssetObject);
            }
        }

        @Override
        public void processPause() {
            DownloadManager downloadManager = getDownloadManager();
            if (sharedDetailsInfo.displayedAsset instanceof ItvVodAssetObject && downloadManager != null) {
                ItvVodAssetObject itvVodAssetObject = (ItvVodAssetObject) sharedDetailsInfo.displayedAsset;
                downloadManager.pause(itvVodAssetObject);
            }
        }

        @Override
        public void processResume() {
            DownloadManager downloadManager = getDownloadManager();
            if (sharedDetailsInfo.displayedAsset instanceof ItvVodAssetObject && downloadManager != null) {
                ItvVodAssetObject itvVodAssetObject = (ItvVodAssetObject) sharedDetailsInfo.displayedAsset;
                downloadManager.resume(itvVodAssetObject);
            }
        }
    };

    /**
     * Manager events are filtered by content id against the displayed asset, so events for other
     * content ids are ignored.
     */
    private DownloadManager.Callbacks downloadManagerCallbacks = new DownloadManager.Callbacks() {
        // Two overloads, one per argument type the manager reports with; both return false when no
        // asset is displayed.
        private boolean isSameItem(OfflineAssetObject offlineAssetObject) {
            return sharedDetailsInfo.displayedAsset != null
                    && sharedDetailsInfo.displayedAsset.getContentId().equals(offlineAssetObject.getContentId());
        }

        private boolean isSameItem(ItvVodAssetObject vodAssetObject) {
            return sharedDetailsInfo.displayedAsset != null
                    && sharedDetailsInfo.displayedAsset.getContentId().equals(vodAssetObject.getContentId());
        }

        @Override
        public void onItemStatusUpdate(OfflineAssetObject offlineAssetObject) {
            if (isSameItem(offlineAssetObject)) {
                tryUpdateDownloadButtonState(offlineAssetObject);
            }
        }

        @Override
        public void onItemAdded(OfflineAssetObject offlineAssetObject) {
            if (isSameItem(offlineAssetObject)) {
                // Ends the loading state that processDownload started.
                sharedDetailsInfo.loadingView.setVisibility(View.GONE);
                tryUpdateDownloadButtonState(offlineAssetObject);
            }
        }

        @Override
        public void onItemRemoved(OfflineAssetObject offlineAssetObject) {
            if (isSameItem(offlineAssetObject) ) {
                // A null state resets the control to its not-downloaded look, since the offline
                // record no longer exists.
                tryUpdateDownloadButtonState(null);
            }
        }

        @Override
        public void onWaitingPreferredConnectionChanged(boolean isWaiting) {

        }

        @Override
        public void onPurchased(Pair<VideoDetails, Playable> pair) {
            // Refreshes the screen with the purchased details and playable when the purchase is
            // for the displayed content id.
            if (pair.first.getContentId().equals(sharedDetailsInfo.displayedAsset.getContentId())) {
                if (!OfflineAssetObject.class.isAssignableFrom(pair.first.getClass())) { // do not refresh the item when it is an offline asset
                    sharedDetailsInfo.refresh(pair);
                }
            }
        }

        @Override
        public void onAddError(ItvVodAssetObject vodAsset, Exception ex) {
            if (isSameItem(vodAsset)) {
                sharedDetailsInfo.loadingView.setVisibility(View.GONE);
                // Storage errors get a message that names the asset's title and is built with no
                // buttons or callbacks.
                if (ex instanceof DlInsufficientStorageException) {
                    CommonDialog.createNew(
                            sharedDetailsInfo.getContext(),
                            sharedDetailsInfo.getString(R.string.dlgo_msg_nt_no_storage_title),
                            sharedDetailsInfo.getString(R.string.dlgo_msg_nt_no_storage, vodAsset.getTitle()))
                            .show();
                } else if (ex instanceof DlPreferredNetworkException) {
                    // Network-preference errors share the settings dialog that
                    // onNoPreferredConnection also opens.
                    showNoPreferredConnectionDialog();
                } else {
                    // Every other failure is mapped to a PRM error title and message.
                    processAddException(ex);
                }
            }
        }

        @Override
        public void onNoPreferredConnection() {
            showNoPreferredConnectionDialog();
        }

        @Override
        public void onAsyncRemoveCompleted(OfflineAssetObject offlineAssetObject) {

        }
    };

    /**
     * Only stores the host; no callbacks are registered until onStart.
     */
    public SharedDetailsInfoDownloadHelper(SharedDetailsInfo sharedDetailsInfo) {
        this.sharedDetailsInfo = sharedDetailsInfo;
    }

    public void onStart() {
        registerDownloadCallbacks();
    }

    public void onStop() {
        unregisterDownloadCallbacks();
    }

    /**
     * Adds the download button for VOD assets that allow downloading
     * @param container - container in which all buttons are
     */
    public void tryAddDownloadButton(LinearLayout container) {
        // Needs the downloads feature to be configured for the session and the asset to pass
        // isDownloadAllowed; that check already requires an ItvVodAssetObject, so the cast below
        // cannot fail.
        if (ItvSession.getInstance().isDownloadsFeatureConfigured() &&  isDownloadAllowed(sharedDetailsInfo.displayedAsset)) {

            ItvVodAssetObject itvVodAssetObject = (ItvVodAssetObject) sharedDetailsInfo.displayedAsset;

            downloadInfoView = new DetailsDownloadInfoView(sharedDetailsInfo.getContext());
            DetailsInfoUtils.prepareDownloadViewLayout(sharedDetailsInfo.getContext(), downloadInfoView);

            container.addView(downloadInfoView);

            // The estimated size is formatted and wrapped in parentheses, so a formatted value X
            // is shown as "(X)".
            long estimatedDownloadSize = DownloadManager.getEstimatedDownloadSize(itvVodAssetObject);
            downloadInfoView.setDownloadSize(String.format("(%s)",
                    DownloadManager.formatSize(sharedDetailsInfo.getContext(), estimatedDownloadSize)));
            downloadInfoView.setCallbacks(downloadInfoViewCallbacks);
            // The control is still added for unpurchased paid assets, but it is disabled.
            downloadInfoView.setEnabled(itvVodAssetObject.isPurchased() || itvVodAssetObject.isFree());

            DownloadManager downloadManager = getDownloadManager();
            if (downloadManager != null) {
                // Sets the starting state from the manager's existing record for this asset, so a
                // download already in progress shows at once; a null result shows the
                // not-downloaded state.
                tryUpdateDownloadButtonState(downloadManager.find(sharedDetailsInfo.displayedAsset));
            }
        } else {
            downloadInfoView = null; // no possible downloading for this asset
        }
    }

    /**
     * Public so the host can push a state too; it does nothing when no control was added.
     */
    public void tryUpdateDownloadButtonState(OfflineAssetObject offlineAssetObject) {
        ItvLog.d(TAG, "tryUpdateDownloadButtonState offlineAssetObject=" + offlineAssetObject +
                ", getDownloadStatusCombined=" + (offlineAssetObject != null ? offlineAssetObject.getDownloadStatusCombined() : null));
        if (downloadInfoView != null) { // download button can be absent for assets which are not supposed to support downloading
            if (offlineAssetObject != null) {
                downloadInfoView.setState(offlineAssetObject.getDownloadStatusCombined());
                // If the progress is fractional, the int cast truncates it, so 42.9 would show as
                // 42.
                downloadInfoView.setProgress((int)offlineAssetObject.getDownloadProgress());
            } else {
                downloadInfoView.setState(null);
            }
        }
    }

    /**
     * True only for a VOD asset that allows downloading and is not parentally restricted.
     */
    private boolean isDownloadAllowed(VideoDetails displayedAsset) {
        return displayedAsset instanceof ItvVodAssetObject &&
                ((ItvVodAssetObject) displayedAsset).isDownloadAllowed() &&
                ! displayedAsset.getParentallyRestrictedUnit().isRestricted(); // do not download parentally restricted items

    }

    /**
     * Opens the downloads settings screen through the main activity, and does nothing if the
     * fragment is detached.
     */
    private void showDownloadSettings() {
        SharedMain sharedMain = getMainActivityOrNull();
        if (sharedMain != null) {
            sharedMain.deeplinkToDownloadsSettingsFragment();
        }
    }

    private void showNoPreferredConnectionDialog() {
        // A dialog that has been dismissed is replaced with a new one; a visible one is left as it
        // is.
        if (noPreferredConnectionDialog == null || !noPreferredConnectionDialog.isShowing()) {
            noPreferredConnectionDialog =
                    CommonDialog.createNew(sharedDetailsInfo.getContext(),
                            sharedDetailsInfo.getString(R.string.dlgo_msg_nt_waiting_wifi_title),
                            sharedDetailsInfo.getString(R.string.dlgo_msg_cf_waiting_wifi),
                            sharedDetailsInfo.getString(R.string.dlgo_btn_app_settings),
                            sharedDetailsInfo.getString(R.string.dl_network_type_dialog_cancel),
                            new CommonDialog.Callbacks() {
                                @Override
                                public void onPositiveClick() {
                                    // The positive button leads the user to the download settings,
                                    // where the network preference can be changed.
                                    showDownloadSettings();
                                }

                                @Override
                                public void onNegativeClick() {
                                    // no action
                                }
                            });
            noPreferredConnectionDialog.show();
        }
    }

    /**
     * Turns a FragmentDetachedException into a null result after printing its stack trace; every
     * caller in this class checks for null before using the manager.
     */
    private DownloadManager getDownloadManager() {
        DownloadManager downloadManager = null;
        try {
            downloadManager = sharedDetailsInfo.getMainActivity().getDownloadManager();
        } catch (FragmentDetachedException e) {
            e.printStackTrace();
        }
        return downloadManager;
    }

    /**
     * Same detach handling as getDownloadManager; used for the player lookup when deleting and for
     * the settings deeplink.
     */
    public SharedMain getMainActivityOrNull() {
        SharedMain sharedMain = null;
        try {
            sharedMain = sharedDetailsInfo.getMainActivity();
        } catch (FragmentDetachedException e) {
            e.printStackTrace();
        }
        return sharedMain;
    }

    /**
     * Turns an add failure into a resource-id pair and shows it as a dialog.
     */
    private void processAddException(Exception e) {
        Pair<Integer, Integer> toastErrorData;
        if (e instanceof PRMManager.ResourceException) {
            // Resource errors pass their own error code straight through.
            toastErrorData = SharedMain.getMessageForPrmError(null, ((PRMManager.ResourceException) e).getErrorCode());
        } else if (e instanceof PRMManager.PCAException) {
            int errorCode = ((PRMManager.PCAException) e).getErrorCode();
            // PCA codes other than 502 collapse to 10000, so 403 maps as 10000 while 502 keeps its
            // own message.
            toastErrorData = SharedMain.getMessageForPrmError(null, (errorCode == 502) ? errorCode : 10000);
        } else {
            // Any other exception uses code 0.
            toastErrorData = SharedMain.getMessageForPrmError(null, 0);
        }

        // A null or non-positive resource id leaves the title, or the text below, as null instead
        // of looking up a string.
        String title = toastErrorData.first != null && toastErrorData.first > 0 ? sharedDetailsInfo.getString(toastErrorData.first) : null;
        String text = toastErrorData.second != null && toastErrorData.second > 0 ? sharedDetailsInfo.getString(toastErrorData.second) : null;

        CommonDialog.createNew(sharedDetailsInfo.getContext(), title, text).show();
    }

    /**
     * Called from onStart; skipped when the manager is unavailable, so no events arrive until the
     * next onStart.
     */
    private void registerDownloadCallbacks() {
        DownloadManager downloadManager = getDownloadManager();
        if (downloadManager != null) {
            downloadManager.addCallback(downloadManagerCallbacks);
        }
    }

    private void unregisterDownloadCallbacks() {
        DownloadManager downloadManager = getDownloadManager();
        if (downloadManager != null) {
            // removeCallback is called with no argument, so it does not name this helper's
            // listener.
            downloadManager.removeCallback();
        }
    }

    /**
     * Asks the manager to refresh its record for the given item; skipped when the manager is
     * unavailable.
     */
    public void tryRefreshItem(CommonInfo item) {
        DownloadManager downloadManager = getDownloadManager();
        if (downloadManager != null) {
            downloadManager.tryRefreshItem(item);
        }
    }
}
