/*
 * Binds a series entry in the downloads list to a row inherited from VodViewHolder. It shows the
 * title, the genres, an episodes-downloaded count and a combined download state on the download
 * icon. The group status item drives the status texts and the icon state; when it is null, the
 * texts are cleared and the state becomes Unknown. Restricted series show the lock, blank the
 * image title and send icon taps to the same item-click callback as the row. After each bind, a
 * popup menu that is still open is dismissed if its entries no longer match the current item.
 */
package com.vallenex.android.itvfusion.devices.shared.downloads;

import android.view.View;
import android.widget.TextView;

import com.vallenex.android.cachers.ImageCacher;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.offline.DownloadInfoStatus;
import com.vallenex.android.offline.OfflineAssetObject;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;

public class SeriesViewHolder extends VodViewHolder {

    private static final String TAG = "SeriesViewHolder";

    public SeriesViewHolder(View itemView, ListItemAdapterCallbacks callbacks, Promise.Holder promiseHolder,
                            ImageCacher imageCacher, DetailedInfoProvider detailedInfoProvider) {
        super(itemView, callbacks, promiseHolder, imageCacher, detailedInfoProvider);

        // For series, the base row's play image and progress bar are hidden, and download progress
        // is shown on the download icon instead.
        playImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    public void bind(SeriesListItem seriesListItem) {
        boolean restricted = seriesListItem.getSeriesObject().isRestricted();
        title.setText(getTitleForUI(seriesListItem.getSeriesObject(), restricted));
        subtitle.setText(getGenresForUI(seriesListItem.getSeriesObject(), restricted));

        OfflineAssetObject groupStatusItem = seriesListItem.getGroupStatusItem();
        if (groupStatusItem != null) {
            setStatus1Text(status1, groupStatusItem, true);
            setStatus2Text(status2, groupStatusItem, seriesListItem);
            DownloadInfoStatus downloadStatusCombined = groupStatusItem.getDownloadStatusCombined();
            downloadIconView.setState(downloadStatusCombined);

            // The itemsCount > 0 check prevents division by zero. The float cast avoids integer
            // division: with 3 of 12 episodes downloaded, progress is 3f / 12 * 100 = 25, where
            // int division would give 0. States outside these four get progress 0.
            if (seriesListItem.getItemsCount() > 0 && (
                    downloadStatusCombined == DownloadInfoStatus.Paused
                            || downloadStatusCombined == DownloadInfoStatus.InProgress
                            || downloadStatusCombined == DownloadInfoStatus.Pending
                            || downloadStatusCombined == DownloadInfoStatus.Failed)) {
                float progress = ((float) seriesListItem.getDownloadedItemsCount()) / seriesListItem.getItemsCount() * 100;
                downloadIconView.setProgress(progress);
            } else {
                downloadIconView.setProgress(0);
            }

            imageTitle.setText(restricted ? "" : groupStatusItem.getTitle());
        } else {
            // Without a group status item, every status field is reset, so nothing from an earlier
            // bind of this holder stays visible.
            status1.setText("");
            status2.setText("");
            downloadIconView.setState(DownloadInfoStatus.Unknown);
            downloadIconView.setProgress(0);
        }
        lockView.setVisibility(restricted ? View.VISIBLE : View.GONE);
        presentImageIfChanged(seriesListItem.getSeriesObject(), imageCacher);

        // The listener is built on each bind so that it captures the current seriesListItem. The
        // callbacks field is checked for null when the click happens.
        View.OnClickListener onItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) {
                    callbacks.onListItemClick(seriesListItem, v);
                }
            }
        };

        // The icon is tagged with the current item on every bind. Restricted rows route icon taps
        // to the plain item click instead of onDownloadStatusIconClick.
        downloadIconView.setTag(seriesListItem);
        if (!restricted) {
            downloadIconView.setOnClickListener(onDownloadStatusIconClick);
        } else {
            downloadIconView.setOnClickListener(onItemClickListener);
        }

        itemView.setOnClickListener(onItemClickListener);

        // The menu entries are rebuilt for the current item and compared with the open popup. If
        // they differ, the popup is dismissed and the field is cleared so it is not compared
        // again.
        if (shownPopupMenu != null && !shownPopupMenu.hasSameMenuEntries(createPopupMenuEntries(downloadIconView.getContext(), seriesListItem))) {
            ItvLog.d(TAG, "Dismiss currently showing popup because presented options are not valid anymore");
            shownPopupMenu.dismiss();
            shownPopupMenu = null;
        }

    }

    /**
     * The total episode count picks the plural form, and both counts are passed as strings, for
     * example "3" and "12". The groupStatusItem argument is not read here.
     */
    private void setStatus2Text(TextView textView, OfflineAssetObject groupStatusItem, SeriesListItem seriesListItem) {
        int episodesTotal = seriesListItem.getItemsCount();
        int episodesDownloaded = seriesListItem.getDownloadedItemsCount();

        textView.setText(textView.getResources().getQuantityString(R.plurals.dl_status_episodes_downloaded_count,
                episodesTotal, String.valueOf(episodesDownloaded), String.valueOf(episodesTotal)));
    }

    /**
     * Series rows fall back to a portrait placeholder poster.
     */
    @Override
    public int getDefaultPoster() {
        return R.drawable.default_poster_portrait;
    }

}
