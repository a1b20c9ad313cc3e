/*
 * A tablet details screen for series content, built on SharedDetailsInfo. onCreateView inflates
 * the vod layout, hides its controller, creates the progress dialog and then presents the view.
 * initSeriesUI branches on the type of displayedSeason to fill two horizontal strips, one for
 * seasons and one for episodes. Tapping an item shows the shared progress dialog and starts one of
 * the base class's promises to load the new content. The three constants cap how many genres, cast
 * members and directors the base class displays.
 */
package com.vallenex.android.itvfusion.devices.tablets.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodSeasonObject;
import com.vallenex.android.backoffice.vod.ItvVodSeriesObject;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.EpisodeItem;
import com.vallenex.android.interfaces.Seasoned;
import com.vallenex.android.interfaces.TvAsset;
import com.vallenex.android.interfaces.TvSeason;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.adapters.VodSeriesEpisodeAdapter;
import com.vallenex.android.itvfusion.devices.shared.adapters.VodSeriesSeasonAdapter;
import com.vallenex.android.itvfusion.devices.shared.fragments.SharedDetailsInfo;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.itvfusion.devices.shared.utils.DetailsInfoUtils;
import com.vallenex.android.itvfusion.devices.shared.views.FragmentLayout;
import com.vallenex.android.remotescheduler.SeasonRecording;
import com.vallenex.android.remotescheduler.SingleRecording;
import com.vallenex.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MXDetailsInfoFragment extends SharedDetailsInfo {

    /**
     * Limits reported to the base class through getGenreCount, getCastCount and getDirectorsCount.
     */
    private static final int DISPLAYED_GENRE_COUNT = 6;
    private static final int DISPLAYED_CAST_COUNT = 8;
    private static final int DISPLAYED_DIRECTORS_COUNT = 4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentLayout fv = (FragmentLayout) inflater.inflate(R.layout.vod, container, false);
        // The controller area of the shared vod layout is not used on this screen.
        fv.findViewById(R.id.fragment_controller).setVisibility(View.GONE);
        fv.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.common_background));
        // Created before presentView so the click handlers below can show it while a promise
        // loads.
        updateContentProgressDialog = AppUtils.getFiltersProgressDialog(fv.getContext());
        presentView(fv);

        return fv;
    }

    @Override
    protected void initSeriesUI(VideoDetails VideoDetails, View v, Long assetId) {
        LinearLayout season = (LinearLayout) v.findViewById(R.id.details_season);
        RecyclerView rvSeason = (RecyclerView) v.findViewById(R.id.details_season_content);
        RecyclerView rvEpisodes = (RecyclerView) v.findViewById(R.id.details_episode_content);
        // Disabling nested scrolling keeps horizontal swipes in the two strips from being passed
        // on to the enclosing scrolling parent.
        ViewCompat.setNestedScrollingEnabled(rvSeason, false);
        ViewCompat.setNestedScrollingEnabled(rvEpisodes, false);

        // Any type other than VOD_SEASON or SEASON is treated as a recording season and later cast
        // to SeasonRecording.
        if (displayedSeason.getType() == ItvObjectType.VOD_SEASON) {
            initVodSeason(v, rvSeason, rvEpisodes);
        } else if (displayedSeason.getType() == ItvObjectType.SEASON) {
            initTvSeason(rvSeason, rvEpisodes);
        } else {
            initRecordingSeason(rvSeason, rvEpisodes);
        }

        DetailsInfoUtils.scrollToButtonsView(v);
        season.setVisibility(View.VISIBLE);
    }

    /**
     * init season UI for Vod season (multi/single season support)
     * @param v view where series container is
     */
    private void initVodSeason(View v, RecyclerView rvSeason, RecyclerView rvEpisode) {

        // parentObject must be an ItvVodSeriesObject here; the season strip is filled even when
        // the list is empty, but episodes are loaded only if at least one season exists.
        List<ItvVodSeasonObject> seasonList = ((ItvVodSeriesObject) parentObject).getSeasonsList();
        setSeasonList((List) seasonList, rvSeason);
        if (seasonList.size() > 0) {
            List<ItvVodAssetObject> episodeList = ((ItvVodSeasonObject) displayedSeason).getEpisodeList();
            setVodEpisodeList(episodeList, rvEpisode);
        }
    }

    /**
     * init season UI for Tv single season
     * @param rvSeason season holder {@link RecyclerView} view
     * @param rvEpisode episode holder {@link RecyclerView} view
     */
    private void initTvSeason(RecyclerView rvSeason, RecyclerView rvEpisode) {
        // A one-element list means setSeasonList never attaches a season click listener on this
        // path.
        List<CommonInfo> singleSeasonList = new ArrayList<>();
        singleSeasonList.add(displayedSeason);
        setSeasonList(singleSeasonList, rvSeason);
        // Arrays.asList wraps the episode array; an empty array leaves the episode strip without
        // an adapter.
        List<EpisodeItem> episodeList = Arrays.asList(((TvSeason) displayedSeason).getEpisodes());
        if (episodeList.size() > 0) {
            setTvEpisodeList(episodeList, rvEpisode);
        }
    }

    /**
     * init season UI for Recording single season
     * @param rvSeason season holder {@link RecyclerView} view
     * @param rvEpisode episode holder {@link RecyclerView} view
     */
    private void initRecordingSeason(RecyclerView rvSeason, RecyclerView rvEpisode) {
        List<CommonInfo> singleSeasonList = new ArrayList<>();
        singleSeasonList.add(displayedSeason);
        setSeasonList(singleSeasonList, rvSeason);
        List<SingleRecording> episodeList = ((SeasonRecording) displayedSeason).getRecordings();
        if (episodeList.size() > 0) {
            setRecordingEpisodeList(episodeList, rvEpisode);
        }
    }

    /**
     * set seasons {@link VodSeriesSeasonAdapter} adapter to season holder
     * @param seasonList season list
     * @param rvSeason season holder {@link RecyclerView} view
     */
    private void setSeasonList(List<CommonInfo> seasonList, RecyclerView rvSeason) {
        rvSeason.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        VodSeriesSeasonAdapter seasonAdapter = new VodSeriesSeasonAdapter(getContext(), seasonList, hopes, displayedSeason);
        // Only the VOD path can pass more than one season, which is why the click handler can cast
        // every tag to ItvVodSeasonObject.
        if (seasonList.size() > 1) {
            seasonAdapter.setOnItemClickListener((parent, view, position, id) -> {
                ItvVodSeasonObject vodSeasonObject = (ItvVodSeasonObject) view.getTag();
                updateContentProgressDialog.show();
                // With displayedAsset cleared, getEpisodePositionVod returns 0 for the next
                // episode list, because its loop stops at once.
                displayedAsset = null;
                startBrowseSeasonPromise(vodSeasonObject);
            });
            // Season numbers are 1-based and positions are 0-based, so season 3 scrolls to
            // position 2.
            rvSeason.scrollToPosition(((Seasoned) displayedSeason).getSeasonNumber() - 1);
        }
        rvSeason.setAdapter(seasonAdapter);
    }

    /**
     * set episode {@link VodSeriesEpisodeAdapter}adapter to episode holder
     * @param episodeList episode list
     * @param rvEpisode episode holder {@link RecyclerView} view
     */
    private void setVodEpisodeList(List<ItvVodAssetObject> episodeList, RecyclerView rvEpisode) {
        rvEpisode.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // VOD episodes are built with season number 0, while the TV and recording paths pass the
        // displayed season's number.
        episodeAdapter = new VodSeriesEpisodeAdapter(getContext(), (List) episodeList, 0, hopes, mInfoProvider, this);
        episodeAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Recording the tapped episode before loading lets getEpisodePositionVod find it
                // again by content id when the list is rebuilt.
                displayedAsset = (ItvVodAssetObject) view.getTag();
                updateContentProgressDialog.show();
                startPresentDetailsPromise((CommonInfo) view.getTag());
            }
        });
        rvEpisode.setAdapter(episodeAdapter);
        // The scroll runs after setAdapter so the target position exists in the attached adapter.
        rvEpisode.scrollToPosition(getEpisodePositionVod(episodeList));
    }

    /**
     * @param episodeList episode list
     * @return the position of the episode on list
     */
    private int getEpisodePositionVod(List<ItvVodAssetObject> episodeList) {
        // Falls back to position 0 when no episode's content id matches or when no asset is
        // displayed.
        int position = 0;
        // The null check sits in the loop condition, so a null displayedAsset skips the loop. For
        // example, with content ids a, b, c and a displayed asset of b, the result is 1.
        for (int i = 0; displayedAsset != null && i < episodeList.size(); i++) {
            ItvVodAssetObject itvVodAssetObject = episodeList.get(i);
            if (itvVodAssetObject.getContentId().equals(displayedAsset.getContentId())) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * set episode {@link VodSeriesEpisodeAdapter}adapter to episode holder
     * @param episodeList episode list
     * @param rvEpisode episode holder {@link RecyclerView} view
     */
    private void setTvEpisodeList(List<EpisodeItem> episodeList, RecyclerView rvEpisode) {
        rvEpisode.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Uses the season number of displayedSeason, which must implement Seasoned.
        episodeAdapter = new VodSeriesEpisodeAdapter(getContext(), (List) episodeList, ((Seasoned) displayedSeason).getSeasonNumber(), hopes, mInfoProvider, this);
        episodeAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                updateContentProgressDialog.show();
                // Unlike the VOD path, this handler does not change displayedAsset before
                // switching episodes.
                switchEpisodePromise((CommonInfo) view.getTag());
            }
        });
        rvEpisode.setAdapter(episodeAdapter);
        // displayedAsset must be a TvAsset; the selected position is found by matching its
        // metadata URI in the episode list.
        rvEpisode.scrollToPosition(UIUtils.getSelectedEpisodePosition(((TvAsset) displayedAsset).getMetadataObject().getUri(), episodeList));
    }

    /**
     * set episode {@link VodSeriesEpisodeAdapter}adapter to episode holder
     * @param episodeList episode list
     * @param rvEpisode episode holder {@link RecyclerView} view
     */
    private void setRecordingEpisodeList(List<SingleRecording> episodeList, RecyclerView rvEpisode) {
        rvEpisode.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        episodeAdapter = new VodSeriesEpisodeAdapter(getContext(), (List) episodeList, ((Seasoned) displayedSeason).getSeasonNumber(), hopes, mInfoProvider, this);
        episodeAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                updateContentProgressDialog.show();
                // Recording episodes are switched through their own base-class promise.
                switchRecordingPromise((CommonInfo) view.getTag());
            }
        });
        rvEpisode.setAdapter(episodeAdapter);
        // Here the position is matched on displayedAsset's own URI, not on a metadata object.
        rvEpisode.scrollToPosition(UIUtils.getSelectedEpisodePosition(displayedAsset.getUri(), episodeList));
    }

    @Override
    public int getDirectorsCount() {
        // The overrides below only expose the constants; the base class decides how the limits are
        // applied.
        return DISPLAYED_DIRECTORS_COUNT;
    }

    @Override
    public int getGenreCount() {
        return DISPLAYED_GENRE_COUNT;
    }

    @Override
    public int getCastCount() {
        return DISPLAYED_CAST_COUNT;
    }
}
