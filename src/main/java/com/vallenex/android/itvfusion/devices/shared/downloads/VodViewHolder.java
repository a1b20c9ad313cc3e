/*
 * Fills one list row for a downloaded or downloading video: its title, genres, two status lines, a
 * watch-progress bar, a download-state icon and a poster loaded asynchronously through an
 * ImagePromise. The adapter calls bind for each position and unbind when the row is released. bind
 * compares the item with the one whose poster was last requested, so the poster is reloaded only
 * when the object or its restriction changes. Tapping the download icon of an unrestricted item
 * opens a popup whose entries depend on the combined download status, on whether the row is a
 * single title or a series group, on connectivity and on rental state. Menu choices and row taps
 * go to ListItemAdapterCallbacks.
 */
package com.vallenex.android.itvfusion.devices.shared.downloads;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.cachers.ImageCacher;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Genre;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.views.DownloadIconView;
import com.vallenex.android.offline.DownloadInfoStatus;
import com.vallenex.android.offline.DownloadManager;
import com.vallenex.android.offline.OfflineAssetObject;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.PadinPadoutHelper;
import com.vallenex.android.utils.SharedUtils;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.widget.TextDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The class is not final and several members are protected, so subclasses can replace the
 * placeholder poster, the title and genre text and the first status line.
 */
public class VodViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "VodViewHolder";

    /**
     * May be null; every click handler checks it before forwarding.
     */
    protected ListItemAdapterCallbacks callbacks;
    protected Promise.Holder hopes;
    protected ImageCacher imageCacher;
    protected DetailedInfoProvider infoProvider;

    protected FrameLayout imageContainer;
    protected ImageView lockView;
    protected ImageView imageView;
    protected TextView imageTitle;
    protected ImageView playImage;
    protected ProgressBar progressBar;
    protected TextView title;
    protected TextView subtitle;
    protected TextView status1;
    protected TextView status2;
    protected DownloadIconView downloadIconView;

    /**
     * Resolved once in the constructor, so bind does not look them up for every row.
     */
    protected String strRestricted;
    protected String strProgressDownloaded;
    protected int colorError, colorGray;

    /**
     * The download-options popup currently open from this row, or null; cleared on dismiss, on
     * unbind, or when a rebind makes its entries stale.
     */
    protected DownloadOptionsPopupMenu shownPopupMenu;

    protected ImagePromise imagePromise;
    /**
     * The item and restriction flag of the last poster request. presentImageIfChanged compares
     * against them to skip a reload, and the shared callback reads presetImageItem to choose the
     * placeholder state.
     */
    private CommonInfo presetImageItem;
    private boolean presetImageRestricted;
    /**
     * One callback instance is reused for every request, so it must be unsubscribed from the old
     * promise before a new request subscribes it.
     */
    protected Promise.UICallback<ImagePromise.Result> imageCallback;

    public VodViewHolder(View itemView, ListItemAdapterCallbacks callbacks, Promise.Holder hopes,
                        ImageCacher imageCacher, DetailedInfoProvider infoProvider) {
        super(itemView);

        this.callbacks = callbacks;
        this.hopes = hopes;
        this.imageCacher = imageCacher;
        this.infoProvider = infoProvider;

        imageContainer = itemView.findViewById(R.id.image_container);
        lockView = itemView.findViewById(R.id.lock);
        imageView = itemView.findViewById(R.id.image);
        imageTitle = itemView.findViewById(R.id.image_title);
        playImage = itemView.findViewById(R.id.play_image);

        progressBar = itemView.findViewById(R.id.progress_bar);
        title = itemView.findViewById(R.id.item_title);
        subtitle = itemView.findViewById(R.id.item_subtitle);
        status1 = itemView.findViewById(R.id.status_text_1);
        status2 = itemView.findViewById(R.id.status_text_2);

        downloadIconView = itemView.findViewById(R.id.download_icon_view);

        // The glyph string is drawn as text in the given color to form the play overlay.
        playImage.setImageDrawable(new TextDrawable(playImage.getContext(), "\uE9B4",
                R.color.details_info_button_bg_color));

        lockView.setImageDrawable(new TextDrawable(itemView.getContext(),
                itemView.getContext().getString(R.string.parental_locked_icon),
                R.color.lock_gray, R.color.lock_gray));

        strRestricted = itemView.getResources().getString(R.string.parental_lbl_restricted_content);
        strProgressDownloaded = itemView.getResources().getString(R.string.dl_progress_downloaded);
        colorError = itemView.getResources().getColor(R.color.red_60);
        colorGray = itemView.getResources().getColor(R.color.download_gray_text);

        // The callback acts on whatever item is preset when a result arrives, which is why recycle
        // unsubscribes it before a new request starts.
        imageCallback = new Promise.UICallback<ImagePromise.Result>(hopes.getFragile()) {
            @Override
            protected void onArrival(ImagePromise.Result result) {
                if (imageView != null) {
                    // A drawable takes precedence over a bitmap. If neither is set, the current
                    // image stays as it is, but the placeholder logic still runs.
                    if (result.drawable != null) {
                        imageView.setImageDrawable(result.drawable);
                    } else if (result.bitmap != null) {
                        imageView.setImageBitmap(result.bitmap);
                    }
                    onImageLoaded(result, presetImageItem);
                }
            }

            @Override
            protected void onError(Exception e) {
                // A failed load is handled like a missing image, so the row falls back to the
                // placeholder poster.
                onImageLoaded(null, presetImageItem);
            }
        };

        // Shows the placeholder until the first bind requests the real poster.
        imageView.setImageDrawable(
                ResourcesCompat.getDrawable(imageView.getResources(), getDefaultPoster(), null));
    }

    /**
     * Every view is reset from the item on each call, because a recycled holder still shows the
     * state of its previous item.
     */
    public void bind(final VodListItem vodListItem) {
        final OfflineAssetObject offlineAssetObject = vodListItem.getOfflineAssetObject();
        final boolean restricted = offlineAssetObject.isRestricted();

        title.setText(getTitleForUI(offlineAssetObject, restricted));
        subtitle.setText(getGenresForUI(offlineAssetObject, restricted));

        setStatus1Text(status1, offlineAssetObject, false);
        setStatus2Text(status2, offlineAssetObject);

        updateProgressBar(progressBar, offlineAssetObject);

        downloadIconView.setState(offlineAssetObject.getDownloadStatusCombined());
        downloadIconView.setProgress(offlineAssetObject.getDownloadProgress());

        // The play overlay appears only for unrestricted items whose combined status is Ok; every
        // other case hides it.
        playImage.setVisibility(!restricted &&
                        offlineAssetObject.getDownloadStatusCombined() == DownloadInfoStatus.Ok ?
                        View.VISIBLE : View.GONE);

        // The caption over the poster stays empty for restricted items so their title is not
        // shown; its visibility is set by presentImage and onImageLoaded.
        imageTitle.setText(restricted ? "" : offlineAssetObject.getTitle());
        lockView.setVisibility(restricted ? View.VISIBLE : View.GONE);

        presentImageIfChanged(offlineAssetObject, imageCacher);

        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) {
                    callbacks.onListItemClick(vodListItem, v);
                }
            }
        };

        // The tag carries the bound item so the shared onDownloadStatusIconClick listener can
        // recover it when the icon is tapped.
        downloadIconView.setTag(vodListItem);
        // Restricted items get no download menu, so tapping their icon behaves like tapping the
        // row.
        if (!restricted) {
            downloadIconView.setOnClickListener(onDownloadStatusIconClick);
        } else {
            downloadIconView.setOnClickListener(itemClickListener);
        }
        itemView.setOnClickListener(itemClickListener);

        // A popup left open across a rebind could offer actions for a status that no longer
        // applies, e.g. pause after the download finished. It is closed when the freshly computed
        // entries differ from the ones it shows.
        if (shownPopupMenu != null) {
            if (!shownPopupMenu.hasSameMenuEntries(createPopupMenuEntries(
                    downloadIconView.getContext(), vodListItem))) {
                ItvLog.d(TAG, "Dismiss currently showing popup because presented options are" +
                        " not valid anymore");
                shownPopupMenu.dismiss();
                shownPopupMenu = null;
            }
        }
    }

    /**
     * Cancels the pending poster request and forgets the preset item, so binding the same object
     * again later reloads its image. The popup reference is dropped without dismissing the popup.
     */
    public void unbind() {
        recycle();
        presetImageItem = null;
        shownPopupMenu = null;
    }

    protected void presentImageIfChanged(CommonInfo imageItem, ImageCacher imageCacher) {
        // The item is compared by reference, not equality, so a new object for the same asset
        // still triggers a reload. A change in restriction also reloads, so the lock state and
        // placeholder are applied again.
        if (this.presetImageItem != imageItem ||
                this.presetImageRestricted != imageItem.isRestricted()) {
            presentImage(imageItem, imageCacher);
        }
    }

    private void presentImage(CommonInfo imageItem, ImageCacher imageCacher) {
        // Cancels any earlier request first, so its late result cannot overwrite this item's
        // poster.
        recycle();
        imageTitle.setVisibility(View.GONE);
        this.presetImageItem = imageItem;
        presetImageRestricted = imageItem.isRestricted();

        // The builder is given setUseDefaultImage(false). onImageLoaded then applies the
        // placeholder itself when the result is missing or marked default.
        imagePromise = new ImagePromise(DownloadManager.getImageRequestBuilderDefault(
                        itemView.getContext(), imageItem).setUseDefaultImage(false), imageCacher);
        imagePromise.subscribeRecurring(imageCallback);
    }

    /**
     * Does nothing when no request is pending; otherwise it cancels the request and detaches the
     * shared callback.
     */
    protected void recycle() {
        if (imagePromise != null) {
            imagePromise.cancel();
            imagePromise.unsubscribe(imageCallback);
            imagePromise = null;
        }
    }

    private void onImageLoaded(ImagePromise.Result result, CommonInfo imageCommonInfo) {
        // A null item, as after unbind, leaves the views untouched.
        if (imageCommonInfo != null) {
            boolean restricted = imageCommonInfo.isRestricted();
            // Restricted items always get the placeholder, even when a real image loaded. The
            // caption over it is shown only for unrestricted items whose image is missing or
            // default.
            if (restricted || result == null || result.isDefault) {
                imageTitle.setVisibility(restricted ? View.GONE :  View.VISIBLE);
                // The foreground is cleared and the placeholder is set as background, so the
                // caption sits on top of the placeholder.
                imageView.setImageDrawable(null);
                imageView.setBackground(
                        ResourcesCompat.getDrawable(imageView.getResources(), getDefaultPoster(), null));
            } else {
                imageTitle.setVisibility(View.GONE);
                // A real image clears the placeholder background and hides the caption.
                imageView.setBackground(null);
            }
        }
    }

    protected String getTitleForUI(CommonInfo commonInfo, boolean restricted) {
        // Restricted items show the generic restricted label instead of their real title.
        return restricted ? strRestricted : commonInfo.getTitle();
    }

    protected String getGenresForUI(Genre genre, boolean restricted) {
        return infoProvider.getGenres(genre, 3);
    }

    /**
     * Shows the total size when the item is downloaded and a downloaded-of-total text while it is
     * partly downloaded. Expired items that are neither free nor purchased get a rent-again
     * notice, and every other case shows the size.
     */
    private void setStatus2Text(TextView status2TextView, OfflineAssetObject offlineAssetObject) {
        Context context = status2TextView.getContext();
        long availableFileSize = offlineAssetObject.getDownloadSize();
        if (offlineAssetObject.getDownloadStatusCombined() == DownloadInfoStatus.Ok) {
            status2TextView.setText(DownloadManager.formatSize(context, availableFileSize));
        } else {
            float progress = offlineAssetObject.getDownloadProgress();
            // Only progress strictly between 0 and 100 shows the partial text; 0 and 100 fall
            // through to the other branches.
            if (progress > 0 && progress < 100) {
                String availableSize = DownloadManager.formatSize(context, availableFileSize);
                // The downloaded amount is derived from the formatted total, not from the byte
                // count, so it comes out in the same unit as the displayed total. For example, a
                // total formatted as "1,5 GB" with progress 40 gives 1.5 * 40 / 100 = 0.6.
                double downloadedSize = (parseDouble(getNumericString(availableSize))* progress/ 100);
                // strProgressDownloaded takes the downloaded amount first and the formatted total
                // second.
                String progressToPresent = String.format(strProgressDownloaded,
                        formatDownloadProgress(downloadedSize), availableSize);
                status2TextView.setText(progressToPresent);
            } else if (offlineAssetObject.getDownloadStatusCombined() == DownloadInfoStatus.Expired &&
                    !offlineAssetObject.isFree() && !offlineAssetObject.isPurchased()) {
                // Expired items that are neither free nor purchased must be rented again before
                // they can play.
                String text = status2TextView.getResources()
                        .getString(R.string.dl_need_to_rent_asset_again);
                status2TextView.setText(text);
            } else {
                status2TextView.setText(DownloadManager.formatSize(context, availableFileSize));
            }
        }
    }

    /**
     * Values below 1 keep two decimals so small amounts do not show as 0, e.g. 0.6 gives "0.60".
     * Zero and values of 1 or more are rounded to whole numbers, e.g. 12.4 gives "12". The decimal
     * separator follows the default locale.
     */
    public static String formatDownloadProgress(double value) {
        if( value < 1 && value != 0) {
            return String.format(Locale.getDefault(), "%.2f", value);
        }
        return String.format(Locale.getDefault(), "%.0f", value);
    }

    /**
     * Keeps only digits and turns each comma or period into a period, dropping units and spaces,
     * e.g. "1,5 GB" becomes "1.5". Digits are appended by their numeric value, so digits from
     * other scripts become ASCII digits that Double.parseDouble accepts.
     */
    public static String getNumericString(String input) {
        char[] chars = input.toCharArray();
        StringBuilder result = new StringBuilder();
        for(char chr : chars) {
            if (Character.isDigit(chr)) {
                result.append(Character.getNumericValue(chr));
            } else if( chr == ',' || chr == '.') {
                result.append(".");
            }
        }
        return result.toString();
    }

    /**
     * Returns 0 for any string that Double.parseDouble rejects, such as one with more than one
     * separator, after printing the stack trace.
     */
    public static double parseDouble(String value){
        try{
            return Double.parseDouble(value);
        }catch(NumberFormatException e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Sets the first status line and its color. bind passes false for isMixed, so an Ok item shows
     * its remaining time in orange rather than the plain downloaded label.
     */
    protected void setStatus1Text(TextView status1TextView, OfflineAssetObject offlineAssetObject,
                                  boolean isMixed) {
        DownloadInfoStatus downloadInfoStatus = offlineAssetObject.getDownloadStatusCombined();

        // Failed and Expired use the error color. The Ok branch below overrides the gray with
        // orange when isMixed is false.
        if (downloadInfoStatus == DownloadInfoStatus.Failed
                || downloadInfoStatus == DownloadInfoStatus.Expired) {
            status1TextView.setTextColor(colorError);
        } else {
            status1TextView.setTextColor(colorGray);
        }

        String display;
        if (downloadInfoStatus == DownloadInfoStatus.InProgress) {
            // When isRentOrPrmOrKeysInProgress is true, the generic in-progress label is shown
            // instead of the downloading label.
            display = offlineAssetObject.isRentOrPrmOrKeysInProgress() ?
                    status1TextView.getResources().getString(R.string.dl_status_in_progress) :
                    status1TextView.getResources().getString(R.string.dlgo_lbl_state_downloading);
        } else if(downloadInfoStatus == DownloadInfoStatus.Ok) {
            if (isMixed) {
                display = status1TextView.getResources().getString(R.string.dlgo_lbl_state_downloaded);
            } else {
                status1TextView.setTextColor(status1TextView.getResources().getColor(R.color.orange_60));
                display = String.format("%s %s",
                        status1TextView.getResources().getString(R.string.meta_lbl_expires_in_dip),
                        getExpirationTime(offlineAssetObject));
            }
        } else if(downloadInfoStatus == DownloadInfoStatus.Paused) {
            display = status1TextView.getResources().getString(R.string.dlgo_lbl_state_paused);
        } else if(downloadInfoStatus == DownloadInfoStatus.Failed) {
            display = status1TextView.getResources().getString(R.string.dlgo_lbl_status_failed);
        } else if(downloadInfoStatus == DownloadInfoStatus.Expired){
            display = status1TextView.getResources().getString(R.string.dlgo_lbl_status_expired);
            // Items that are neither free nor purchased get the rental-expired label instead of
            // the generic expired one.
            if (!offlineAssetObject.isFree() && !offlineAssetObject.isPurchased()) {
                display = status1TextView.getResources().getString(R.string.dl_vod_rent_expired);
            }
        } else {
            // Any status not handled above shows the pending label.
            display = status1TextView.getResources().getString(R.string.dlgo_lbl_state_pending);
        }
        status1TextView.setText(display);
    }

    /**
     * Gives whole days when at least one day remains, otherwise hours and minutes. For example, 65
     * minutes gives "1h 5min", exactly 2 hours gives "2h " with a trailing space, and less than a
     * minute or an elapsed expiry gives "0min".
     */
    private String getExpirationTime(OfflineAssetObject offlineAssetObject) {
        StringBuilder strBuilder = new StringBuilder();
        long downloadKeyExpiration = offlineAssetObject.getPrmDownloadKeyExpirationTs();
        long playbackExpiration = offlineAssetObject.getPrmPlaybackExpirationTs();
        long expiration = downloadKeyExpiration;
        // Items that are part of a subscription use the download key expiry alone.
        if (!offlineAssetObject.isSubscriptionPart()) {
            // Use the earlier of the two expirations, ignoring one that is not set
            long dkExpirationTs = downloadKeyExpiration > 0 ? downloadKeyExpiration :
                    playbackExpiration;
            long playbackExpirationTs = playbackExpiration > 0 ? playbackExpiration :
                    downloadKeyExpiration;
            // For example, a download key of 0 and a playback expiry of T turn into T and T, so
            // the minimum is T. If both are 0 the result is 0 and the text is "0min".
            expiration = Math.min(dkExpirationTs, playbackExpirationTs);
        }
        // Holds the remaining time in milliseconds.
        long minutesLeft = expiration - System.currentTimeMillis();
        if(minutesLeft > 0) {
            int minutes = (int) ((minutesLeft/(60 * 1000)) % 60);
            int hours = (int) ((minutesLeft/(60 * 60 * 1000)) % 24);
            // Integer division truncates each unit, so 90,061,000 ms is 1 day, 1 h and 1 min, and
            // shows as "1 day".
            int days = (int) (minutesLeft/(24 * 60 * 60 * 1000));
            if(days > 0) {
                strBuilder.append(days).append(days > 1 ? " days" : " day");
            } else {
                strBuilder.append(hours > 0 ? hours + "h " : (minutes == 0 ? "0min" : ""))
                        .append(minutes > 0 ? minutes + "min" : "");
            }
        } else {
            strBuilder.append("0min");
        }
        return strBuilder.toString();
    }

    /**
     * The bar is shown only for Ok and Expired items, with its max and current values from
     * infoProvider. PadinPadoutHelper computes the displayed position, receiving the current value
     * twice.
     */
    private void updateProgressBar(ProgressBar progressBar,
                                   OfflineAssetObject offlineAssetObject) {
        DownloadInfoStatus downloadInfoStatus = offlineAssetObject.getDownloadStatusCombined();
        if (downloadInfoStatus == DownloadInfoStatus.Ok
                || downloadInfoStatus == DownloadInfoStatus.Expired) {
            progressBar.setVisibility(View.VISIBLE);
            int maxProgressValue = infoProvider.getMaxProgressValue(offlineAssetObject);
            int currentProgressValue = infoProvider.getCurrentProgressValueM10(offlineAssetObject,
                    System.currentTimeMillis());
            int progress = PadinPadoutHelper.getPositionForProgress(offlineAssetObject,
                    currentProgressValue, maxProgressValue, currentProgressValue);

            progressBar.setMax(maxProgressValue);
            progressBar.setProgress(progress);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * One listener is shared by all rows and reads the item from the tag set in bind. View.post
     * runs the menu creation after the current click handling returns.
     */
    protected View.OnClickListener onDownloadStatusIconClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            v.post(new Runnable() {
                @Override
                public void run() {
                    ListItem listItem = (ListItem) v.getTag();
                    showPopupMenu(v, listItem);
                }
            });
        }
    };

    /**
     * No popup appears when there are no entries, e.g. for an item type without an offline asset.
     */
    private void showPopupMenu(final View anchorView, final ListItem listItem) {
        List<PopupMenuEntry> entries = createPopupMenuEntries(anchorView.getContext(), listItem);
        if (entries.size() > 0) {
            // Wrapping the context applies the PopupMenu style to the menu.
            ContextThemeWrapper ctw = new ContextThemeWrapper(anchorView.getContext(), R.style.PopupMenu);
            shownPopupMenu = new DownloadOptionsPopupMenu(ctw, anchorView, entries);

            shownPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // When there are no callbacks, returning false leaves the click unhandled.
                    if (callbacks != null) {
                        callbacks.onMenuItemClick(listItem, anchorView, item);
                        return true;
                    }

                    return false;
                }
            });

            shownPopupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    // Clearing the reference on dismiss keeps bind from comparing entries against
                    // a closed menu.
                    shownPopupMenu = null;
                }
            });

            shownPopupMenu.show();
        }
    }

    /**
     * A single VOD uses its own asset and a series uses its group status item; any other item type
     * gives an empty list. bind also calls this to check whether an open popup is still valid, so
     * the same state must give equal entries.
     */
    protected static List<PopupMenuEntry> createPopupMenuEntries(Context context, ListItem listItem) {
        OfflineAssetObject offlineAssetObject;
        if (listItem instanceof VodListItem) {
            offlineAssetObject = ((VodListItem) listItem).getOfflineAssetObject();
        } else if (listItem instanceof SeriesListItem) {
            offlineAssetObject = ((SeriesListItem) listItem).getGroupStatusItem();
        } else {
            offlineAssetObject = null;
        }

        // canRent = false for purchased assets
        boolean canRent = offlineAssetObject != null && !offlineAssetObject.isPurchased();
        if (offlineAssetObject != null && offlineAssetObject.isFree()) {
            // canRent = false for free assets
            canRent = false;
        }

        if (offlineAssetObject != null) {
            return getMenuEntriesForState(context, offlineAssetObject.getDownloadStatusCombined(),
                    listItem instanceof SeriesListItem,
                    SharedUtils.isConnectedOrConnectingToInternet(context),
                    canRent);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Maps the combined status to menu entries, and group rows get the delete-all style variants.
     * The third PopupMenuEntry argument is isConnected for resume, renew and rent, and true for
     * the rest. Retry is left out entirely when the device is offline.
     */
    private static List<PopupMenuEntry> getMenuEntriesForState(Context context, DownloadInfoStatus downloadStatus,
                                                               boolean isGroup, boolean isConnected,
                                                               boolean canRent) {
        List<PopupMenuEntry> result = new ArrayList<>();
        switch (downloadStatus) {
            case Ok:
                if (!isGroup) {
                    result.add(new PopupMenuEntry(R.id.menu_item_dl_delete,
                            context.getString(R.string.dlgo_btn_delete_downloads),
                            true));
                } else {
                    result.add(new PopupMenuEntry(R.id.menu_item_dl_delete_all,
                            context.getString(R.string.dlgo_btn_delete_all_downloads),
                            true));
                }
                break;
            case Paused:
                if (!isGroup) {
                    result.add(new PopupMenuEntry(R.id.menu_item_dl_resume,
                            context.getString(R.string.dlgo_btn_resume_download),
                            isConnected));
                    result.add(new PopupMenuEntry(R.id.menu_item_dl_delete,
                            context.getString(R.string.dlgo_btn_delete_downloads),
                            true));
                } else {
                    result.add(new PopupMenuEntry(R.id.menu_item_dl_resume_all,
                            context.getString(R.string.dlgo_btn_resume_all_download),
                            isConnected));
                    result.add(new PopupMenuEntry(R.id.menu_item_dl_delete_all,
                            context.getString(R.string.dlgo_btn_delete_all_downloads),
                            true));
                }
                break;
            case Failed:
                if (!isGroup) {
                    if (isConnected) {
                        result.add(new PopupMenuEntry(R.id.menu_item_dl_retry,
                                context.getString(R.string.dlgo_btn_retry_downloads),
                                true));
                    }
                    result.add(new PopupMenuEntry(R.id.menu_item_dl_delete,
                            context.getString(R.string.dlgo_btn_delete_downloads),
                            true));
                } else {
                    if (isConnected) {
                        result.add(new PopupMenuEntry(R.id.menu_item_dl_retry_all,
                                context.getString(R.string.dlgo_btn_retry_all_downloads),
                                true));
                    }
                    result.add(new PopupMenuEntry(R.id.menu_item_dl_delete_all,
                            context.getString(R.string.dlgo_btn_delete_all_downloads),
                            true));
                }
                break;
            case Expired:
                if (!isGroup) {
                    if (!canRent) {
                        // For vod that needs to be renewed to be able to download we show ReNew
                        // option and disable it if there is no internet connectivity.
                        result.add(new PopupMenuEntry(R.id.menu_item_dl_renew,
                                context.getString(R.string.dlgo_btn_renew_download),
                                isConnected));
                        result.add(new PopupMenuEntry(R.id.menu_item_dl_delete,
                                context.getString(R.string.dlgo_btn_delete_downloads),
                                true));
                    } else {
                        // Expired items that can still be rented offer rent instead of renew.
                        result.add(new PopupMenuEntry(R.id.menu_item_dl_rent,
                                context.getString(R.string.dlgo_btn_rent_downloads),
                                isConnected));
                        result.add(new PopupMenuEntry(R.id.menu_item_dl_delete,
                                context.getString(R.string.dlgo_btn_delete_downloads),
                                true));
                    }
                } else {
                    // A group that can still be rented offers only delete all, with no rent entry.
                    if (!canRent) {
                        result.add(new PopupMenuEntry(R.id.menu_item_dl_renew_all,
                                context.getString(R.string.dlgo_btn_renew_all_download),
                                isConnected));
                        result.add(new PopupMenuEntry(R.id.menu_item_dl_delete_all,
                                context.getString(R.string.dlgo_btn_delete_all_downloads),
                                true));
                    } else {
                        result.add(new PopupMenuEntry(R.id.menu_item_dl_delete_all,
                                context.getString(R.string.dlgo_btn_delete_all_downloads),
                                true));
                    }
                }
                break;
            case InProgress:
                if (!isGroup) {
                    result.add(new PopupMenuEntry(R.id.menu_item_dl_pause,
                            context.getString(R.string.dlgo_btn_pause_downloads),
                            true));
                    result.add(new PopupMenuEntry(R.id.menu_item_dl_cancel,
                            context.getString(R.string.dlgo_btn_cancel_download),
                            true));
                } else {
                    // Groups in progress also offer delete all, which single items do not.
                    result.add(new PopupMenuEntry(R.id.menu_item_dl_pause,
                            context.getString(R.string.dlgo_btn_pause_downloads),
                            true));
                    result.add(new PopupMenuEntry(R.id.menu_item_dl_cancel_all,
                            context.getString(R.string.dlgo_btn_cancel_all_downloads),
                            true));
                    result.add(new PopupMenuEntry(R.id.menu_item_dl_delete_all,
                            context.getString(R.string.dlgo_btn_delete_all_downloads),
                            true));
                }
                break;
            // Any other status offers cancel, plus delete all for groups.
            default:
                if (!isGroup) {
                    result.add(new PopupMenuEntry(R.id.menu_item_dl_cancel,
                            context.getString(R.string.dlgo_btn_cancel_download),
                            true));
                } else {
                    result.add(new PopupMenuEntry(R.id.menu_item_dl_cancel_all,
                            context.getString(R.string.dlgo_btn_cancel_all_downloads),
                            true));
                    result.add(new PopupMenuEntry(R.id.menu_item_dl_delete_all,
                            context.getString(R.string.dlgo_btn_delete_all_downloads),
                            true));
                }
                break;
        }
        return result;
    }


    /**
     * Subclasses can override this to change the placeholder used by the constructor and by
     * onImageLoaded.
     */
    public int getDefaultPoster() {
        return R.drawable.default_poster_portrait;
    }
}
