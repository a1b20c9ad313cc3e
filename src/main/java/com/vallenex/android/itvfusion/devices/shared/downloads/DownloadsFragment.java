/*
 * Shows the device's offline downloads as one list: standalone VOD assets and series groups,
 * newest download first, then a button that opens the VOD section when one is configured.
 * onViewCreated binds the views, builds or reuses the adapter and waits on the download manager's
 * load promise. populateListItems then groups the assets by series, sorts them and hands the list
 * to the adapter. DownloadManager callbacks rebuild the list when items are added or removed, but
 * only redraw rows on status updates. An adapter data observer swaps between the list and the
 * empty-state panel, and connectivity changes enable or disable both browse buttons.
 */
package com.vallenex.android.itvfusion.devices.shared.downloads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.ItvSession;
import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodSeriesObject;
import com.vallenex.android.backoffice.vod.VodFilterItem;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.throwables.FragmentDetachedException;
import com.vallenex.android.offline.DownloadManager;
import com.vallenex.android.offline.OfflineAssetObject;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.SharedUtils;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.widget.TextDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadsFragment extends DownloadsBaseFragment {
    public static final String TAG = "DownloadsFragment";

    /**
     * Shows used and free storage; visible only when the list has items and a VOD section exists,
     * as decided in populateListItems.
     */
    private LinearLayout availableSpaceContainer;

    private AppCompatTextView tvDownloadedSpace, tvFreeSpace;
    private View noDownloadsContainer, noDownloadsBrowse;
    private ImageView noDownloadsIcon;

    private RecyclerView recyclerView;
    private DownloadsAdapter adapter;
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place on every rebuild,
     * which is why onConnectionChanged looks up the button's index here.
     */
    private List<ListItem> listItems = new ArrayList<>();
    /**
     * True when the configuration has a VOD item; decides whether the browse buttons and the
     * storage row are shown.
     */
    private boolean hasVODsSection;
    /**
     * Trailing button row, kept so that connectivity changes can update its enabled state and
     * redraw only that row.
     */
    private VodsButtonListItem vodsButtonListItem;
    /**
     * Orders rows newest first by download order timestamp, compared in whole seconds; rows that
     * are neither VodListItem nor SeriesListItem count as 0. Example: left 5200 ms and right 9800
     * ms give 9 - 5 = 4, which is positive, so the right row comes first. 5200 and 5900 both
     * truncate to 5 and compare equal, and the stable Collections.sort keeps their insertion
     * order.
     */
    private final Comparator listItemsComparator = new Comparator<ListItem>() {
        @Override
        public int compare(ListItem lhs, ListItem rhs) {
            long leftTs = (lhs instanceof VodListItem) ? ((VodListItem) lhs).getDownloadOrderTs() :
                          (lhs instanceof SeriesListItem ? ((SeriesListItem) lhs).getDownloadOrderTs() : 0);
            long rightTs = (rhs instanceof VodListItem) ? ((VodListItem) rhs).getDownloadOrderTs() :
                    (rhs instanceof SeriesListItem ? ((SeriesListItem) rhs).getDownloadOrderTs() : 0);
            return (int)(rightTs/1000 - leftTs/1000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getLayoutInflater().inflate(R.layout.downloads_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTabletContainerSize(view.findViewById(R.id.downloads_main_container));
        availableSpaceContainer = view.findViewById(R.id.available_space_container);
        tvDownloadedSpace = view.findViewById(R.id.tv_downloaded_value);
        tvFreeSpace = view.findViewById(R.id.tv_free_value);
        recyclerView = view.findViewById(R.id.recycler_view);

        noDownloadsContainer = view.findViewById(R.id.no_downloads_container);
        noDownloadsIcon = view.findViewById(R.id.no_downloads_icon);
        noDownloadsBrowse = view.findViewById(R.id.no_downloads_btn);

        loadingView = view.findViewById(R.id.loading_spinner);
        waitingWifiLineView = view.findViewById(R.id.waiting_wifi_info_view);

        hasVODsSection = ItvSession.getInstance().getConfigurationsManager().getVodItem() != null;
        // The empty-state icon is a glyph string drawn as text by TextDrawable.
        noDownloadsIcon.setImageDrawable(new TextDrawable(getContext(), "\ue9b8", R.color.download_no_download_icon_color));
        noDownloadsBrowse.setVisibility(hasVODsSection ? View.VISIBLE : View.GONE);
        noDownloadsBrowse.setOnClickListener(v -> processBrowseMoreContentClick());

        // Without a download manager nothing is loaded, so the list stays empty and no adapter or
        // observer is set up.
        if (downloadManager != null) {
            // The adapter field outlives the view, so a recreated view reuses the same adapter and
            // its items.
            if (adapter == null) {
                DetailedInfoProvider infoProvider = ItvSession.getInstance().getSessionData().getInfoProvider();
                adapter = new DownloadsAdapter(downloadsAdapterCallbacks, hopes, downloadManager.getImageCacher(), infoProvider);
                // Stable ids come from ListItem.getItemId, for example the hash of the series
                // content id for series rows.
                adapter.setHasStableIds(true);
            }
            // Registered on every view creation and unregistered in onDestroyView, so a reused
            // adapter holds no observer tied to a destroyed view.
            adapter.registerAdapterDataObserver(adapterDataObserver);

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // With no item animator, the notifyDataSetChanged calls from periodic refreshes redraw
            // rows without animations.
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(adapter);

            // The spinner stays visible until the load promise either arrives or fails.
            loadingView.setVisibility(View.VISIBLE);
            // The UICallback is bound to this fragment; the first full asset list goes through
            // populateListItems.
            downloadManager.getLoadListPromise().subscribe(new Promise.UICallback<List<OfflineAssetObject>>(this) {
                @Override
                protected void onArrival(List<OfflineAssetObject> assets) {
                    loadingView.setVisibility(View.GONE);
                    populateListItems(assets);
                }

                @Override
                protected void onError(Exception e) {
                    loadingView.setVisibility(View.GONE);
                }
            });
        }
        // Applied at the end, after noDownloadsBrowse is bound, so the browse buttons start with
        // the current connectivity.
        onConnectionChanged(SharedUtils.isConnectedOrConnectingToInternet(getContext()));
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsEventListenerImpl.screenPresented("DownloadAndGo");
    }

    /**
     * Rebuilds the whole list from scratch: assets without a series become VodListItem rows, and
     * assets of one series share a single SeriesListItem keyed by content id. Example: A (series
     * S1), B (no series) and C (S1) give [S1 {A, C}, B] before sorting.
     */
    private void populateListItems(List<OfflineAssetObject> assets) {
        listItems.clear();
        Map<String, SeriesListItem> seriesIds = new HashMap<>();
        for (OfflineAssetObject asset : assets) {
            ItvVodSeriesObject series = asset.getSeries();
            if (series == null) {
                listItems.add(new VodListItem(asset));
                continue;
            }
            SeriesListItem item = seriesIds.get(series.getContentId());
            if (item == null) {
                // Arrays.asList is fixed-size, so it is copied into an ArrayList to let later
                // episodes of the same series be appended.
                SeriesListItem itemNew = new SeriesListItem(series, new ArrayList<>(Arrays.asList(asset)));
                seriesIds.put(series.getContentId(), itemNew);
                listItems.add(itemNew);
            } else {
                item.getVodsList().add(asset);
            }
        }
        // Sorting happens before the button is appended, so the button always stays last.
        orderListItems(listItems);

        // Hidden first, so an empty list or a configuration without a VOD section leaves the
        // storage row hidden.
        availableSpaceContainer.setVisibility(View.GONE);
        updateAvailableSpace(tvDownloadedSpace, tvFreeSpace);
        if (listItems.size() > 0 && hasVODsSection) {
            // The button row starts enabled only when online; later changes come through
            // onConnectionChanged.
            vodsButtonListItem = new VodsButtonListItem("browseMoreContent", getString(R.string.dlgo_btn_open_gop_downloads), SharedUtils.isConnectedOrConnectingToInternet(getContext()));
            listItems.add(vodsButtonListItem);
            availableSpaceContainer.setVisibility(View.VISIBLE);
        }
        adapter.setItems(listItems);
    }

    private void orderListItems(List<ListItem> listItems) {
        Collections.sort(listItems, listItemsComparator);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Storage figures are recomputed on every start, so returning to the fragment shows
        // current values.
        updateAvailableSpace(tvDownloadedSpace, tvFreeSpace);
    }

    @Override
    public void onDestroyView() {
        // The adapter is null when no download manager existed at view creation.
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(adapterDataObserver);
        }

        super.onDestroyView();
    }

    /**
     * Redraws every row without rebuilding listItems; used for progress and status changes.
     */
    private void adapterRefresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void periodicRefresh() {
        super.periodicRefresh();
        adapterRefresh();
    }

    @Override
    public void refresh() {
        adapterRefresh();
    }

    /**
     * Only full data-set changes reach onChanged, so item-level notifications such as
     * notifyItemChanged do not toggle the empty state.
     */
    RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            // An empty adapter shows the no-downloads panel instead of the list.
            if (adapter.getItemCount() == 0) {
                recyclerView.setVisibility(View.GONE);
                noDownloadsContainer.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                noDownloadsContainer.setVisibility(View.GONE);
            }
        }
    };

    /**
     * A FragmentDetachedException from getMainActivity drops the navigation after printing the
     * stack trace.
     */
    private void openVodsSection(boolean isDownloadable) {
        try {
            getMainActivity().goToDownloadableGOP(isDownloadable);
        } catch (FragmentDetachedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean useAppbarDivider() {
        return true;
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        super.onConnectionChanged(connected);
        noDownloadsBrowse.setEnabled(connected);

        // Null until a rebuild that has items and a VOD section. indexOf returns -1 when the
        // current list no longer holds the button, and then no row is notified.
        if (vodsButtonListItem != null) {
            vodsButtonListItem.setEnabled(connected);
            int position = listItems.indexOf(vodsButtonListItem);
            if (adapter != null && position >= 0) {
                adapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public DownloadManager.Callbacks getDownloadManagerCallbacks() {
        return downloadManagerCallbacks;
    }

    /**
     * Add and remove rebuild the list from the manager's current download list; status updates
     * only redraw rows and the storage figures.
     */
    private DownloadManager.Callbacks downloadManagerCallbacks = new DownloadManager.Callbacks() {
        @Override
        public void onItemAdded(OfflineAssetObject asset) {
            populateListItems(downloadManager.getDownloadList());
        }

        @Override
        public void onItemRemoved(OfflineAssetObject asset) {
            populateListItems(downloadManager.getDownloadList());
        }

        @Override
        public void onItemStatusUpdate(OfflineAssetObject asset) {
            adapterRefresh();
            updateAvailableSpaceOnStatusUpdate(asset, tvDownloadedSpace, tvFreeSpace);
        }

        @Override
        public void onAddError(ItvVodAssetObject asset, Exception exception) {

        }

        @Override
        public void onAsyncRemoveCompleted(OfflineAssetObject asset) {

        }

        @Override
        public void onPurchased(Pair<VideoDetails, Playable> details) {

        }

        @Override
        public void onWaitingPreferredConnectionChanged(boolean isWaiting) {
            toggleWaitingWifiView(isWaiting);
        }

        @Override
        public void onNoPreferredConnection() {
            showNoPreferredConnectionDialog();
        }
    };

    /**
     * Routes clicks by row type and tapped view. The row container opens the asset or the series'
     * episodes, the download icon goes to the shared status handler, and the button row opens the
     * VOD section.
     */
    private ListItemAdapterCallbacks downloadsAdapterCallbacks = new ListItemAdapterCallbacks() {
        @Override
        public void onListItemClick(ListItem listItem, View view) {
            if (listItem instanceof VodListItem) {
                VodListItem vodListItem = (VodListItem) listItem;
                if (view.getId() == R.id.list_item_container) {
                    processVodListItemClick(vodListItem.getOfflineAssetObject());
                } else if (view.getId() == R.id.download_icon_view) {
                    processDownloadStatusIconViewClick();
                }
            } else if (listItem instanceof SeriesListItem) {
                if (view.getId() == R.id.list_item_container) {
                    processSeriesListItemClick(((SeriesListItem)listItem).getSeriesObject());
                } else if (view.getId() == R.id.download_icon_view) {
                    processDownloadStatusIconViewClick();
                }
            } else if (listItem instanceof VodsButtonListItem) {
                processBrowseMoreContentClick();
            }
        }

        @Override
        public void onMenuItemClick(ListItem listItem, View view, MenuItem menuItem) {
            ItvLog.d(TAG, "onMenuItemClick for listItem=" + listItem + ", menuItem=" + menuItem.getTitle());
            processMenuItemActions(listItem, view, menuItem);
        }
    };

    private void processBrowseMoreContentClick() {
        // Passes true only when the storefront manager exists and has the downloadable filter.
        openVodsSection(vodStorefrontManager != null && vodStorefrontManager.findFilter(VodFilterItem.FILTER_DOWNLOADABLE_ID) != null);
    }

    private void processSeriesListItemClick(ItvVodSeriesObject seriesObject) {
        try {
            // Hands the series title and object to the main activity, which shows that series'
            // episodes.
            getMainActivity().showDownloadsEpisodes(seriesObject.getTitle(), seriesObject);
        } catch (FragmentDetachedException e) {
            e.printStackTrace();
        }
    }
}
