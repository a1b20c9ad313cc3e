/*
 * Lists the downloaded episodes of one series, grouped into seasons that can be collapsed, with a
 * button at the end that opens the series details. onViewCreated checks that parentObject is a
 * series, builds the adapter once, and calls populateAdapterItem. That method asks the download
 * manager for the series' offline assets, groups them by season, sorts seasons and episodes in
 * ascending order, and passes the flat list to the adapter. Download manager callbacks either
 * rebuild the list or rebind a single row. The collapsedSeasons set persists across rebuilds, and
 * the fragment backs out when no episodes remain.
 */
package com.vallenex.android.itvfusion.devices.shared.downloads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodSeriesObject;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.throwables.FragmentDetachedException;
import com.vallenex.android.offline.DownloadManager;
import com.vallenex.android.offline.OfflineAssetObject;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.SharedUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Uses parentObject, downloadManager, hopes, loadingView and waitingWifiLineView, which are not
 * declared in this class and so come from DownloadsBaseFragment.
 */
public class DownloadsEpisodesFragment extends DownloadsBaseFragment {
    public static final String TAG = "DownloadsEpisodesFragment";

    /**
     * Rebuilt in place on every populate: season items in ascending order, followed by one browse
     * button when at least one season exists.
     */
    private List<ListItem> listItems = new ArrayList<ListItem>();
    /**
     * Season numbers the user has collapsed; this set outlives list rebuilds, so a collapsed
     * season stays collapsed after a download is added or removed.
     */
    private Set<Integer> collapsedSeasons = new HashSet<Integer>();
    /**
     * Kept apart from listItems so onConnectionChanged can toggle the button without searching the
     * mixed list.
     */
    private List<VodsButtonListItem> vodsButtonListItems = new ArrayList<VodsButtonListItem>();
    private ItvVodSeriesObject itvVodSeriesObject;

    private DownloadsEpisodesAdapter adapter;
    private View noDownloadsContainer;
    private LinearLayout availableSpaceContainer;
    private AppCompatTextView tvDownloadedSpace;
    private AppCompatTextView tvFreeSpace;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getLayoutInflater().inflate(R.layout.downloads_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initTabletContainerSize(view.findViewById(R.id.downloads_main_container));

        // The back press is posted so it runs after view creation finishes, and it rechecks
        // getActivity and isAdded because the fragment may detach before the post runs; returning
        // early leaves adapter null, so refresh and periodicRefresh do nothing.
        if (!(parentObject instanceof ItvVodSeriesObject)) { // Go back instead of crashing
            ItvLog.d(TAG, "parentObject NOT instance of ItvSeriesObject, exit");
            view.post(() -> {
                if (getActivity() != null && isAdded()) {
                    getActivity().getOnBackPressedDispatcher().onBackPressed();
                }
            });
            return;
        }

        loadingView = view.findViewById(R.id.loading_spinner);
        waitingWifiLineView = view.findViewById(R.id.waiting_wifi_info_view);
        noDownloadsContainer = view.findViewById(R.id.no_downloads_container);
        noDownloadsContainer.setVisibility(View.GONE);
        availableSpaceContainer = (LinearLayout) view.findViewById(R.id.available_space_container);
        tvDownloadedSpace = view.findViewById(R.id.tv_downloaded_value);
        tvFreeSpace = view.findViewById(R.id.tv_free_value);

        recyclerView = view.findViewById(R.id.recycler_view);
        itvVodSeriesObject = (ItvVodSeriesObject) parentObject;

        // With no downloadManager, no adapter is built and the list is never populated.
        if (downloadManager != null) {
            // An existing adapter is reused when the view is recreated on the same fragment
            // instance, instead of being rebuilt.
            if (adapter == null) {
                DetailedInfoProvider infoProvider = ItvSession.getInstance().getSessionData().getInfoProvider();
                adapter = new DownloadsEpisodesAdapter(adapterCallbacks, hopes, downloadManager.getImageCacher(), infoProvider);
            }

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            // Disable change animations for item updates
            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
            // Status updates rebind rows often through notifyItemIdChanged; switching off change
            // animations stops each rebind from cross-fading the row.
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }

            recyclerView.setAdapter(adapter);
            populateAdapterItem(getRawVodsList());
        }
    }

    /**
     * Queried fresh on every rebuild and removal check, filtered by the series content id, so the
     * list always reflects the download manager's current contents.
     */
    public List<OfflineAssetObject> getRawVodsList() {
        return downloadManager.getItemsWithSeriesContentId(itvVodSeriesObject.getContentId());
    }

    /**
     * Example: assets with season/episode 2/5, 1/3 and 2/1 give the map {2:[5,1], 1:[3]}; after
     * sorting, listItems becomes [Season 1 (3), Season 2 (1, 5), button].
     */
    private void populateAdapterItem(List<OfflineAssetObject> rawVodsList) {
        listItems.clear();
        vodsButtonListItems.clear();
        int seasonNumber;

        // First, group episodes by Season Number
        Map<Integer, SeasonListItem> groupSeasonList = new HashMap<>();
        SeasonListItem seasonListItem;

        for (OfflineAssetObject item : rawVodsList) {
            seasonNumber = item.getSeasonNumber();
            // The first asset of a season creates its group, and the group's expanded state is
            // read from collapsedSeasons so the user's choice survives the rebuild.
            if ((seasonListItem = groupSeasonList.get(seasonNumber)) == null) {
                boolean isExpanded = !collapsedSeasons.contains(seasonNumber);
                // The item list passed here is null; the sorted episodes are attached later
                // through setItems.
                seasonListItem = new SeasonListItem(seasonNumber, getString(R.string.generic_lbl_season_long_name, String.valueOf(seasonNumber)), isExpanded, null);
                groupSeasonList.put(seasonNumber, seasonListItem);
            }

            // Populate VodsList
            seasonListItem.getVodListItems().add(new VodListItem(item));
        }

        // Sort Arrays
        List<SeasonListItem> seasonLists = new ArrayList<>(groupSeasonList.values());
        for (SeasonListItem item : seasonLists) {
            List<VodListItem> vodListItems = item.getVodListItems();
            Collections.sort(vodListItems, episodesComparator);
            item.setItems(vodListItems); // Set the sorted episodes as the season's items
        }

        // Sort this list
        Collections.sort(seasonLists, seasonsComparator);

        // Add Seasons to listItems
        listItems.addAll(seasonLists);

        // The space container starts hidden and is shown again below only when at least one season
        // exists, so an empty list never displays storage figures.
        updateAvailableSpace(tvDownloadedSpace, tvFreeSpace);
        availableSpaceContainer.setVisibility(View.GONE);

        // The button's enabled state reflects connectivity when the list is built;
        // onConnectionChanged updates it afterwards.
        if (listItems.size() > 0) {
            // Create Listing VOD button
            VodsButtonListItem browseMoreVodsButton = new VodsButtonListItem("browseMoreEpisodes",
                    getString(R.string.dlgo_btn_open_gop_series_subpage), SharedUtils.isConnectedOrConnectingToInternet(getContext()));
            vodsButtonListItems.add(browseMoreVodsButton);
            listItems.add(browseMoreVodsButton); // Append this button to the end of the list
            availableSpaceContainer.setVisibility(View.VISIBLE);
        }

        adapter.setItems(listItems);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateAvailableSpace(tvDownloadedSpace, tvFreeSpace);
    }

    @Override
    public void periodicRefresh() {
        super.periodicRefresh();
        if (adapter!=null) {
            adapter.refresh();
        }
    }

    @Override
    public void refresh() {
        if (adapter != null) {
            adapter.refresh();
            // An empty adapter after a refresh means nothing is left to show, so the fragment
            // backs out; isAdded guards against calling getActivity after detach.
            if (adapter.getItemCount()==0 && isAdded()) {
                ItvLog.d(TAG, "refresh() - NO items going Back!");
                getActivity().getOnBackPressedDispatcher().onBackPressed();
            }
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // Every stored button is switched to the new connectivity state, then the adapter refresh
        // rebinds the rows to show it.
        if (adapter != null) {
            for (VodsButtonListItem button : vodsButtonListItems) {
                button.setEnabled(connected);
            }
            adapter.refresh();
        }
    }

        /*
     * Internal
     */

    private ListItemAdapterCallbacks adapterCallbacks = new ListItemAdapterCallbacks() {

        @Override
        public void onListItemClick(ListItem listItem, View v) {
            // Each click is handled according to the item's runtime type: a season toggles its
            // expansion, the button opens series details, and an episode acts based on which of
            // its views was tapped.
            if (listItem instanceof SeasonListItem) {
                SeasonListItem seasonListItem = (SeasonListItem) listItem;

                //Collapse Start
                adapter.collapseStart();
                // The expanded flag is flipped between collapseStart and collapseEnd, so the
                // adapter sees the season's state both before and after the change.
                boolean isSeasonItemExpanded = seasonListItem.isExpanded();
                seasonListItem.setExpanded(!isSeasonItemExpanded);
                //Collapse End
                adapter.collapseEnd();

                // Records the new state so populateAdapterItem restores it on the next rebuild.
                if (!seasonListItem.isExpanded()) {
                    collapsedSeasons.add(seasonListItem.getSeasonNumber());
                } else {
                    collapsedSeasons.remove(seasonListItem.getSeasonNumber());
                }
            } else if (listItem instanceof VodsButtonListItem) {
                VodsButtonListItem vodsButtonListItem = (VodsButtonListItem) listItem;
                processMoreEpisodesButtonClick(vodsButtonListItem);
            } else if (listItem instanceof VodListItem) {
                VodListItem vodListItem = (VodListItem) listItem;
                // Distinguish whether the main container or the download icon view was tapped
                int viewId = v.getId();
                // An episode row reports clicks from both its container and its download icon, so
                // the view id decides which action runs; clicks from any other id are ignored.
                if (viewId == R.id.list_item_container) {
                    processVodListItemClick(vodListItem.getOfflineAssetObject());
                } else if (viewId == R.id.download_icon_view) {
                    processDownloadStatusIconViewClick();
                }
            }
        }

        @Override
        public void onMenuItemClick(ListItem listItem, View v, MenuItem menuItem) {
            ItvLog.d(TAG, "onMenuItemClick for listItem=" + listItem + ", menuItem=" + menuItem.getTitle());
            processMenuItemActions(listItem, v, menuItem);

        }
    };

    /**
     * Sorts seasons in ascending order by subtraction; for example, seasons 1 and 3 give -2, so
     * season 1 comes first.
     */
    private Comparator seasonsComparator = new Comparator<SeasonListItem>() {
        @Override
        public int compare(SeasonListItem item1, SeasonListItem item2) {
            return item1.getSeasonNumber() - item2.getSeasonNumber();
        }
    };

    private Comparator episodesComparator = new Comparator<VodListItem>() {
        @Override
        public int compare(VodListItem vodListItem1, VodListItem vodListItem2) {
            // Orders episodes in ascending order of episode number; Collections.sort is stable, so
            // equal numbers keep the order the download manager returned them in.
            return vodListItem1.getOfflineAssetObject().getEpisodeNumber() - vodListItem2.getOfflineAssetObject().getEpisodeNumber();
        }
    };

    @Override
    public boolean isRootFragment() {
        // Marks this screen as nested beneath another downloads screen rather than at the top
        // level.
        return false;
    }

    @Override
    public DownloadManager.Callbacks getDownloadManagerCallbacks() {
        return downloadManagerCallbacks;
    }

    /**
     * Returned by getDownloadManagerCallbacks; it turns download events into row updates or full
     * rebuilds of the list.
     */
    private DownloadManager.Callbacks downloadManagerCallbacks = new DownloadManager.Callbacks() {
        @Override
        public void onItemStatusUpdate(OfflineAssetObject updatedOfflineAssetObject) {
            // A temporary VodListItem is built only to compute the row's item id, so just that row
            // is rebound and the whole list is not rebuilt.
            VodListItem vodListItem = new VodListItem(updatedOfflineAssetObject);
            adapter.notifyItemIdChanged(vodListItem.getItemId());
            updateAvailableSpaceOnStatusUpdate(updatedOfflineAssetObject, tvDownloadedSpace, tvFreeSpace);
        }

        @Override
        public void onItemAdded(OfflineAssetObject itemAddedToDownloads) {
            // An addition can create a new season group, so the whole list is regrouped and sorted
            // again.
            populateAdapterItem(getRawVodsList());
        }

        @Override
        public void onItemRemoved(OfflineAssetObject itemRemovedFromDownloads) {
            List<OfflineAssetObject> vodList = getRawVodsList();
            // When the last episode of the series is removed there is nothing left to show, so the
            // fragment backs out instead of rebuilding an empty list.
            if (vodList.size() == 0) {
                getActivity().getOnBackPressedDispatcher().onBackPressed();
            } else {
                populateAdapterItem(vodList);
            }
        }

        @Override
        public void onAsyncRemoveCompleted(OfflineAssetObject removedAsyncOfflineAssetObject) {}

        @Override
        public void onWaitingPreferredConnectionChanged(boolean isWaitingPreferredConnection) {
            toggleWaitingWifiView(isWaitingPreferredConnection);
        }

        @Override
        public void onPurchased(Pair<VideoDetails, Playable> newlyPurchasedEntity) {}

        @Override
        public void onNoPreferredConnection() {
            showNoPreferredConnectionDialog();
        }

        @Override
        public void onAddError(ItvVodAssetObject vAssetObject, Exception e) {}
    };

    private void processMoreEpisodesButtonClick(VodsButtonListItem vodsButtonListItem) {
        ItvLog.d(TAG, "Open episodes for series=" + itvVodSeriesObject.getTitle());
        try {
            // Clears the series' cached children before opening its details; a
            // FragmentDetachedException thrown inside the try is only printed, and the click does
            // nothing further.
            itvVodSeriesObject.invalidateChildren();
            getMainActivity().showDetails(itvVodSeriesObject, null);
        } catch (FragmentDetachedException fde) {
            fde.printStackTrace();
        }
    }
}
