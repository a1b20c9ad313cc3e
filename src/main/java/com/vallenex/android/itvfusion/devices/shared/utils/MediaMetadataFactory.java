/*
 * Builds Cast MediaMetadata for a catalog item. from creates a fresh object holding the item's uri
 * and one thumbnail per entry of RESOLUTIONS. It then calls enrich, which sets title and subtitle
 * according to the item's kind: channel, episodic asset or other video. enrich adds images again
 * only when none were added. Image usages come from the Image enum and thumbnail URLs from the
 * session's edge manager. Empty titles fall back to a localized no-data string, and asPair reads
 * title and subtitle back out.
 */
package com.vallenex.android.itvfusion.devices.shared.utils;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Episodic;
import com.vallenex.android.interfaces.TvAsset;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.interfaces.VodAsset;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.App;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.ItvLog;

public class MediaMetadataFactory {

    private static final String TAG = "MediaMetadataFactory";

    /**
     * Width and height per thumbnail. Row i is paired with row i of the usage table in Image, so
     * every table there needs the same number of rows (three) or the lookup runs out of bounds.
     */
    private static final int[][] RESOLUTIONS = {
            {252, 252},
            {1280, 720},
            {720, 1280},
    };

    public static MediaMetadata from(CommonInfo commonInfo) {
        return enrich(newMetadata(commonInfo), commonInfo);
    }

    /**
     * Either element of the pair is null if that key was never set on the metadata.
     */
    public static Pair<String, String> asPair(MediaMetadata metadata) {
        String title = metadata.getString(MediaMetadata.KEY_TITLE);
        String subtitle = metadata.getString(MediaMetadata.KEY_SUBTITLE);
        return new Pair<>(title, subtitle);
    }

    public static MediaMetadata enrich(MediaMetadata metadata, CommonInfo commonInfo) {
        // The order of checks matters. Channels are tested first, and episodic items before
        // VideoDetails, because set(Episodic) treats an episodic item as VideoDetails too. A null
        // commonInfo matches no branch and is also skipped by the image check below.
        if (commonInfo instanceof TvChannel) {
            set(metadata, (TvChannel) commonInfo);
        } else if (isEpisodic(commonInfo)) {
            set(metadata, (Episodic) commonInfo);
        } else if (commonInfo instanceof VideoDetails) {
            set(metadata, (VideoDetails) commonInfo);
        }
        // Through from, images are already present unless the edge manager was missing, so this
        // mainly fills images on metadata built elsewhere.
        if (metadata.getImages().isEmpty() && commonInfo != null) {
            set(metadata, commonInfo);
        }
        return metadata;
    }

    /**
     * Only VOD asset objects and TV assets can count as episodic here. Any other Episodic
     * implementation returns false and falls through to the VideoDetails branch if it implements
     * that.
     */
    private static boolean isEpisodic(Object object) {
        if (object instanceof Episodic) {
            if (object instanceof ItvVodAssetObject) {
                return ((ItvVodAssetObject) object).isEpisodic();
            } else if (object instanceof TvAsset) {
                return ((TvAsset) object).getScheduleType().isSeries();
            }
        }
        return false;
    }

    private static MediaMetadata newMetadata(CommonInfo commonInfo) {
        MediaMetadata result = new MediaMetadata();
        set(result, commonInfo);
        return result;
    }

    /**
     * For each usage row, picks the first usage the item has as a direct image, or else the row's
     * first entry. It then asks the edge manager for a thumbnail at that row's size. For example,
     * a non-channel item with only a direct DETAILS image gets DETAILS at 252x252 for row 0
     * (BROWSE, DETAILS, S_DESC).
     */
    private static MediaMetadata set(MediaMetadata metadata, CommonInfo commonInfo) {
        metadata.putString("uri", commonInfo.getUri());
        final ImageUsage[][] images = Image.imagesFor(commonInfo);
        if (images == null) {
            return metadata;
        }
        for (int i = 0; i < images.length; i++) {
            final int width = RESOLUTIONS[i][0];
            final int height = RESOLUTIONS[i][1];
            ImageUsage usage = null;

            final ImageUsage[] ius = images[i];
            for (ImageUsage iu : ius) {
                if (commonInfo.hasImage(iu) && commonInfo.getImage(iu).direct) {
                    usage = iu;
                    break;
                }
            }
            if (usage == null) {
                usage = ius[0];
            }
            // Without an edge manager no image is added for that row, so the image list can stay
            // empty.
            final ItvEdgeManager edgeManager = ItvSession.getInstance().getEdgeManager();
            String thumbnail;
            if (edgeManager != null) {
                thumbnail = edgeManager.getThumbnail(commonInfo, usage, width, height);
                // A missing thumbnail still adds an image with an empty URI, which keeps one image
                // per resolution.
                if (thumbnail == null) {
                    thumbnail = "";
                }
                ItvLog.d(TAG, thumbnail);
                metadata.addImage(new WebImage(Uri.parse(thumbnail), width, height));
            }
        }
        return metadata;
    }

    private static MediaMetadata set(MediaMetadata metadata, TvChannel channel) {
        String title = MediaMetadata.KEY_TITLE;
        String subtitle = MediaMetadata.KEY_SUBTITLE;

        metadata.putString(title, getTitle(channel.getTitle()));
        metadata.putString(subtitle, channel.getChannelNumber());
        return metadata;
    }

    private static MediaMetadata set(MediaMetadata metadata, Episodic episodic) {
        String title = MediaMetadata.KEY_TITLE;
        String subtitle = MediaMetadata.KEY_SUBTITLE;

        // The cast requires every episodic item to also implement VideoDetails; otherwise it
        // throws ClassCastException.
        VideoDetails videoDetails = (VideoDetails) episodic;
        String seriesTitle = null;

        // VOD assets show their series title; other episodic items, such as series airings on TV,
        // show their own title.
        if (videoDetails instanceof VodAsset){
            seriesTitle = ((VodAsset)videoDetails).getSeriesTitle();
        }
        else{
            seriesTitle = videoDetails.getTitle();
        }

        metadata.putString(title, getTitle(seriesTitle));
        metadata.putString(subtitle, DetailedInfoProvider.getSeasonEpisodeFullTitleStatic(App.getInstance(), (CommonInfo)episodic));
        return metadata;
    }

    private static MediaMetadata set(MediaMetadata metadata, VideoDetails videoDetails) {
        String title = MediaMetadata.KEY_TITLE;
        String subtitle = MediaMetadata.KEY_SUBTITLE;
        final ItvSession itvSession = ItvSession.getInstance();
        DetailedInfoProvider detailedInfoProvider = itvSession.getSessionData().getInfoProvider();
        metadata.putString(title, getTitle(videoDetails.getTitle()));
        String subtitleText;
        if (videoDetails instanceof TvAsset) {
            TvAsset asset = (TvAsset) videoDetails;
            if (asset.getChannel() != null) {
                // For a channel numbered 12 titled News, this gives "12", the separator resource
                // text and "News", joined by spaces.
                subtitleText = asset.getChannel().getChannelNumber() + " " + itvSession.getContext().getString(R.string.episode_number_title_separator) + " " + asset.getChannel().getTitle();
            } else {
                subtitleText = "";
            }
        } else {
            // Items that are not TV assets use the info provider's genre text, requested with a
            // count of 2.
            subtitleText = detailedInfoProvider.getGenres(videoDetails, 2);
        }
        metadata.putString(subtitle, subtitleText);

        return metadata;
    }

    /**
     * Both null and empty titles are replaced by the localized no-data message.
     */
    private static String getTitle(@Nullable String title) {
        if (TextUtils.isEmpty(title)) {
            title = ItvSession.getInstance().getContext().getString(R.string.chromecast_msg_er_no_data_available);
        }
        return title;
    }

    @SuppressWarnings("unused")
    enum Image {
        TV_CHANNEL(
                new ImageUsage[]{ImageUsage.CH_LOGO},
                new ImageUsage[]{ImageUsage.CH_LOGO},
                new ImageUsage[]{ImageUsage.CH_LOGO}
        ),
        DEFAULT(
                new ImageUsage[]{ImageUsage.BROWSE, ImageUsage.DETAILS, ImageUsage.S_DESC},
                new ImageUsage[]{ImageUsage.S_DESC, ImageUsage.DETAILS, ImageUsage.BROWSE},
                new ImageUsage[]{ImageUsage.DETAILS, ImageUsage.BROWSE, ImageUsage.S_DESC}
        );

        private final ImageUsage[][] usage;

        Image(ImageUsage[]... usage) {
            this.usage = usage;
        }

        /**
         * Only the TV_CHANNEL object type gets logo images; every other type uses DEFAULT.
         */
        public static ImageUsage[][] imagesFor(CommonInfo asset) {
            if (asset.getType() == ItvObjectType.TV_CHANNEL) {
                return TV_CHANNEL.usage;
            }
            return DEFAULT.usage;
        }
    }
}
