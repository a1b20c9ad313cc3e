/*
 * Lists the episodes of one season, which can be VOD assets, live EpisodeItems or
 * SingleRecordings. Each row shows an image, a title, a start-time or "now" label, a protection
 * icon, a progress bar and a play button. The play button appears only when isPlayable allows it.
 * The row's item is stored as the button's tag, and a tap passes it to the AutoPlayListener. The
 * episodes are copied into the adapter's own list, and getItem and getData read from that copy.
 */
package com.vallenex.android.itvfusion.devices.shared.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.EpisodeItem;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.Purchasable;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.interfaces.AutoPlayListener;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.remotescheduler.SingleRecording;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.PadinPadoutHelper;
import com.vallenex.android.utils.PlaybackUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.widget.TextDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VodSeriesEpisodeAdapter extends RecyclerAdapter<CommonInfo> {
    /**
     * A private copy, so later changes to the caller's episode list do not affect the adapter.
     */
    private final List<CommonInfo> mDataSet = new ArrayList<>();
    private final int seasonNumber;
    private final DetailedInfoProvider infoProvider;
    private final AutoPlayListener autoPlayListener;
    private final Drawable protectDrawable;
    private final Drawable playDrawable;
    /**
     * The tablet flag is read once from resources and used only in onImage; presentItem asks
     * LayoutUtils.isTablet instead.
     */
    private final boolean isTablet;
    private static final String PROTECT_ICON = "E953";

    public VodSeriesEpisodeAdapter(Context context, List<CommonInfo> episodes, int seasonNumber, Promise.Holder fragileHolder, DetailedInfoProvider infoProvider, AutoPlayListener autoPlayListener) {
        super(context, fragileHolder);
        mDataSet.addAll(episodes);
        this.seasonNumber = seasonNumber;
        this.infoProvider = infoProvider;
        this.autoPlayListener = autoPlayListener;

        // Both icon drawables are built once here and shared by every holder this adapter creates.
        protectDrawable = new TextDrawable(context, String.valueOf(UIUtils.getCharFromHex(PROTECT_ICON)), android.R.color.white, android.R.color.white);
        playDrawable = new TextDrawable(context, String.valueOf(UIUtils.getCharFromHex("e9b4")), android.R.color.white, android.R.color.white);
        isTablet = context.getResources().getBoolean(R.bool.tablet);
    }

    @Override
    protected CommonInfo getItem(int position) {
        return mDataSet.get(position);
    }

    @Override
    protected List<CommonInfo> getData() {
        return mDataSet;
    }

    @Override
    public VodSeriesEpisodeViewHolder createViewHolder(View view, int itemType) {
        return new VodSeriesEpisodeViewHolder(view);
    }

    /**
     * Nothing is playable below edge API level 7 or without a playback service. A VOD asset is
     * playable when it is free or purchased. A live episode is playable while it is airing, or
     * after it ends if catch-up is enabled now and it has at least one playable resource. Any
     * other case falls through to the recording check at the end.
     */
    private boolean isPlayable(CommonInfo info) {
        if (ItvEdgeManager.getApiLevel() < 7
                || !ItvSession.getInstance().getSessionData().hasPlaybackService()) {
            return false;
        } else if(info instanceof ItvVodAssetObject) {
            Purchasable assetObject = (Purchasable) info;
            return assetObject.isFree() || assetObject.isPurchased();
        } else if(info instanceof EpisodeItem) {
            EpisodeItem episodeItem = (EpisodeItem) info;
            final long now = System.currentTimeMillis();
            final long startTime = episodeItem.getMainSource().getStartDateTime();
            // Duration is in seconds and converted to milliseconds. For example, 1800 s becomes
            // 1,800,000 ms, so an episode starting at 10:00 counts as airing at 10:15.
            final long duration = episodeItem.getMainSource().getDuration() * 1000;

            // Both comparisons are strict. At exactly the start time the episode is not yet
            // airing, and at exactly the end it is neither airing nor eligible for catch-up.
            boolean isPlayingNow = startTime < now && now < startTime + duration;
            if(isPlayingNow) return true;

            boolean catchupAvailable = (startTime + duration) < now;
            if(catchupAvailable) {
                catchupAvailable = episodeItem.getMainSource().isCatchupEnabled(now);
                if(catchupAvailable) {
                    List<PlayableResource> resources = episodeItem.getMainSource().getPlayableResources();
                    return resources != null && !resources.isEmpty();
                }
            }
        }
        // A recording is playable only if PlaybackUtils finds a playback resource for it.
        return info instanceof SingleRecording && PlaybackUtils.getPlaybackResource(info) != null;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.episode_content_item;
    }

    private class VodSeriesEpisodeViewHolder extends RecyclerVH<CommonInfo> {
        private final ProgressBar progressBar;
        private final ImageView protectImage;
        private final TextView episodeName;
        private final TextView episodeContent;
        private final ImageView playImage;

        private VodSeriesEpisodeViewHolder(View itemView) {
            super(itemView, R.id.episode_image);
            itemView.setClickable(true);

            progressBar = itemView.findViewById(R.id.episode_progress_bar);
            episodeName = itemView.findViewById(R.id.episode_name);
            episodeContent = itemView.findViewById(R.id.episode_content);
            protectImage = itemView.findViewById(R.id.protect_image);
            protectImage.setImageDrawable(protectDrawable);
            playImage = itemView.findViewById(R.id.play_image);
            playImage.setImageDrawable(playDrawable);
            // The item is read from the tag at click time, so a reused holder plays the item it
            // currently shows, not the one it was created with.
            playImage.setOnClickListener(v -> autoPlayListener.selectAndPlay((CommonInfo) v.getTag()));
        }

        @SuppressLint("InlinedApi")
        @Override
        public void presentItem(CommonInfo item) {
            int maxProgress, currentProgress, position;
            Drawable progressDrawable;
            Context context;
            boolean isRecording = false;
            String programInfo = "";
            presentDetailsInfoEpisodeListImage(item);

            playImage.setTag(item);
            playImage.setVisibility(isPlayable(item) ? View.VISIBLE : View.GONE);

            // The name is "number. title", using the episode title and falling back to the asset
            // title when it is empty. Episode 3 with an empty episode title and title "Pilot"
            // shows "3. Pilot". Locale.ROOT keeps the number formatting independent of the device
            // locale.
            if(item instanceof ItvVodAssetObject) {
                ItvVodAssetObject asset = (ItvVodAssetObject) item;
                String episodeName = TextUtils.isEmpty(asset.getEpisodeTitle()) ? asset.getTitle() : asset.getEpisodeTitle();
                this.episodeName.setText(String.format(Locale.ROOT, "%d. %s", asset.getEpisodeNumber(), episodeName));
            } else if (item instanceof EpisodeItem || item instanceof SingleRecording){
                // Live episodes and recordings take their start and duration from different
                // getters but then follow the same path.
                this.episodeName.setText(infoProvider.getLiveTvEpisodeTitle(item, seasonNumber, true));

                long start = (item instanceof EpisodeItem) ?
                        ((EpisodeItem) item).getMainSource().getStartDateTime() :
                        ((SingleRecording) item).getProgramStartTime();
                int duration = (item instanceof EpisodeItem) ?
                        ((EpisodeItem) item).getMainSource().getDuration() :
                        ((SingleRecording) item).getDuration();

                long now = System.currentTimeMillis();
                // For example, with start at 10:00 and duration 3600, the item counts as recording
                // at 10:30, and the progress bar later uses the live or recording drawable.
                isRecording = start < now && now < start + (duration * 1000);

                if (isRecording) {
                    programInfo = itemView.getContext().getString(R.string.generic_lbl_now);
                } else if (seasonNumber != -1) {
                    programInfo = infoProvider.getProgramStartTime(start);
                }

                if(!TextUtils.isEmpty(programInfo)) {
                    episodeContent.setText(programInfo);
                    episodeContent.setVisibility(View.VISIBLE);
                } else {
                    episodeContent.setVisibility(View.GONE);
                }

                if (item instanceof SingleRecording && ((SingleRecording) item).isProtected()) {
                    protectImage.setVisibility(View.VISIBLE);
                } else {
                    // When there is no protection icon, tablets drop its space with GONE, while
                    // phones keep it with INVISIBLE so rows stay aligned.
                    if (LayoutUtils.isTablet()) {
                        protectImage.setVisibility(View.GONE);
                    } else {
                        protectImage.setVisibility(View.INVISIBLE);
                    }
                }
            }

            maxProgress = infoProvider.getMaxProgressValue(item);
            currentProgress = infoProvider.getCurrentProgressValueM10(item, System.currentTimeMillis());
            // The position shown on the bar is derived by PadinPadoutHelper from the current and
            // maximum progress values.
            position = PadinPadoutHelper.getPositionForProgress(item, currentProgress, maxProgress, currentProgress);
            context = itemView.getContext();

            //items airing now get the live (episode) or recording drawable, everything else the default one
            progressDrawable = isRecording ?
                    (item instanceof EpisodeItem ?
                            AppUtils.getLiveProgressColor(context) :
                            ResourcesCompat.getDrawable(context.getResources(), R.drawable.progress_bar_episode_content_recording, context.getTheme()))
                    :
                    ResourcesCompat.getDrawable(context.getResources(), R.drawable.progress_bar_episode_content, context.getTheme());


            // Progress is reset to 0 before the new max and drawable are applied, so a value left
            // by a reused row is not clamped against the new max. The bar is shown only when the
            // position is above 0.
            if(position > 0) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                progressBar.setMax(maxProgress);
                progressBar.setProgressDrawable(progressDrawable);
                progressBar.setProgress(position);
            } else {
                // With no progress, tablets keep the bar's space with INVISIBLE and phones remove
                // it with GONE.
                if(LayoutUtils.isTablet())
                    progressBar.setVisibility(View.INVISIBLE);
                else
                    progressBar.setVisibility(View.GONE);
            }

        }

        @Override
        protected void onImage(ImagePromise.Result result) {
            // A null result means no image arrived, so the image manager's default drawable is
            // built at the poster's layout size.
            if(result == null) {
                ViewGroup.LayoutParams lp = poster.getLayoutParams();
                Drawable drawable = ItvSession.getInstance().getImageManager().getDefaultDrawable(item, item.getDefaultImageUsage(), false, lp.width, lp.height);
                poster.setImageDrawable(drawable);
            }

            if (!isTablet) {
                // On phones the placeholder background is shown when the image is missing, is a
                // default image or the item is restricted; otherwise the background is
                // transparent.
                boolean preAloaderLogic = result == null || result.isDefault || item.isRestricted();
                int backGroundColorRes = preAloaderLogic ? R.color.placeholder_image_color : android.R.color.transparent;

                poster.setBackgroundColor(poster.getContext().getResources().getColor(backGroundColorRes));
            }
        }
    }
}
