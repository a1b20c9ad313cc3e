/*
 * Builds the phone details screen's season and episode section for a VOD series, a TV season or a
 * season recording. onCreateView inflates the layout and prepares the shared episode divider and
 * the loading dialog. initSeriesUI, an override of a base class hook, fills the episode header and
 * progress bar, then hands off to one of three init methods chosen by the displayed season's type.
 * Each init method fills a horizontal season strip through setSeasonList and, when there is more
 * than one episode, a collapsible vertical episode list whose arrow is turned by rotate. Picking a
 * season or an episode shows the loading dialog and then starts a request in the base class.
 */
package com.vallenex.android.itvfusion.devices.phones.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodSeasonObject;
import com.vallenex.android.backoffice.vod.ItvVodSeriesObject;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.EpisodeItem;
import com.vallenex.android.interfaces.Episodic;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.Seasoned;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.interfaces.TvSeason;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.adapters.RecyclerAdapter;
import com.vallenex.android.itvfusion.devices.shared.adapters.VodSeriesEpisodeAdapter;
import com.vallenex.android.itvfusion.devices.shared.adapters.VodSeriesSeasonAdapter;
import com.vallenex.android.itvfusion.devices.shared.fragments.SharedDetailsInfo;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.itvfusion.devices.shared.utils.DetailsInfoUtils;
import com.vallenex.android.remotescheduler.SeasonRecording;
import com.vallenex.android.remotescheduler.SingleRecording;
import com.vallenex.android.utils.PadinPadoutHelper;
import com.vallenex.android.utils.PlaybackUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class MXDetailsInfoFragment extends SharedDetailsInfo {

    /**
     * Arrow angles in degrees: 0 is the collapsed pose and -180 the expanded one, so opening a
     * list turns the arrow half a turn counterclockwise and closing it turns the arrow back.
     */
    private static final int START_POSITION_DEGREE = 0;
    private static final int END_POSITION_DEGREE = -180;
    /**
     * Fixed values returned by getCastCount, getDirectorsCount and getGenreCount at the end of the
     * class: six cast members, two directors and four genres.
     */
    private static final int DISPLAYED_CAST_COUNT = 6;
    private static final int DISPLAYED_DIRECTORS_COUNT = 2;
    private static final int DISPLAYED_GENRE_COUNT = 4;
    /**
     * Divider drawn between episode rows. It is built once in onCreateView and added to every
     * episode list set up later, so those lists depend on onCreateView having run first.
     */
    private RecyclerAdapter.HorizontalDividerItemDecoration decoration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vod, container, false);
        view.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.common_background));
        // requireNonNull makes a missing divider drawable fail here, when the view is created,
        // rather than later when an episode list is decorated.
        decoration = new RecyclerAdapter.HorizontalDividerItemDecoration(Objects.requireNonNull(ResourcesCompat.getDrawable(getResources(), R.drawable.vod_series_content_divider, null)));
        // Loading dialog shown by each season or episode click below, just before that click
        // starts its request.
        updateContentProgressDialog = AppUtils.getFiltersProgressDialog(view.getContext());
        presentView(view);
        return view;
    }

    /**
     * Fills the episode header for details, with playPosition feeding the progress value, then
     * sets up the season strip and episode list for displayedSeason, scrolls to the buttons and
     * shows the season block.
     */
    @Override
    protected void initSeriesUI(VideoDetails details, View view, Long playPosition) {
        LinearLayout seasonLayout = view.findViewById(R.id.details_season);
        ConstraintLayout episodeTitleLayout = view.findViewById(R.id.details_episode_title);
        TextView episodeTitleName = view.findViewById(R.id.details_episode_title_name);
        TextView episodeNumberView = view.findViewById(R.id.details_episode_number);
        ProgressBar progressBar = view.findViewById(R.id.details_progress_bar);
        RecyclerView seasonContent = view.findViewById(R.id.details_season_content);
        RecyclerView episodeContent = view.findViewById(R.id.details_episode_content);
        // Both lists have nested scrolling turned off, so they don't take part in nested scrolling
        // with a scrolling parent.
        ViewCompat.setNestedScrollingEnabled(seasonContent, false);
        ViewCompat.setNestedScrollingEnabled(episodeContent, false);
        ImageView episodeArrow = view.findViewById(R.id.details_episode_arrow);

        // The bar uses the preview drawable by default. A single recording that is being recorded
        // right now gets the recording drawable instead, and a TV program that is on air now gets
        // the live color. Any other type keeps the preview look.
        Drawable progressColor = ResourcesCompat.getDrawable(requireContext().getResources(), R.drawable.progress_bar_preview, requireContext().getTheme());
        if (details instanceof SingleRecording) {
            if (PlaybackUtils.isRecordingInProgress(details, System.currentTimeMillis())) {
                progressColor = ResourcesCompat.getDrawable(requireContext().getResources(), R.drawable.progress_bar_recording, requireContext().getTheme());
            }
        } else if (details instanceof TvProgram) {
            if (((TvProgram) details).isCurrentlyRunning()) {
                progressColor = AppUtils.getLiveProgressColor(requireContext());
            }
        }
        int episodeNumber = mInfoProvider.getEpisodeNumber(details);
        int maxProgressValue = mInfoProvider.getMaxProgressValue(details);
        int currentProgressValueM10 = mInfoProvider.getCurrentProgressValueM10(details, playPosition);
        String episodeName;
        // VOD episodes show their own episode title and fall back to the asset title when that is
        // null or empty. Every other season type asks the info provider for a live TV title built
        // with the season number, which requires displayedSeason to be Seasoned.
        if (displayedSeason.getType() == ItvObjectType.VOD_SEASON) {
            Episodic detailsNew = (Episodic) details;
            episodeName = TextUtils.isEmpty(detailsNew.getEpisodeTitle()) ? details.getTitle() : detailsNew.getEpisodeTitle();
        } else {
            episodeName = mInfoProvider.getLiveTvEpisodeTitle(details, ((Seasoned) displayedSeason).getSeasonNumber(), false);
        }
        // A number above zero shows as, for example, "3."; zero or a negative number leaves the
        // label empty.
        episodeNumberView.setText(episodeNumber > 0 ? episodeNumber + "." : "");

        episodeTitleName.setText(episodeName);

        final int positionForProgress = PadinPadoutHelper.getPositionForProgress(details, currentProgressValueM10, maxProgressValue, currentProgressValueM10);
        progressBar.setMax(maxProgressValue);
        // The bar is shown only for a positive position. It is first reset to 0, and the real
        // position is applied in a runnable posted to the bar, so it takes effect after the
        // current UI work. updateProgressBarDuration also runs in that runnable, for VOD seasons
        // only, because it needs a Playable.
        if (positionForProgress > 0) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgressDrawable(progressColor);
            progressBar.setProgress(0);
            progressBar.post(() -> {
                progressBar.setProgress(positionForProgress);
                if (displayedSeason.getType() == ItvObjectType.VOD_SEASON) {
                    updateProgressBarDuration((Playable) details);
                }
            });
        } else {
            // Without progress, the bar is set to GONE so it takes no space, and the header's
            // padding is set to zero.
            episodeTitleLayout.setPadding(0, 0, 0, 0);
            progressBar.setVisibility(View.GONE);
        }
        // VOD_SEASON and SEASON each get their own setup. Every other type falls through to the
        // recording path, which casts displayedSeason to SeasonRecording.
        if (displayedSeason.getType() == ItvObjectType.VOD_SEASON) {
            initVodSeason(view, episodeTitleLayout, seasonContent, episodeContent, episodeArrow);
        } else if (displayedSeason.getType() == ItvObjectType.SEASON) {
            initTvSeason(episodeTitleLayout, seasonContent, episodeContent, episodeArrow);
        } else {
            initRecordingSeason(episodeTitleLayout, seasonContent, episodeContent, episodeArrow);
        }
        DetailsInfoUtils.scrollToButtonsView(view);
        seasonLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Passes every season of the parent series to the strip, so this is the only path on which the
     * strip can hold more than one entry and become clickable. Requires parentObject to be an
     * ItvVodSeriesObject and displayedSeason an ItvVodSeasonObject.
     */
    private void initVodSeason(View view, ConstraintLayout episodeTitleLayout, RecyclerView seasonContent, RecyclerView episodeContent, ImageView episodeArrow) {
        List<ItvVodSeasonObject> seasons = ((ItvVodSeriesObject) parentObject).getSeasonsList();
        setSeasonList((List) seasons, seasonContent, episodeContent, episodeArrow);
        // With two or more episodes, tapping the header toggles the episode list. With one
        // episode, the header isn't clickable and the arrow is made INVISIBLE, which keeps its
        // space, rather than GONE. clearAnimation drops any half-turn pose still held by fillAfter
        // from an earlier toggle.
        if (((ItvVodSeasonObject) displayedSeason).getEpisodeList().size() > 1) {
            episodeTitleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (episodeContent.getVisibility() == View.GONE) {
                        // Opening the list reports a screen event named "EpisodesList". When the
                        // content type is not empty, "_" and that type are appended to the name.
                        String contentType = AnalyticsEventListenerImpl.getContentType(displayedSeason);
                        AnalyticsEventListenerImpl.screenPresented(contentType.isEmpty() ? "EpisodesList" : "EpisodesList_" + contentType);
                        episodeContent.setVisibility(View.VISIBLE);
                        rotate(START_POSITION_DEGREE, END_POSITION_DEGREE, episodeArrow);
                    } else {
                        rotate(END_POSITION_DEGREE, START_POSITION_DEGREE, episodeArrow);
                        episodeContent.setVisibility(View.GONE);
                    }
                }
            });
            episodeArrow.setVisibility(View.VISIBLE);
            setVodEpisodeList(((ItvVodSeasonObject) displayedSeason).getEpisodeList(), episodeArrow, episodeContent);
        } else {
            episodeTitleLayout.setOnClickListener(null);
            episodeArrow.clearAnimation();
            episodeArrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the displayed season goes to setSeasonList, so the strip has one entry and no click
     * listener. The episode array is wrapped as a fixed-size list. Toggling works as on the VOD
     * path but sends no analytics event.
     */
    private void initTvSeason(ConstraintLayout episodeTitleLayout, RecyclerView seasonContent, RecyclerView episodeContent, ImageView episodeArrow) {
        List<CommonInfo> seasons = new ArrayList<>();
        seasons.add(displayedSeason);
        setSeasonList(seasons, seasonContent, episodeContent, episodeArrow);
        List episodes = Arrays.asList(((TvSeason) displayedSeason).getEpisodes());
        if (episodes.size() > 1) {
            episodeTitleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (episodeContent.getVisibility() == View.GONE) {
                        rotate(START_POSITION_DEGREE, END_POSITION_DEGREE, episodeArrow);
                        episodeContent.setVisibility(View.VISIBLE);
                    } else {
                        rotate(END_POSITION_DEGREE, START_POSITION_DEGREE, episodeArrow);
                        episodeContent.setVisibility(View.GONE);
                    }
                }
            });
            episodeArrow.setVisibility(View.VISIBLE);
            setTvEpisodeList(episodes, episodeArrow, episodeContent);
        } else {
            episodeTitleLayout.setOnClickListener(null);
            episodeArrow.clearAnimation();
            episodeArrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same flow as the TV path, but the episodes are the SeasonRecording's recordings, and the
     * list with its arrow appears only when there are at least two.
     */
    private void initRecordingSeason(ConstraintLayout episodeTitleLayout, RecyclerView seasonContent, RecyclerView episodeContent, ImageView episodeArrow) {
        List<CommonInfo> seasons = new ArrayList<>();
        seasons.add(displayedSeason);
        setSeasonList(seasons, seasonContent, episodeContent, episodeArrow);
        List<SingleRecording> episodes = ((SeasonRecording) displayedSeason).getRecordings();
        if (episodes.size() > 1) {
            episodeTitleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (episodeContent.getVisibility() == View.GONE) {
                        rotate(START_POSITION_DEGREE, END_POSITION_DEGREE, episodeArrow);
                        episodeContent.setVisibility(View.VISIBLE);
                    } else {
                        rotate(END_POSITION_DEGREE, START_POSITION_DEGREE, episodeArrow);
                        episodeContent.setVisibility(View.GONE);
                    }
                }
            });
            episodeArrow.setVisibility(View.VISIBLE);
            setRecordingEpisodeList(episodes, episodeArrow, episodeContent);
        } else {
            episodeTitleLayout.setOnClickListener(null);
            episodeArrow.clearAnimation();
            episodeArrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Lays the seasons out horizontally. The click listener and the scroll apply only when there
     * are two or more seasons, which only initVodSeason supplies, and that is why the tag can be
     * cast to ItvVodSeasonObject. A click shows the dialog, collapses an open episode list with
     * its arrow, clears displayedAsset, and then starts browsing the tapped season.
     */
    private void setSeasonList(List<CommonInfo> seasons, RecyclerView content, RecyclerView episodeContent, ImageView episodeArrow) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        content.setLayoutManager(layoutManager);
        VodSeriesSeasonAdapter seasonAdapter = new VodSeriesSeasonAdapter(getContext(), seasons, hopes, displayedSeason);
        if (seasons.size() > 1) {
            seasonAdapter.setOnItemClickListener((parent, view, position, id) -> {
                final ItvVodSeasonObject season = (ItvVodSeasonObject) view.getTag();
                updateContentProgressDialog.show();
                if (episodeContent.getVisibility() == View.VISIBLE) {
                    episodeContent.setVisibility(View.GONE);
                    rotate(END_POSITION_DEGREE, START_POSITION_DEGREE, episodeArrow);
                }
                displayedAsset = null;
                startBrowseSeasonPromise(season);
            });
            // Season numbers are taken as 1-based and in list order, so season 3 scrolls to
            // position 2. LinearLayoutManager keeps this pending position and applies it when the
            // adapter set below is laid out.
            int seasonPosition = ((Seasoned) displayedSeason).getSeasonNumber() - 1;
            content.scrollToPosition(seasonPosition);
        }
        content.setAdapter(seasonAdapter);
    }

    /**
     * VOD rows are built with season number 0. A click stores the tapped asset in displayedAsset,
     * shows the dialog, requests details for that asset, and collapses the list with its arrow.
     */
    private void setVodEpisodeList(List<ItvVodAssetObject> seriesEpisodesList, ImageView episodeArrow, RecyclerView episodeContent) {
        episodeContent.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        episodeAdapter = new VodSeriesEpisodeAdapter(getContext(), (List) seriesEpisodesList, 0, hopes, mInfoProvider, this);
        episodeAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                displayedAsset = (ItvVodAssetObject) view.getTag();
                updateContentProgressDialog.show();
                startPresentDetailsPromise((CommonInfo) view.getTag());
                rotate(END_POSITION_DEGREE, START_POSITION_DEGREE, episodeArrow);
                episodeContent.setVisibility(View.GONE);
            }
        });
        episodeContent.addItemDecoration(decoration);
        episodeContent.setAdapter(episodeAdapter);
    }

    /**
     * TV rows get the displayed season's number. A click switches the episode through
     * switchEpisodePromise and leaves displayedAsset untouched.
     */
    private void setTvEpisodeList(List<EpisodeItem> seriesEpisodesList, ImageView episodeArrow, RecyclerView episodeContent) {
        episodeContent.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        episodeAdapter = new VodSeriesEpisodeAdapter(getContext(), (List) seriesEpisodesList, ((Seasoned) displayedSeason).getSeasonNumber(),
                hopes, mInfoProvider, this);
        episodeAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                updateContentProgressDialog.show();
                switchEpisodePromise((CommonInfo) view.getTag());
                rotate(END_POSITION_DEGREE, START_POSITION_DEGREE, episodeArrow);
                episodeContent.setVisibility(View.GONE);
            }
        });
        episodeContent.addItemDecoration(decoration);
        episodeContent.setAdapter(episodeAdapter);
    }

    /**
     * Recording rows get the displayed season's number. A click switches through
     * switchRecordingPromise and then collapses the list the same way.
     */
    private void setRecordingEpisodeList(List<SingleRecording> seriesEpisodesList, ImageView episodeArrow, RecyclerView episodeContent) {
        episodeContent.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        episodeAdapter = new VodSeriesEpisodeAdapter(getContext(), (List) seriesEpisodesList, ((Seasoned) displayedSeason).getSeasonNumber(),
                hopes, mInfoProvider, this);
        episodeAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                updateContentProgressDialog.show();
                switchRecordingPromise((CommonInfo) view.getTag());
                rotate(END_POSITION_DEGREE, START_POSITION_DEGREE, episodeArrow);
                episodeContent.setVisibility(View.GONE);
            }
        });
        episodeContent.addItemDecoration(decoration);
        episodeContent.setAdapter(episodeAdapter);
    }

    private void rotate(float from, float to, ImageView imageView) {
        rotate(from, to, imageView, 200);
    }

    /**
     * Turns the image about its own center, at 0.5 of its width and height. fillAfter holds the
     * end angle after the animation finishes, which keeps the arrow flipped while the list stays
     * open. A null image is ignored.
     */
    private void rotate(float from, float to, ImageView imageView, int duration) {
        RotateAnimation rotate = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(duration);
        rotate.setFillAfter(true);
        if (imageView != null) {
            imageView.startAnimation(rotate);
        }
    }

    @Override
    public int getCastCount() {
        return DISPLAYED_CAST_COUNT;
    }

    @Override
    public int getDirectorsCount() {
        return DISPLAYED_DIRECTORS_COUNT;
    }

    @Override
    public int getGenreCount() {
        return DISPLAYED_GENRE_COUNT;
    }


}
