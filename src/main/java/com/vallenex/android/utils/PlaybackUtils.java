/*
 * Static helpers that turn catalogue items (channels, programs, seasons, VOD assets and
 * recordings) into what the player and its screens need: the resource and URL to play, durations
 * and positions in milliseconds, titles and subtitles, and flags for restart, catch-up and network
 * pause. Playback lookup runs from getPlaybackUrl and isEncrypted through getPlaybackResource,
 * which picks either the item itself or its channel. Many text and progress helpers read the
 * current session's info provider and return an empty string or zero while no session data is
 * loaded. isNewPlayback and isNewPlaybackUrl compare a request with the current one to decide
 * whether playback must start over.
 */
package com.vallenex.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.hardware.display.DisplayManagerCompat;
import androidx.core.view.DisplayCompat;

import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.ItvPlayableObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.R;
import com.vallenex.android.TrackUtils;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.backoffice.tv.ItvSmartHighlightObject;
import com.vallenex.android.backoffice.tv.ItvTvSeasonItemObject;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodSeriesObject;
import com.vallenex.android.constants.ExternalSourceType;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.ChannelScheduleCarrier;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.EpisodeItem;
import com.vallenex.android.interfaces.Episodic;
import com.vallenex.android.interfaces.Genre;
import com.vallenex.android.interfaces.MultipleAvailableSources;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.PlayableUnit;
import com.vallenex.android.interfaces.TimedUnit;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.interfaces.TvRecording;
import com.vallenex.android.interfaces.TvSeason;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.playback.Track;
import com.vallenex.android.remotescheduler.RecAsset;
import com.vallenex.android.remotescheduler.ScheduleBrowse;
import com.vallenex.android.remotescheduler.SeasonRecording;
import com.vallenex.android.remotescheduler.SingleRecording;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("ALL")
public class PlaybackUtils {
    /**
     * Prefix that generaExternalDeviceUrl puts before a recording or playable id for items not
     * from the back office; RecordingsUtils strips it again to get the id back.
     */
    public static final String NETWORK_DVR = "[Network DVR]";
    private static final String TAG = "PlaybackUtils";

    /**
     * Holds only static members; the private constructor keeps the class from being instantiated.
     */
    private PlaybackUtils() {

    }

    /**
     * Reads the default display of the window manager into a new Point, with x as width and y as
     * height in pixels.
     */
    public static Point getDisplaySize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);
        return displaySize;
    }

    public static void showToast(Context context, String stringId) {
        Toast.makeText(context, stringId, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, int messageId) {
        Toast.makeText(context, context.getString(messageId), Toast.LENGTH_LONG).show();
    }

    /**
     * Multiplies by the display density and rounds to nearest: at density 2.0, 16 dp gives 32 px;
     * at 1.5, 15 dp gives 22.5, which rounds to 23.
     */
    public static int convertDpToPixel(Context context, int dp) {
        Resources r = context.getResources();
        float px = dp * (r.getDisplayMetrics().density);
        return Math.round(px);
    }

    /**
     * Narrows the value to int and formats it with the int version.
     */
    public static String formatMillis(long timeMilis) {
        return formatMillis((int) timeMilis);
    }

    /**
     * Splits the absolute value into hours, minutes and seconds, leaves out the hour part when it
     * is zero, pads minutes and seconds to two digits and puts a minus sign back for negative
     * input. For 3,725,000 ms: 1 hour, then 125,000 leaves 2 minutes, then 5,000 leaves 5 seconds,
     * giving "1:02:05"; -65,000 gives "-01:05". Milliseconds below a whole second are dropped.
     */
    public static String formatMillis(int timeMilis) {
        boolean afterZero = timeMilis < 0;
        timeMilis = Math.abs(timeMilis);
        int hour = timeMilis / (1000 * 60 * 60);
        timeMilis = timeMilis % (1000 * 60 * 60);

        int min = timeMilis / (1000 * 60);
        timeMilis = timeMilis % (1000 * 60);

        int sec = timeMilis / 1000;
        String result = "";
        if (hour > 0) {
            result += hour + ":";
        }

        if (min >= 0) {
            if (min > 9) {
                result += min + ":";
            } else {
                result += "0" + min + ":";
            }
        }

        if (sec > 9) {
            result += sec;
        } else {
            result += "0" + sec;
        }

        return afterZero ? "-" + result : result;
    }

    /**
     * Defaults to live mode, so a program that is running resolves to its channel.
     */
    public static PlayableResource getPlaybackResource(CommonInfo item) {
        return getPlaybackResource(item, PlayMode.LIVE);
    }

    /**
     * A smart highlight plays through its channel in every mode, cast as a TvProgram; in the other
     * cases the item itself is used when it is a PlayableUnit. Returns null when nothing playable
     * is found, e.g. for a finished program that is not a PlayableUnit.
     */
    public static PlayableResource getPlaybackResource(CommonInfo item, PlayMode playMode) {
        PlayableUnit playableUnit = item instanceof PlayableUnit ? (PlayableUnit) item : null;
        if (item instanceof ItvSmartHighlightObject) {
            playableUnit = ((TvProgram) item).getChannel();
        } else if (item instanceof TvProgram) {
            TvProgram tvProgram = (TvProgram) item;
            // live playback of a program goes through its channel only while the program is running
            if (tvProgram.isCurrentlyRunning() && playMode == PlayMode.LIVE) {
                playableUnit = tvProgram.getChannel();
            }
        }
        return playableUnit != null ? playableUnit.getDefaultPlayableResource() : null;
    }

    /**
     * A resource passed in wins; only a null one triggers the lookup by item and mode.
     */
    public static PlayableResource getPlaybackResource(CommonInfo item, PlayMode playMode, PlayableResource playableResource) {
        return playableResource == null ? getPlaybackResource(item, playMode) : playableResource;
    }

    public static String getPlaybackUrl(CommonInfo item) {
        return getPlaybackUrl(item, PlayMode.LIVE);
    }

    /**
     * Gives an empty string rather than null when no resource is found, and logs the item with the
     * resulting URL.
     */
    public static String getPlaybackUrl(CommonInfo item, PlayMode playMode) {
        PlayableResource resource = getPlaybackResource(item, playMode);
        String url = resource != null ? resource.getPlaybackUrl() : "";

        ItvLog.d(TAG, item.toString() + " playback url: " + url);

        return url;
    }

    /**
     * False when no resource is found; the item is checked for null only before logging.
     */
    public static boolean isEncrypted(CommonInfo item, PlayMode playMode) {

        PlayableResource playableResource = getPlaybackResource(item, playMode);
        boolean isEncrypted = playableResource != null && playableResource.isEncrypted();

        if (item != null) {
            ItvLog.d(TAG, item.toString() + " playback isEncrypted: " + isEncrypted);
        }

        return isEncrypted;
    }

    /**
     * Checked in this order, so an item that is both VideoDetails and TvProgram takes the
     * VideoDetails year; other types give an empty string.
     */
    public static String getYear(CommonInfo common) {
        if (common instanceof VideoDetails) {
            return ((VideoDetails) common).getYear();
        } else if (common instanceof TvProgram) {
            return ((TvProgram) common).getYear();
        } else if (common instanceof ItvVodSeriesObject) {
            return ((ItvVodSeriesObject) common).getReleasedYear();
        } else {
            return "";
        }
    }

    /**
     * Locale.ROOT keeps the pattern independent of the device locale: "Title" and "2001" give
     * "Title (2001)", while an empty or null year leaves the title unchanged.
     */
    public static String addYearToTitle(String title, String year) {
        return !TextUtils.isEmpty(year) ? String.format(Locale.ROOT, "%s (%s)", title, year) : title;
    }

    /**
     * Falls back to the HLS MIME type when the item is not Playable or has no default resource.
     */
    public static String getMimeType(CommonInfo item) {
        if (item instanceof Playable) {
            PlayableResource playableResource = ((Playable) item).getDefaultPlayableResource();
            if (playableResource != null) {
                return playableResource.getPlayableProtocol().getMimeType();
            }
        }

        return PlayableResource.Protocol.HLS.getMimeType();
    }

    /**
     * Zero when the year is empty or not numeric, e.g. "" or "n/a".
     */
    public static int getYearNumber(CommonInfo common) {

        try {
            return Integer.parseInt(getYear(common));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The item durations are in seconds and come back in milliseconds: 90 becomes 90,000. Types
     * other than these three give 0.
     */
    public static long getDuration(CommonInfo common) {
        long duration = 0;

        if (common instanceof VideoDetails) {
            duration = ((VideoDetails) common).getDuration();
        } else if (common instanceof Playable) {
            duration = ((Playable) common).getDuration();
        } else if (common instanceof TvProgram) {
            duration = ((TvProgram) common).getDuration();
        }

        return TimeUnit.SECONDS.toMillis(duration);
    }

    /**
     * Returns the first episode whose main source window contains the time, start inclusive and
     * end exclusive, so an episode ending exactly at that time no longer counts; null when none
     * matches.
     */
    public static EpisodeItem getCurrentlyRunningEpisode(TvSeason season, long currentTimeMills) {

        for (EpisodeItem episodeItem : season.getEpisodes()) {
            MultipleAvailableSources.MainSource mainSource = episodeItem.getMainSource();

            if (currentTimeMills >= mainSource.getStartDateTime() &&
                    currentTimeMills < mainSource.getEndDateTime()) {
                return episodeItem;
            }
        }

        return null;
    }

    /**
     * Channels are always live, programs only while running, seasons only while one of their
     * episodes is airing now.
     */
    public static boolean isLive(CommonInfo common) {
        return common instanceof TvChannel ||
                (common instanceof TvProgram && ((TvProgram) common).isCurrentlyRunning()) ||
                (common instanceof TvSeason && getCurrentlyRunningEpisode((TvSeason) common, System.currentTimeMillis()) != null);
    }

    /**
     * A VOD asset that has a series is replaced by the series, so titles and subtitles describe
     * the series; anything else is returned unchanged.
     */
    public static CommonInfo getSeries(CommonInfo commonInfo) {
        if (commonInfo instanceof ItvVodAssetObject &&
                ((ItvVodAssetObject) commonInfo).getSeries() != null) {
            return ((ItvVodAssetObject) commonInfo).getSeries();
        }

        return commonInfo;
    }

    /**
     * Channels show "number | title", e.g. "5 | News"; recordings show the episode title; an empty
     * result falls back to the item's own title.
     */
    public static String getSearchTitle(CommonInfo commonInfo) {
        commonInfo = getSeries(commonInfo);

        String title = null;
        if (commonInfo instanceof TvChannel) {
            title = String.format(Locale.getDefault(), "%s | %s", ((TvChannel) commonInfo).getChannelNumber(), commonInfo.getTitle());
        } else if (commonInfo instanceof RecAsset) {
            title = ((RecAsset) commonInfo).getEpisodeTitle();
        }

        if (TextUtils.isEmpty(title)) {
            title = commonInfo.getTitle();
        }

        return title;
    }

    /**
     * Branches by type after mapping VOD assets to their series. Series schedules and season
     * recordings get an empty subtitle, other schedules "starts in" plus the start time, single
     * recordings the recorded date, seasons their number or a generic label when the number is
     * zero or less. For other items each later step runs only if the text is still empty, except
     * the year, which replaces any season-episode string: an episodic item with year "2019" shows
     * "2019". The last resort is the carried schedule's title plus its season-episode string.
     */
    public static String getSubtitle(CommonInfo commonInfo) {
        commonInfo = getSeries(commonInfo);

        String title = null;
        ItvFusionApp app = ItvFusionApp.getInstance();
        if (commonInfo instanceof ScheduleBrowse) {
            if (commonInfo.getType() == ItvObjectType.SERIES_SCHEDULE) {
                title = "";
            } else {
                title = app.getString(R.string.starts_in) + " " + getStartTime((ScheduleBrowse) commonInfo);
            }
        } else if (commonInfo instanceof SeasonRecording) {
            title = "";
        } else if (commonInfo instanceof SingleRecording) {
            title = app.getString(R.string.recorded_on_date, getStartTime((SingleRecording) commonInfo));
        } else if (commonInfo instanceof ItvTvSeasonItemObject) {
            ItvTvSeasonItemObject season = (ItvTvSeasonItemObject) commonInfo;
            int seasonNumber = season.getNumber();
            title = seasonNumber <= 0 ? app.getString(R.string.generic_lbl_season_long) : app.getString(R.string.generic_lbl_season_long_name, String.valueOf(seasonNumber));
        } else {
            if (commonInfo instanceof Episodic) {
                title = ((Episodic) commonInfo).getSeasonEpisodeString(app);
            }

            String year = getYear(commonInfo);
            if (!TextUtils.isEmpty(year)) {
                title = year;
            }

            if (TextUtils.isEmpty(title) && commonInfo instanceof Genre) {
                title = ((Genre) commonInfo).getGenre();
            }

            if (TextUtils.isEmpty(title) && commonInfo instanceof TimedUnit) {
                title = getTimingValue((TimedUnit) commonInfo);
            }

            if (TextUtils.isEmpty(title) && commonInfo instanceof ChannelScheduleCarrier) {
                TvProgram program = ((ChannelScheduleCarrier) commonInfo).getSchedule();
                if (program != null) {
                    title = program.getTitle();
                    if (program instanceof Episodic) {
                        String episodeDetails = ((Episodic) program).getSeasonEpisodeString(app);
                        if (!TextUtils.isEmpty(episodeDetails)) {
                            title += " " + episodeDetails;
                        }
                    }
                }
            }
        }

        return title;
    }

    /**
     * Delegates to the session info provider and returns an empty string while no session data is
     * loaded; the public helpers below follow the same pattern, with zero for the numeric ones.
     */
    private static String getTimingValue(TimedUnit timedUnit) {
        SessionDataManager sessionData = ItvSession.getInstance().getSessionData();
        if (sessionData != null) {
            return sessionData.getInfoProvider().getProgramTimingValue(timedUnit);
        }
        return "";
    }

    private static String getStartTime(TimedUnit timedUnit) {
        SessionDataManager sessionData = ItvSession.getInstance().getSessionData();
        if (sessionData != null) {
            return sessionData.getInfoProvider().getProgramStartTime(timedUnit);
        }
        return "";
    }

    public static String getTimingString(CommonInfo commonInfo) {
        SessionDataManager sessionData = ItvSession.getInstance().getSessionData();
        if (sessionData != null) {
            return sessionData.getInfoProvider().getTimingString10(commonInfo);
        }
        return "";
    }

    public static String getTimingValue(CommonInfo program, Long timeStamp) {
        SessionDataManager sessionData = ItvSession.getInstance().getSessionData();
        if (sessionData != null) {
            return sessionData.getInfoProvider().getTimingValue10(program, timeStamp);
        }
        return "";
    }

    public static String getTimeLeft(CommonInfo program) {
        SessionDataManager sessionData = ItvSession.getInstance().getSessionData();
        if (sessionData != null) {
            return sessionData.getInfoProvider().getTimeLeft((TvProgram) program);
        }
        return "";
    }

    public static int getMaxProgressValue(CommonInfo program) {
        SessionDataManager sessionData = ItvSession.getInstance().getSessionData();
        if (sessionData != null) {
            return sessionData.getInfoProvider().getMaxProgressValue(program);
        }
        return 0;
    }

    public static int getCurrentProgressValue(CommonInfo program, Long timeStamp) {
        SessionDataManager sessionData = ItvSession.getInstance().getSessionData();
        if (sessionData != null) {
            return sessionData.getInfoProvider().getCurrentProgressValueM10(program, timeStamp);
        }
        return 0;
    }

    /**
     * Both bounds are strict, so a recording is not in progress at its exact start or end time;
     * anything that is not a RecAsset gives false.
     */
    public static boolean isRecordingInProgress(CommonInfo program, long currentTimestamp) {
        boolean recordingInProgress = false;
        if (program instanceof RecAsset) {
            RecAsset rec = (RecAsset) program;
            recordingInProgress = rec.getStartDateTime() < currentTimestamp && rec.getEndDateTime() > currentTimestamp;
        }
        return recordingInProgress;
    }

    /**
     * Whole seconds since the recording started, truncated: 90,500 ms after the start gives 90. A
     * timestamp before the start gives a negative value.
     */
    public static int getActiveRecordingProgressValue(RecAsset activeRecording, long timestamp) {
        return (int) ((timestamp - activeRecording.getStartDateTime()) / 1000);
    }

    /**
     * The saved bookmark is used only while it is below the duration, both read from the item; a
     * bookmark at or past the end, e.g. 3,600 with duration 3,600, gives 0 so playback starts from
     * the beginning.
     */
    public static int getPosition(CommonInfo program) {
        int position = 0;
        if (program instanceof Playable) {
            Playable playableInfo = (Playable) program;
            int bookmark = playableInfo.getPosition();
            if (bookmark < playableInfo.getDuration()) {

                position = bookmark;
            }
        }
        return position;
    }

    public static boolean isVodOrRecording(CommonInfo program) {
        boolean isVodOrRecording = false;
        if (program instanceof ItvVodAssetObject ||
                program instanceof SingleRecording) {

            isVodOrRecording = true;
        }
        return isVodOrRecording;
    }

    /**
     * VOD assets and single recordings start as true; any other TvProgram needs to be running with
     * restart enabled, and that result replaces the starting value.
     */
    public static boolean hasRestartTv(CommonInfo program) {
        boolean hasRestartTv = isVodOrRecording(program);

        if (program instanceof TvProgram && !(program instanceof SingleRecording)) {
            TvProgram scheduleInfo = (TvProgram) program;
            hasRestartTv = scheduleInfo.isCurrentlyRunning() &&
                    scheduleInfo.isRestartEnabled();
        }

        return hasRestartTv;
    }

    /**
     * Same rule as hasRestartTv, using the restart trickplay flag instead.
     */
    public static boolean hasRestartTrickplay(CommonInfo program) {
        boolean hasRestartTrickplay = isVodOrRecording(program);

        if (program instanceof TvProgram && !(program instanceof SingleRecording)) {
            TvProgram scheduleInfo = (TvProgram) program;
            hasRestartTrickplay = scheduleInfo.isCurrentlyRunning() &&
                    scheduleInfo.isRestartTrickplayEnabled();
        }

        return hasRestartTrickplay;
    }

    /**
     * Needs a running program with network pause enabled; hasNetworkPauseLiveTvEnabled below skips
     * the running check.
     */
    public static boolean hasNetworkPauseLiveTv(CommonInfo program) {
        boolean hasCn = false;
        if (program instanceof TvProgram && !(program instanceof SingleRecording)) {
            TvProgram scheduleInfo = (TvProgram) program;
            hasCn = scheduleInfo.isCurrentlyRunning() && scheduleInfo.isNetworkPauseLtvEnabled();
        }
        return hasCn;
    }

    public static boolean hasNetworkPauseLiveTvEnabled(CommonInfo program) {
        boolean hasCn = false;
        if (program instanceof TvProgram && !(program instanceof SingleRecording)) {
            TvProgram scheduleInfo = (TvProgram) program;
            hasCn = scheduleInfo.isNetworkPauseLtvEnabled();
        }
        return hasCn;
    }

    /**
     * True when network pause is the only time-shift feature: it is enabled while catch-up and
     * restart are both unavailable.
     */
    public static boolean hasOnlyNPLTEnabled(CommonInfo program) {
        boolean onlyNPLTEnabled = false;

        if (!hasCatchupTv(program) && !hasRestartTv(program) && hasNetworkPauseLiveTvEnabled(program)) {

            onlyNPLTEnabled = true;
        }
        return onlyNPLTEnabled;
    }

    /**
     * Catch-up needs a program that is not running and has catch-up enabled at the current time.
     */
    public static boolean hasCatchupTv(CommonInfo program) {
        boolean hasCatchupTv = false;
        if (program instanceof TvProgram && !(program instanceof SingleRecording)) {
            TvProgram scheduleInfo = (TvProgram) program;
            hasCatchupTv = !scheduleInfo.isCurrentlyRunning() &&
                    scheduleInfo.isCatchupEnabled(System.currentTimeMillis());
        }

        return hasCatchupTv;
    }

    /**
     * Matches each player track by the key TrackUtils.safeSplitDash makes from its language code;
     * a match copies name and priority from the map, and unmatched tracks get priority -1. The
     * player tracks are changed in place.
     */
    public static void renameTracksIfRequired(Map<String, Track> allAudioTracks, Track[] playerTracks) {
        Track track;
        for (Track playerTrack : playerTracks) {
            String mainAudioTrackName = TrackUtils.safeSplitDash(playerTrack.getLangCode());
            if (allAudioTracks.containsKey(mainAudioTrackName)) {
                track = allAudioTracks.get(mainAudioTrackName);
                playerTrack.setName(track.getName());
                playerTrack.setPriority(track.getPriority());
            } else {
                playerTrack.setPriority((byte) -1);
            }
        }
    }

    public static String getMainTitle(CommonInfo currentProgramInfo) {
        SessionDataManager sessionData = ItvSession.getInstance().getSessionData();
        if (sessionData != null) {
            return sessionData.getInfoProvider().getMainTitle(currentProgramInfo);
        }
        return "";
    }

    public static String getTitle(CommonInfo program) {
        SessionDataManager sessionData = ItvSession.getInstance().getSessionData();
        if (sessionData != null) {
            return sessionData.getInfoProvider().getTitle(program);
        }
        return "";
    }

    public static String getTitleVod(CommonInfo program) {
        SessionDataManager sessionData = ItvSession.getInstance().getSessionData();
        if (sessionData != null) {
            return sessionData.getInfoProvider().getTitleVod(program);
        }
        return "";
    }

    public static String getRegularStripeSubtitle(CommonInfo program, boolean fahrenheit) {
        SessionDataManager sessionData = ItvSession.getInstance().getSessionData();
        if (sessionData != null) {
            return sessionData.getInfoProvider().getSubtitle(program, fahrenheit);
        }
        return "";
    }

    public static String getMetadataText(CommonInfo program) {
        SessionDataManager sessionData = ItvSession.getInstance().getSessionData();
        if (sessionData != null) {
            return sessionData.getInfoProvider().getMetadataText(program);
        }
        return "";
    }

    /**
     * Position and duration are in milliseconds. For CUTV or VOD a request in the same mode counts
     * as new only at 0 or exactly at the duration: with duration 3,600,000, positions 0 and
     * 3,600,000 are new, 1,200,000 is not. A negative position never makes the request new on its
     * own.
     */
    private static boolean isNewMode(PlayMode playMode, long position, long duration, PlayMode currentPlayMode) {
        // a changed play mode, or an explicit position for the modes below, counts as new playback
        return playMode != currentPlayMode ||
                playMode == PlayMode.RECORDING && position >= 0 ||
                playMode == PlayMode.RESTART_TV && position >= 0 ||
                playMode == PlayMode.NPLT && position >= 0 ||
                (playMode == PlayMode.CUTV || playMode == PlayMode.VOD) && position >= 0 && (position == 0 || position == duration);
    }

    /**
     * A URL where there was none, or a different URL, counts as new; two null URLs fall through to
     * the mode check.
     */
    public static boolean isNewPlaybackUrl(String playbackUrl, PlayMode playMode, long position, long duration, String currentPlaybackUrl, PlayMode currentPlayMode) {
        return currentPlaybackUrl == null && playbackUrl != null || (currentPlaybackUrl != null && !currentPlaybackUrl.equals(playbackUrl)) || isNewMode(playMode, position, duration, currentPlayMode);
    }

    /**
     * Same rule applied to items, compared with equals; position and duration arrive in seconds
     * and are turned into milliseconds, which leaves the position-equals-duration check unchanged.
     */
    public static boolean isNewPlayback(CommonInfo commonInfo, PlayMode playMode, int position, int duration, CommonInfo currentCommonInfo, PlayMode currentPlayMode) {
        return currentCommonInfo == null && commonInfo != null || currentCommonInfo != null && !currentCommonInfo.equals(commonInfo) || isNewMode(playMode, TimeUnit.SECONDS.toMillis(position), TimeUnit.SECONDS.toMillis(duration), currentPlayMode);
    }

    /**
     * Items from an external source get NETWORK_DVR followed by an id, with a TvRecording id
     * taking precedence over a playable id; back-office items and other types return their URI.
     */
    public static String generaExternalDeviceUrl(CommonInfo program) {
        if (program.getExternalSourceType() != ExternalSourceType.BACKOFFICE) {
            if (program instanceof TvRecording) {
                return NETWORK_DVR + ((TvRecording) program).getId();
            }

            if (program instanceof ItvPlayableObject) {
                return NETWORK_DVR + ((ItvPlayableObject) program).getPlayableId();
            }
        }

        return program.getUri();
    }

    public static boolean isOngoingRecording(CommonInfo program) {
        return (program instanceof RecAsset && ((RecAsset) program).isCurrentlyRunning());
    }

    /**
     * Smart highlights implement TvProgram but are excluded here.
     */
    public static boolean isRealTvProgram(CommonInfo program) {
        return program instanceof TvProgram && !(program instanceof ItvSmartHighlightObject);
    }

    /**
     * Reads display 0, the default display, and requires its current physical mode to be at least
     * 3840 by 2160; false when that display is unavailable.
     */
    public static boolean is4kSupported(Context context) {
        DisplayManagerCompat displayManager = DisplayManagerCompat.getInstance(context);
        boolean is4kSupported = false;

        Display display = displayManager.getDisplay(0);
        if (display != null) {
            DisplayCompat.ModeCompat physicalMode = DisplayCompat.getMode(context, display);
            is4kSupported = physicalMode.getPhysicalHeight() >= 2160 && physicalMode.getPhysicalWidth() >= 3840;
        }

        return is4kSupported;
    }

    /**
     * Appends the metadata after a dash when present: "eng" and "stereo" give "eng-stereo".
     */
    public static String getAudioTrackMeta(String name, String metaData) {
        if (!TextUtils.isEmpty(metaData)) {
            name += "-" + metaData;
        }
        return name;
    }
}
