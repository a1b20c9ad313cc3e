/*
 * Turns programme, recording, VOD and episode objects into the text and numbers the UI shows:
 * titles, timing labels and values, durations, genres, season/episode strings, cast lists and
 * progress positions. Most methods branch on instanceof across the content interfaces and check
 * the more specific type first, so a recording that is also a TvProgram takes the recording path.
 * Many methods read System.currentTimeMillis themselves, so their results change with the clock.
 * Shared state is the inner Formatter (one reused date formatter), the restricted-content label
 * and the rendering device, which stays null until setCompanionDevice is called. Durations are in
 * seconds and timestamps in milliseconds.
 */
package com.vallenex.android.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.vallenex.android.ItvSession;
import com.vallenex.android.R;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.ItvPersonObject;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.backoffice.tv.ItvProgramObject;
import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.backoffice.tv.ItvTvSeasonItemObject;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodSeriesObject;
import com.vallenex.android.constants.ItvScreenType;
import com.vallenex.android.constants.ScheduleStatus;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.EpisodeItem;
import com.vallenex.android.interfaces.Episodic;
import com.vallenex.android.interfaces.Genre;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.PlayableUnit;
import com.vallenex.android.interfaces.Purchasable;
import com.vallenex.android.interfaces.TimedUnit;
import com.vallenex.android.interfaces.TvAsset;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.interfaces.TvRecording;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.interfaces.VodAsset;
import com.vallenex.android.interfaces.VodBundle;
import com.vallenex.android.interfaces.impl.PlayableImpl;
import com.vallenex.android.multiscreen.ItvScreenDevice;
import com.vallenex.android.remotescheduler.SeasonRecording;
import com.vallenex.android.remotescheduler.SingleRecording;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DetailedInfoProvider {
    /**
     * Precision levels for formatDuration, which checks them with >=: MINUTE (0) breaks a duration
     * into minutes only, HOUR (1) also splits off hours, and DAY (2) or any larger value such as
     * Integer.MAX_VALUE also splits off days.
     */
    public static final int DAY = 2;
    public static final int HOUR = 1;
    public static final int MINUTE = 0;

    private static final String TAG = DetailedInfoProvider.class.getSimpleName();

    private final SessionDataManager sessionDataManager;

    /**
     * Unit sizes in seconds, used to split a seconds count into days, hours and minutes.
     */
    private static final int HR_DURATION = 60 * 60;
    private static final int MIN_DURATION = 60;
    private static final int DAY_DURATION = 24 * 60 * 60;
    private final Context context;

    /**
     * Target screen for the playback checks; it stays null until setCompanionDevice is called, and
     * while it is null isPlaybackPlatformDenied answers true for every asset.
     */
    private ItvScreenDevice renderingDevice;

    /**
     * Localised label shown in place of any title, episode title or description the item marks as
     * restricted.
     */
    private final String restricted;

    @SuppressWarnings("JavadocReference")
    private final Formatter mFormatter;

    private final DateFormat defaultDateFormat;
    private final SimpleDateFormat parseFormatDash;
    private final SimpleDateFormat parseFormatNoDash;

    /**
     * Builds the date formats once: defaultDateFormat follows the device's date setting, and the
     * two parse formats read original air dates written with or without dashes, using the default
     * locale.
     */
    public DetailedInfoProvider(Context context, SessionDataManager sessionDataManager) {
        this.context = context;
        this.sessionDataManager = sessionDataManager;
        mFormatter = new Formatter();
        defaultDateFormat = android.text.format.DateFormat.getDateFormat(context);
        parseFormatDash = createSdf("yyyy-MM-dd");
        parseFormatNoDash = createSdf("yyyyMMdd");

        restricted = context.getString(R.string.parental_lbl_restricted_content);
    }


    public String getTitle(CommonInfo item) {
        return item.isRestricted() ? restricted : item.getTitle();
    }

    /**
     * Prefers the series title of a VodAsset and falls back to the item's own title when there is
     * none; restriction is not applied here, so callers wrap the result with getTitle(boolean,
     * String).
     */
    public String getTitleVod(CommonInfo item) {
        String seriesTitle = null;
        if (item instanceof VodAsset) {
            seriesTitle = ((VodAsset) item).getSeriesTitle();
        }

        return TextUtils.isEmpty(seriesTitle)
                ? item.getTitle()
                : seriesTitle;
    }

    public String getTimingString(CommonInfo item) {
        return getTimingString(item, false);
    }

    /**
     * Chooses the label that goes before getTimingValue's text. A running, ONGOING recording gets
     * the time-remaining label and other recordings go through getRecordingStatus. A finished
     * programme gets "aired" when a relative day word will be shown and "aired on" when not, a
     * running programme gets time remaining, and a future one gets "starts in". A purchased VOD
     * with a due date gets "expires in", a purchased one without a due date gets an empty string,
     * and an unpurchased one gets "rent for".
     */
    public String getTimingString(CommonInfo item, boolean useRelativeDay) {
        String result = "";
        // The recording test must come before the TvProgram test, because a recording can also be
        // a TvProgram and would otherwise get programme labels.
        if (item instanceof TvRecording) {
            TvRecording recording = (TvRecording) item;
            result = (recording.isCurrentlyRunning() && recording.getStatus().equals(ScheduleStatus.ONGOING))
                    ? context.getString(R.string.generic_lbl_time_remaining)
                    : getRecordingStatus(item, useRelativeDay);

        } else if (item instanceof TvProgram) {
            TvProgram program = (TvProgram) item;
            long now = System.currentTimeMillis();
            // The inner test asks whether a relative day word would be shown: with useRelativeDay
            // false the argument is null, which counts as empty, so the "aired on" label is used.
            result = program.getEndDateTime() < now
                    ? TextUtils.isEmpty(useRelativeDay ? getRelativeDay(context, program.getStartDateTime()) : null)
                    ? context.getString(R.string.meta_lbl_aired_on)
                    : context.getString(R.string.meta_lbl_aired)
                    : program.getStartDateTime() < now
                    ? context.getString(R.string.generic_lbl_time_remaining)
                    : context.getString(R.string.starts_in);

        } else if (item instanceof VodAsset) {
            // The cast assumes that every VodAsset passed in is also Purchasable; if one is not,
            // it throws ClassCastException.
            Purchasable vod = (Purchasable) item;
            result = vod.isPurchased()
                    ? vod.getDueDate() > 0
                    ? context.getString(R.string.meta_lbl_expires_in_dip)
                    : ""
                    : context.getString(R.string.vod_lbl_rent_for);
        }

        return result;
    }

    /**
     * Label variant of getTimingString that picks an "at" string when the recording or programme
     * starts today, by isCurrentDay, and an "on" string otherwise. The three failed statuses are
     * checked before running, future and past, so a failed recording never shows as scheduled or
     * recorded. A programme that is running now matches neither branch and gets an empty string.
     */
    public String getTimingString10(CommonInfo item) {
        long now = System.currentTimeMillis();
        String result = "";

        if (item instanceof TvRecording) {
            TvRecording recording = (TvRecording) item;
            if (recording.getStatus() == ScheduleStatus.ASSET_DONE_FAILED || recording.getStatus() == ScheduleStatus.ASSET_FAILED || recording.getStatus() == ScheduleStatus.ASSET_UNKNOWN) {
                result = context.getString(isCurrentDay(recording.getStartDateTime()) ? R.string.recording_failed_at_info : R.string.recording_failed_on_info);
            } else if (recording.isCurrentlyRunning() && recording.getStatus().equals(ScheduleStatus.ONGOING)) {
                result = context.getString(isCurrentDay(recording.getStartDateTime()) ? R.string.recording_at_info : R.string.recording_on_info);
            } else if (now < recording.getStartDateTime()) {
                result = context.getString(isCurrentDay(recording.getStartDateTime()) ? R.string.rec_lbl_scheduled_at_dip : R.string.scheduled_on_info);
            } else {
                result = context.getString(isCurrentDay(recording.getStartDateTime()) ? R.string.recorded_at_info : R.string.recorded_on_info);
            }

        } else if (item instanceof TvProgram) {
            TvProgram program = (TvProgram) item;
            if (program.getEndDateTime() < now) {
                result = context.getString(isCurrentDay(program.getStartDateTime()) ? R.string.aired_at : R.string.meta_lbl_aired_on);
            } else if (now < program.getStartDateTime()) {
                result = context.getString(isCurrentDay(program.getStartDateTime()) ? R.string.starts_at : R.string.meta_lbl_starts_on);
            }

        } else if (item instanceof VodAsset) {
            Purchasable vod = (Purchasable) item;
            result = vod.isPurchased()
                    ? vod.getDueDate() > 0
                    ? context.getString(R.string.meta_lbl_expires_in_dip)
                    : ""
                    : context.getString(R.string.vod_lbl_rent_for);
        }

        return result;
    }

    public String getTimingValue(CommonInfo item, Long now) {
        return getTimingValue(item, now, false);
    }

    /**
     * Builds the value shown after the timing label. A running, ONGOING recording gives the
     * separator, the minutes left and the "left" label. Other recordings give a start–end range;
     * the start carries the year only when its year differs from the current one, and a today,
     * yesterday or tomorrow word replaces the date when useRelativeDay is set. Programmes go
     * through getTimingValueString in LIVE mode, and VOD assets go through getVodAssetTiming.
     */
    public String getTimingValue(CommonInfo item, Long now, boolean useRelativeDay) {
        String result = "";
        if (item instanceof TvRecording) {
            TvRecording recording = (TvRecording) item;
            if (recording.isCurrentlyRunning() && recording.getStatus().equals(ScheduleStatus.ONGOING)) {
                // Clamped at zero, and formatDuration is called with showZeroDuration true, so a
                // recording past its end still shows 0 minutes left rather than an empty string.
                long diffDateTime = Math.max(recording.getEndDateTime() - now, 0);
                result = context.getString(R.string.episode_number_title_separator) + " "
                        + formatDuration(context, (int)(diffDateTime / 1000), DetailedInfoProvider.MINUTE, true) + " "
                        + context.getString(R.string.meta_lbl_left);
            } else {
                String datePattern = mFormatter.getDateTimePattern();
                long startTime = recording.getStartDateTime();
                Calendar calendar = Calendar.getInstance();
                int currentYear = calendar.get(Calendar.YEAR);
                calendar.setTimeInMillis(startTime);
                int otherYear = calendar.get(Calendar.YEAR);
                if (currentYear != otherYear) {
                    datePattern = mFormatter.getDateYearTimePattern();
                }
                // getRelativeDay returns an empty string outside the yesterday-to-tomorrow window,
                // and the empty check below then falls back to the dated pattern.
                String day = useRelativeDay ? getRelativeDay(context, recording.getStartDateTime()) : null;

                result = !TextUtils.isEmpty(day)
                        ? day + ", " + mFormatter.formatStartTime(recording.getStartDateTime(), mFormatter.getTimePattern()) + " - " + mFormatter.formatStartTime(recording.getEndDateTime(), mFormatter.getTimePattern())
                        : mFormatter.formatStartTime(recording.getStartDateTime(), datePattern) + " - " + mFormatter.formatStartTime(recording.getEndDateTime(), mFormatter.getTimePattern());
            }

        } else if (item instanceof TvProgram) {
            result = getTimingValueString((TvProgram) item, -1, PlayMode.LIVE, useRelativeDay);

        } else if (item instanceof VodAsset) {
            result = getVodAssetTiming(item, result);
        }
        return result;
    }

    /**
     * Ignores its now argument and reads the clock itself. A recording, or a programme that is not
     * running, shows only the start time when it starts today, and otherwise the date, the stripe
     * connector label and the time. A programme running now shows its start–end time range
     * instead.
     */
    public String getTimingValue10(CommonInfo item, Long now) {
        String result = "";

        if (item instanceof TvRecording) {
            TvRecording recording = (TvRecording) item;
            result = isCurrentDay(recording.getStartDateTime())
                    ? mFormatter.formatStartTime(recording.getStartDateTime(), mFormatter.getTimePattern())
                    : mFormatter.formatStartTime(recording.getStartDateTime(), mFormatter.datePattern) + " "
                    + context.getString(R.string.rec_lbl_stripe_meta) + " "
                    + mFormatter.formatStartTime(recording.getStartDateTime(), mFormatter.getTimePattern());

        } else if (item instanceof TvProgram) {
            TvProgram program = (TvProgram) item;
            long currentTime = System.currentTimeMillis();
            result = program.getEndDateTime() >= currentTime && currentTime >= program.getStartDateTime()
                    ? mFormatter.formatStartTime(program.getStartDateTime(), mFormatter.getTimePattern()) + " - "
                    + mFormatter.formatStartTime(program.getEndDateTime(), mFormatter.getTimePattern())
                    : isCurrentDay(program.getStartDateTime())
                    ? mFormatter.formatStartTime(program.getStartDateTime(), mFormatter.getTimePattern())
                    : mFormatter.formatStartTime(program.getStartDateTime(), mFormatter.datePattern) + " "
                    + context.getString(R.string.rec_lbl_stripe_meta) + " "
                    + mFormatter.formatStartTime(program.getStartDateTime(), mFormatter.getTimePattern());

        } else if (item instanceof VodAsset) {
            result = getVodAssetTiming(item, result);
        }
        return result;
    }

    @SuppressWarnings("JavadocReference")
    private String getSuperheroStripeProgramTiming(TvProgram program) {
        long now = System.currentTimeMillis();
        String result = null;
        if (program.getEndDateTime() > now) {
            String day = "";
            long startDate = program.getStartDateTime();

            if (!isCurrentDay(startDate)) {
                day = mFormatter.formatStartDateTime(startDate, mFormatter.dateWithMonthMediumNamePattern) + " "
                        + context.getString(R.string.rec_lbl_stripe_meta) + " ";
            }

            return day + mFormatter.formatStartDateTime(startDate, mFormatter.getTimePattern());
        }

        return result;
    }


    /**
     * Returns the incoming result unchanged when the asset is purchased but free or has no due
     * date. A purchased asset with a due date gets the time until that due date, at full
     * precision, so days can appear. An unpurchased asset gets the rent price and period from
     * UIUtils.
     */
    private String getVodAssetTiming(CommonInfo item, String result) {
        Purchasable asset = (Purchasable) item;
        if (asset.isPurchased()) {
            if (!asset.isFree() && asset.getDueDate() > 0) {
                result = formatDuration((int) ((asset.getDueDate() - System.currentTimeMillis()) / 1000));
            }
        } else {
            result = formatRentPriceDuration(asset, true);
        }
        return result;
    }

    /**
     * Two timestamps count as the same day when their text under datePattern is equal, so what
     * counts as "today" depends on which fields that pattern contains.
     */
    private boolean isCurrentDay(long date) {
        return mFormatter.formatStartTime(date, mFormatter.datePattern).equals(mFormatter.formatStartTime(System.currentTimeMillis(), mFormatter.datePattern));
    }

    /**
     * Seconds until the programme ends, shown as hours and minutes, for example 3,725 seconds
     * gives 1 hour 2 minutes; for a programme that has already ended the value is negative and
     * formatDuration shows a negative minute count.
     */
    public String getTimeLeft(TvProgram program) {
        long now = System.currentTimeMillis();
        return formatDuration((int) ((program.getEndDateTime() - now) / 1000), DetailedInfoProvider.HOUR);
    }

    private String getTimeLeftWithLabel(TvProgram p) {
        return getTimeLeft(p) + ' ' + context.getString(R.string.meta_lbl_left);
    }

    /**
     * In RESTART_TV mode the remaining time is the programme duration minus playbackPosition, both
     * in seconds, and the clock is not read. Otherwise a past programme shows its date and time
     * range, a running one the minutes left, and a future one a full-precision countdown to its
     * start. getTimingValue passes -1 and LIVE, so only the clock-based branches apply there.
     */
    public String getTimingValueString(TvProgram item, int playbackPosition, PlayMode playMode, boolean useRelativeDay) {
        String result = "";

        if (playMode == PlayMode.RESTART_TV) {
            result = formatDuration(item.getDuration() - playbackPosition, DetailedInfoProvider.MINUTE) + ' ' + context.getString(R.string.meta_lbl_left);
        } else {
            long now = System.currentTimeMillis();
            String day = useRelativeDay ? getRelativeDay(context, item.getStartDateTime()) : null;

            if (item.getEndDateTime() < now) {
                result = !TextUtils.isEmpty(day)
                        ? day + ", " + mFormatter.formatStartTime(item.getStartDateTime(), mFormatter.getTimePattern()) + " - " + mFormatter.formatStartTime(item.getEndDateTime(), mFormatter.getTimePattern())
                        : mFormatter.formatStartTime(item.getStartDateTime(), mFormatter.getDateTimePattern()) + " - " + mFormatter.formatStartTime(item.getEndDateTime(), mFormatter.getTimePattern());
            } else if (item.getStartDateTime() < now) {
                // MINUTE precision means hours are not split off, so a programme with 2 hours 5
                // minutes left shows as 125 minutes.
                result = formatDuration((int) ((item.getEndDateTime() - now) / 1000), DetailedInfoProvider.MINUTE) + ' ' + context.getString(R.string.meta_lbl_left);
            } else {
                result = formatDuration((int) ((item.getStartDateTime() - now) / 1000));
            }
        }
        return result;
    }

    public String getProgramTimingValue(TimedUnit item) {
        return getProgramTimingValue(item, false);
    }

    public String getProgramTimingValue(TimedUnit item, boolean useRelativeDay) {
        return getProgramStartTime(item, useRelativeDay) + " - " + mFormatter.formatStartTime(item.getEndDateTime(), mFormatter.getTimePattern());
    }

    public String getProgramStartTime(TimedUnit item) {
        return getProgramStartTime(item, false);
    }

    public String getProgramStartTime(TimedUnit item, boolean useRelativeDay) {
        String day = useRelativeDay ? getRelativeDay(context, item.getStartDateTime()) : null;
        return !TextUtils.isEmpty(day)
                ? day + ", " + mFormatter.formatStartTime(item.getStartDateTime(), mFormatter.getTimePattern())
                : mFormatter.formatStartTime(item.getStartDateTime(), mFormatter.getDateTimePattern());
    }

    public String getProgramStartTime(long startTime) {
        String day = getRelativeDay(context, startTime);
        return !TextUtils.isEmpty(day)
                ? day + ", " + mFormatter.formatStartTime(startTime, mFormatter.getTimePattern())
                : mFormatter.formatStartTime(startTime, mFormatter.getDateTimePattern());
    }

    /**
     * Returns the localised today, yesterday or tomorrow word for a timestamp, and an empty string
     * outside that three-day window. Setting HOUR_OF_DAY to 24 makes the lenient GregorianCalendar
     * roll over to 00:00 of the next day, so midnightToday actually marks the end of today and the
     * other bounds are shifted to match. For example, at 10:00 on some day, a time of 23:00 the
     * evening before lies between the start of yesterday and the start of today, so it returns the
     * yesterday word.
     */
    public String getRelativeDay(Context context, long date) {
        long MS_PER_DAY = TimeUnit.DAYS.toMillis(1);

        String today = context.getResources().getString(R.string.generic_lbl_today);
        String yesterday = context.getResources().getString(R.string.generic_lbl_yesterday);
        String tomorrow = context.getResources().getString(R.string.generic_lbl_tomorrow);

        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 24);

        final long midnightToday = calendar.getTimeInMillis();
        final long midnightTomorrow = midnightToday + MS_PER_DAY;
        final long midnightYesterday = midnightToday - MS_PER_DAY;
        final long midnightBeforeYesterday = midnightYesterday - MS_PER_DAY;

        if (date < midnightBeforeYesterday) {
            return "";
        } else if (date < midnightYesterday) {
            return yesterday;
        } else if (date < midnightToday) {
            return today;
        } else if (date < midnightTomorrow) {
            return tomorrow;
        } else {
            return "";
        }
    }

    private TvRecording getRecording(CommonInfo item) {
        return item instanceof TvRecording
                ? (TvRecording) item
                : null;
    }

    /**
     * Only a SingleRecording gets a status; any other recording returns an empty string. A
     * finished single recording gets "recorded on" when no relative day word applies and the
     * shorter "recorded" label when one does, and one that has not finished gets the
     * recording-started message.
     */
    private String getRecordingStatus(CommonInfo item, boolean useRelativeDay) {
        String status = "";
        TvRecording recording = getRecording(item);
        if (recording instanceof SingleRecording) {
            long now = System.currentTimeMillis();
            SingleRecording s = (SingleRecording) item;
            String day = useRelativeDay ? getRelativeDay(context, s.getStartDateTime()) : null;

            status = s.getEndDateTime() < now
                    ? day == null || day.isEmpty()
                    ? context.getString(R.string.recorded_on)
                    : context.getString(R.string.rec_lbl_recorded_dip)
                    : context.getString(R.string.rec_msg_nt_rec_started_fullscreen);
        }
        return status;
    }

    /**
     * Restricted items get an empty string. A VodBundle appends a blank line and then one line per
     * content title, with restricted titles replaced by the restricted label, all using the
     * platform line separator.
     */
    public String getDescription(CommonInfo item) {
        if (item.isRestricted()) return "";

        String itemDescription = item.getDescription();
        String description = "";
        if (item instanceof VodBundle) {
            List<CommonInfo> vodAssets = ((VodBundle) item).getContents();
            if (vodAssets != null && !vodAssets.isEmpty()) {
                description += System.getProperty("line.separator");
                for (int i = 0; i < vodAssets.size(); i++) {
                    CommonInfo vodAsset = vodAssets.get(i);
                    String title = vodAsset.isRestricted() ? restricted : vodAsset.getTitle();
                    description += System.getProperty("line.separator") + title;
                }
            }
        }

        return itemDescription + description;
    }

    /**
     * Integer.MAX_VALUE is above DAY, so this overload splits days, hours and minutes.
     */
    public String formatDuration(int seconds) {
        return formatDuration(seconds, Integer.MAX_VALUE);
    }

    public String formatDuration(int duration, int precision) {
        return formatDuration(context, duration, precision);
    }

    public static String formatDuration(Context context, int duration, int precision) {
        return formatDuration(context, duration, precision, false);
    }

    /**
     * Like formatDuration, this reads duration as seconds, and appends the remaining seconds.
     */
    public static String formatDurationWithSeconds(Context context, int duration, int precision, boolean showZeroDuration) {
        return formatDuration(context, duration, precision, showZeroDuration) + " " + duration % 60 + "sec.";
    }

    /**
     * Formats a seconds count as at most two units: days and hours, or hours and minutes, or
     * minutes alone. Zero gives an empty string unless showZeroDuration is set. Values from 1 to
     * 59 are first raised to 60, so they show as 1 minute. Example: 3,725 seconds at HOUR
     * precision gives 1 hour and 125 seconds left over, which is 2 minutes, so the text is 1 hour
     * 2 minutes. At MINUTE precision the same value gives 62 minutes. 90,000 seconds at full
     * precision gives 1 day 1 hour, and the minutes are dropped. A negative input falls through to
     * the minutes branch, for example -120 gives -2 minutes.
     */
    public static String formatDuration(Context context, int duration, int precision, boolean showZeroDuration) {
        StringBuilder builder = new StringBuilder();

        if (duration == 0 && !showZeroDuration) {
            return "";
        }

        duration = roundProgressDuration(duration);

        int days = 0;
        int hours = 0;

        if (precision >= DetailedInfoProvider.DAY) {
            days = duration / DetailedInfoProvider.DAY_DURATION;
            duration -= days * DetailedInfoProvider.DAY_DURATION;
        }
        if (precision >= DetailedInfoProvider.HOUR) {
            hours = duration / DetailedInfoProvider.HR_DURATION;
            duration -= hours * DetailedInfoProvider.HR_DURATION;
        }
        int minutes = duration / DetailedInfoProvider.MIN_DURATION;

        // When days are shown, minutes are never added, and hours are added only when they are
        // non-zero.
        if (days > 0) {
            builder.append(days).append(context.getString(R.string.meta_lbl_day_short));
            if (hours > 0) {
                builder.append(" ").append(hours).append(context.getString(R.string.meta_lbl_hour_short));
            }
        } else if (hours > 0) {
            builder.append(hours).append(context.getString(R.string.meta_lbl_hour_short));
            if (minutes > 0) {
                builder.append(" ").append(minutes).append(context.getString(R.string.meta_lbl_min_short));
            }
        } else {
            builder.append(minutes).append(context.getString(R.string.meta_lbl_min_short));
        }

        return builder.toString();
    }


    public String formatRentPriceDuration(Purchasable vodAsset, boolean showPeriod) {
        return UIUtils.formatRentPriceDuration(vodAsset, showPeriod, context, sessionDataManager);
    }

    /**
     * Returns null when nothing should be shown: when the session has no playback, when the item
     * is a recording task, or when a TV asset has ended and has no catch-up. Otherwise a Playable
     * item that is denied on the rendering platform gets the blocked message, and a technically
     * unplayable item gets the unplayable message. Because isPlaybackPlatformDenied also answers
     * true while no rendering device is set, every Playable item gets the blocked message until
     * setCompanionDevice has been called.
     */
    public String getUnplayableMessage(CommonInfo item) {
        String result = null;
        if (!sessionDataManager.hasPlayback()) {
            return result;
        }

        if (item instanceof TvRecording) {
            TvRecording rec = getRecording(item);
            if (rec != null && rec.isTask()) return result;
        } else if (item instanceof TvAsset) {
            long now = System.currentTimeMillis();
            TvAsset asset = (TvAsset) item;
            if (asset.getEndDateTime() < now && !asset.isCatchupEnabled(now)) return result;
        }

        if (item instanceof Playable && isPlaybackPlatformDenied((Playable) item)) {
            result = context.getString(R.string.playback_msg_er_content_blocked);
        } else if (!item.isTechnicallyPlayable()) {
            result = context.getString(R.string.playback_msg_nt_content_unplayable);
        }

        return result;
    }

    /**
     * Takes the duration in seconds from the first matching type, checking VideoDetails, then
     * TvProgram, then the main source of an EpisodeItem. The result is rounded the same way as the
     * progress values, so a progress value never exceeds this maximum just because of rounding.
     */
    public int getMaxProgressValue(CommonInfo fullObject) {
        int duration = 0;
        if (fullObject instanceof VideoDetails) {
            duration = ((VideoDetails) fullObject).getDuration();
        } else if (fullObject instanceof TvProgram) {
            duration = ((TvProgram) fullObject).getDuration();
        } else if (fullObject instanceof EpisodeItem) {
            duration = ((EpisodeItem) fullObject).getMainSource()
                    .getDuration();
        }
        return roundProgressDuration(duration);
    }

    public void setCompanionDevice(ItvScreenDevice renderingDevice) {
        this.renderingDevice = renderingDevice;
    }

    /**
     * Uses the context argument rather than the stored one, so a dialog can be shown on the
     * caller's activity; the Cancel button only dismisses the dialog.
     */
    public void createBuyPromptDialog(DialogInterface.OnClickListener listener, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.vod_msg_cf_confirm_purchase)
                .setPositiveButton(R.string.generic_btn_ok, listener)
                .setNegativeButton(R.string.generic_btn_cancel, null)
                .setTitle("")
                .create().show();
    }

    /**
     * Refuses when there is no rendering device or the asset is denied on its platform. A set-top
     * box accepts any asset when the edge API level is 4 or more, and below that only
     * non-programme assets, without checking playback entitlement. Other devices need session
     * playback, then either a cast resource when checkCastPlaybackSource is set, a playback URL on
     * the default resource for a running programme, or the asset's own technical playability.
     */
    public boolean isCompanionDeviceCapableOfPlaying(Playable asset, boolean checkCastPlaybackSource) {
        if (renderingDevice == null || isPlaybackPlatformDenied(asset)) {
            return false;
        }

        if (renderingDevice.getType() == ItvScreenType.STB) {
            return ItvEdgeManager.getApiLevel() >= 4
                    || !(asset instanceof TvProgram);
        }

        if (!sessionDataManager.hasPlayback()) {
            return false;
        }

        if (checkCastPlaybackSource) {
            return PlayableImpl.getCastPlayableResource(asset) != null;
        }

        // A running live program needs a playback URL on its default resource
        if (asset instanceof TvProgram && ((TvProgram) asset).isCurrentlyRunning()) {
            PlayableResource resource = asset.getDefaultPlayableResource();
            return resource != null && resource.hasPlaybackUrl();
        }

        return asset.isTechnicallyPlayable();
    }

    /**
     * The denied platform is looked up from the rendering device's screen type; a missing device
     * or a null asset both count as denied.
     */
    public boolean isPlaybackPlatformDenied(Playable asset) {
        return renderingDevice == null ||
                asset == null ||
                asset.isPlaybackDenied(PlayableUnit.DeniedPlatform
                .getByScreenType(renderingDevice.getType()));
    }

    public Formatter getNewFormatter() {
        return new Formatter();
    }

    /**
     * Cuts the comma-joined genre text after maxGenres entries by finding the maxGenres-th comma.
     * Example: "Drama/Comedy/Action" becomes "Drama, Comedy, Action", and maxGenres 2 finds the
     * second comma, giving "Drama, Comedy". When there are fewer commas than that, the index is -1
     * and the whole string is kept. A maxGenres of 0 or less behaves like 1.
     */
    public String getGenres(Genre asset, int maxGenres) {
        String genre = getGenre(asset);
        int idx = ordinalIndexOf(genre, ",", maxGenres);
        return idx > 0 ? genre.substring(0, idx) : genre;
    }

    /**
     * Returns the position of the n-th occurrence of substr, or -1 when there are fewer than n.
     * The pre-decrement makes n of 1 or less return the first occurrence.
     */
    private static int ordinalIndexOf(String str, String substr, int n) {
        int pos = str.indexOf(substr);
        while (--n > 0 && pos != -1)
            pos = str.indexOf(substr, pos + 1);
        return pos;
    }

    public String getGenre(Genre asset) {
        // Each slash separator becomes a comma and a space; getGenres and getGenresList rely on
        // that ", " form.
        return asset.getGenre().replaceAll("/", ", ");
    }

    /**
     * Splitting on ", " also splits genre names that already contained a comma followed by a
     * space. The list from Arrays.asList cannot change size, and the empty case returns an
     * immutable list, so callers must not add to the result.
     */
    public List<String> getGenresList(Genre asset) {
        String genres = null;
        if (asset != null) {
            genres = getGenre(asset);
        }

        if (!TextUtils.isEmpty(genres)) {
            String [] genresArray = genres.split(", ");
            return Arrays.asList(genresArray);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Returns a subList view of the full list when it is longer than maxGenres, so the result
     * keeps the same fixed-size limits.
     */
    public List<String> getGenresList(Genre asset, int maxGenres) {
        List<String> genreList = getGenresList(asset);

        if (genreList.size() <= maxGenres) {
            return genreList;
        } else {
            return genreList.subList(0, maxGenres);
        }
    }

    /**
     * Parses an air date with or without dashes, which requires originalAirDate to be non-null. It
     * returns an empty string when parsing fails, the full localised date for a series TvProgram,
     * and only the four-digit year for anything else. The context parameter is not read.
     */
    public String getOriginalAirDate(String originalAirDate, Context context, CommonInfo item) {
        String result = "";
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = originalAirDate.contains("-") ? parseFormatDash : parseFormatNoDash;
        Date date = null;
        try {
            date = sdf.parse(originalAirDate);
        } catch (ParseException ignore) {
        }
        if (date == null) return result;

        if (item instanceof TvProgram && ((TvProgram)item).getScheduleType().isSeries()) {
            return defaultDateFormat.format(date);
        } else {
            calendar.setTime(date);
            return String.valueOf(calendar.get(Calendar.YEAR));
        }
    }

    public static SimpleDateFormat createSdf(String format) {
        return new SimpleDateFormat(format, Locale.getDefault());
    }

    public String getDuration(VideoDetails item) {
        return formatDuration(item.getDuration(), DetailedInfoProvider.HOUR);
    }

    /**
     * Takes the duration from the first matching type in the order VideoDetails, Playable,
     * TvProgram. It returns null rather than an empty string when there is no positive duration,
     * and formats at full precision, so days can appear.
     */
    public String getDuration(CommonInfo item) {

        int duration = -1;
        if (item instanceof VideoDetails) {
            duration = ((VideoDetails) item).getDuration();
        } else if (item instanceof Playable) {
            duration =  ((Playable) item).getDuration();
        } else if (item instanceof TvProgram) {
            duration = ((TvProgram) item).getDuration();
        }
        return duration > 0 ? formatDuration(duration) : null;
    }

    /**
     * Joins the label and the value with a space; includeAired is passed through as the
     * useRelativeDay flag of both.
     */
    public String getTiming(CommonInfo item, Long now, boolean includeAired) {
        return getTimingString(item, includeAired) + ' ' + getTimingValue(item, now, includeAired);
    }

    /**
     * Returns a new list with actors first and then hosts; a missing credits unit or missing list
     * adds nothing.
     */
    public List<ItvPersonObject> getCastList(VideoDetails item) {
        List<ItvPersonObject> cast = new ArrayList<>();

        if (item.getCreditsUnit() != null) {
            if (item.getCreditsUnit().getActorsList() != null) {
                cast.addAll(item.getCreditsUnit().getActorsList());
            }
            if (item.getCreditsUnit().getHostsList() != null) {
                cast.addAll(item.getCreditsUnit().getHostsList());
            }
        }

        return cast;
    }

    /**
     * When the list is longer than maxCounts, the result is a subList view of that new list.
     */
    public List<ItvPersonObject> getCastList(VideoDetails item, int maxCounts) {
        List<ItvPersonObject> actorsList = getCastList(item);
        if (actorsList.size() <= maxCounts) {
            return actorsList;
        } else {
            return actorsList.subList(0, maxCounts);
        }
    }

    public List<ItvPersonObject> getDirectorsList(VideoDetails item) {
        List<ItvPersonObject> directors = new ArrayList<>();

        if (item.getCreditsUnit() != null) {
            if (item.getCreditsUnit().getDirectorsList() != null) {
                directors.addAll(item.getCreditsUnit().getDirectorsList());
            }
        }

        return directors;
    }

    public List<ItvPersonObject> getDirectorsList(VideoDetails item, int maxCounts) {
        List<ItvPersonObject> directorsList = getDirectorsList(item);
        if (directorsList.size() <= maxCounts) {
            return directorsList;
        } else {
            return directorsList.subList(0, maxCounts);
        }
    }

    public boolean isHd(CommonInfo item) {
        boolean result = false;

        if (item instanceof VideoDetails) {
            result = ((VideoDetails) item).isHD();
        } else if (item instanceof TvProgram) {
            result = ((TvProgram) item).isHD();
        }

        return result;
    }

    /**
     * Applies restriction masking to the series-or-own title, then adds the year from
     * PlaybackUtils when one exists.
     */
    public String getSuperheroTitle(CommonInfo item) {
        String title = getTitle(item.isRestricted(), getTitleVod(item));
        String year = PlaybackUtils.getYear(item);
        return !TextUtils.isEmpty(year) ? PlaybackUtils.addYearToTitle(title, year) : title;
    }

    /**
     * Like getSuperheroTitle, but a series TvProgram drops the year unless it is an
     * ItvTvAssetObject. A non-series programme with no year takes the year from its original air
     * date instead, which requires that air-date string to be non-null.
     */
    public String getMainTitle(CommonInfo item) {
        String title = getTitle(item.isRestricted(), getTitleVod(item));
        String year = PlaybackUtils.getYear(item);

        if (item instanceof TvProgram) {
            boolean isSeries = ((TvProgram) item).getScheduleType().isSeries();

            if (isSeries && !(item instanceof ItvTvAssetObject)) {
                year = "";
            }
            if (!isSeries && TextUtils.isEmpty(year)) {
                year = getOriginalAirDate(((TvProgram) item).getOriginalAirDate(), context, item);
            }
        }

        return !TextUtils.isEmpty(year) ? PlaybackUtils.addYearToTitle(title, year) : title;
    }

    /**
     * Adds the episode number in parentheses after the title, or masks the title as restricted; an
     * episodeNumber made only of spaces counts as absent, and a null one throws when trimmed.
     */
    public String getMainTitle(String episodeNumber, String title, boolean isRestricted) {
        return TextUtils.isEmpty(episodeNumber.trim())
                ? getTitle(isRestricted, title)
                : getTitle(isRestricted, title) + " (" + episodeNumber + ")";
    }

    private String getTitle(boolean restricted, String title) {
        return restricted ? this.restricted : title;
    }

    public String getSecondaryTitleM10(VideoDetails item) {
        if (item instanceof Episodic) {
            return ((Episodic) item).getEpisodeTitle();
        }
        return "";
    }

    @Deprecated
    public static String getSeasonEpisodeFullTitleStatic(Context context, CommonInfo item) {
        SessionDataManager sessionDataManager = ItvSession.getInstance().getSessionData();
        if (sessionDataManager != null) {
            return sessionDataManager.getInfoProvider()
                    .getSeasonEpisodeFullTitle(context, item);
        } else {
            return "";
        }
    }

    public String getSeasonEpisodeFullTitle(Context context, CommonInfo item) {
        return getSeasonEpisodeFullTitle(context, item, item.isRestricted());
    }

    /**
     * A VOD asset without a series URI gets an empty string. For a series TvProgram, the original
     * air date is appended as the date part. The episode title is replaced by the restricted label
     * only when there is an episode title to hide. Items that are not Episodic get an empty
     * string.
     */
    public String getSeasonEpisodeFullTitle(Context context, CommonInfo item, boolean isRestricted) {
        if (item instanceof ItvVodAssetObject && TextUtils.isEmpty(((ItvVodAssetObject) item).getSeriesUri())) {
            return "";
        }
        if (item instanceof Episodic) {
            String dateTitle = "";
            if (item instanceof TvProgram) {
                if (((TvProgram) item).getScheduleType().isSeries()) {
                    dateTitle = getOriginalAirDate(((TvProgram) item).getOriginalAirDate(), context.getApplicationContext(), item);
                }
            }
            Episodic episodic = (Episodic) item;
            String title = isRestricted && !TextUtils.isEmpty(episodic.getEpisodeTitle())
                    ? context.getString(R.string.parental_lbl_restricted_content)
                    : episodic.getEpisodeTitle();
            return getSeasonEpisodeFullTitle(context, title, episodic.getSeasonNumber(),
                    episodic.getEpisodeNumber(), dateTitle);
        } else {
            return "";
        }
    }

    /**
     * Joins the season/episode code, the title and the date, putting the separator before each
     * part that has something in front of it. Example: season 2, episode 5, title "Pilot" and no
     * date give the season label and 02, the episode label and 05, then the separator and Pilot. A
     * date with no title still gets a separator when a season/episode code comes before it.
     * dateTitle must not be null.
     */
    public static String getSeasonEpisodeFullTitle(Context context, String title, int seasonNumber, int episodeNumber, String dateTitle) {
        String seasonEpisodeString = getSeasonEpisodeString(context, seasonNumber, episodeNumber);

        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(seasonEpisodeString)) {
            stringBuilder.append(seasonEpisodeString);
        }
        if (!TextUtils.isEmpty(seasonEpisodeString) && !TextUtils.isEmpty(title)) {
            stringBuilder.append(" ");
            stringBuilder.append(context.getString(R.string.episode_number_title_separator));
            stringBuilder.append(" ");
        }
        if (!TextUtils.isEmpty(title)) {
            stringBuilder.append(title);
        }
        if (!TextUtils.isEmpty(title) && !dateTitle.isEmpty()) {
            stringBuilder.append(" ");
            stringBuilder.append(context.getString(R.string.episode_number_title_separator));
            stringBuilder.append(" ");
        } else if(!TextUtils.isEmpty(seasonEpisodeString) && !dateTitle.isEmpty() && TextUtils.isEmpty(title)) {
            stringBuilder.append(" ");
            stringBuilder.append(context.getString(R.string.episode_number_title_separator));
            stringBuilder.append(" ");
        }
        if (!dateTitle.isEmpty()) {
            stringBuilder.append(dateTitle);
        }

        return stringBuilder.toString();
    }

    /**
     * Restricted items get null rather than an empty string. A season item's text comes from its
     * own getNumberAsString.
     */
    public static String getSeasonEpisodeString(Context context, CommonInfo item) {
        if (item.isRestricted()) return null;

        String result = null;
        if (item instanceof Episodic) {
            Episodic e = (Episodic) item;
            result = getSeasonEpisodeString(context, e.getSeasonNumber(), e.getEpisodeNumber());
        } else if (item instanceof ItvTvSeasonItemObject) {
            result = ((ItvTvSeasonItemObject) item).getNumberAsString(context.getString(R.string.generic_lbl_season_long),1, true);
        }
        return result;
    }

    /**
     * Numbers are padded to two digits, and a season or episode of zero or less is left out. For
     * example, season 3 with episode 12 gives the season label and 03, a space, then the episode
     * label and 12, while season 3 with episode -1 gives only the season part. When both are left
     * out, the result is an empty string.
     */
    public static String getSeasonEpisodeString(Context context, int season, int episode) {
        StringBuilder builder = new StringBuilder();
        String s = "";
        String e = "";

        if (season > 0) {
            s = String.format(Locale.getDefault(), "%s%02d",
                    context.getString(R.string.generic_lbl_season_short),
                    season);
        }
        if (episode > 0) {
            e = String.format(Locale.getDefault(), "%s%02d",
                    context.getString(R.string.generic_lbl_episode_short),
                    episode);
        }

        builder.append(s);
        if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(e)) {
            builder.append(" ");
        }
        builder.append(e);
        return builder.toString();
    }

    private String getNumber(int n) {
        return String.format(Locale.ROOT, "%02d", n);
    }

    /**
     * Returns a progress position in seconds. A watched Playable at position 0 shows as complete.
     * A VOD asset shows its stored position. A recording, or a programme running at now, shows the
     * seconds elapsed since its start. An EpisodeItem shows the seconds elapsed while now lies
     * inside its start plus duration window, and its bookmark otherwise. The result goes through
     * roundProgressDuration, so, for example, 20 seconds elapsed shows as 60.
     */
    public int getCurrentProgressValueM10(CommonInfo item, Long now) {
        int result = 0;

        if (item instanceof Playable
                && ((Playable) item).isWatched()
                && ((Playable) item).getPosition() == 0) {
            result = getMaxProgressValue(item);
        } else if (item instanceof VodAsset && item instanceof Playable) {
            result = ((Playable) item).getPosition();
        } else if (item instanceof TvRecording && item instanceof Playable) {
            TvRecording recording = (TvRecording) item;
            // Both tests are strict, so a recording exactly at its start or end uses the stored
            // position; now is unboxed here and must not be null.
            if (now > recording.getStartDateTime() && now < recording.getEndDateTime()) {
                result = (int)((now - recording.getStartDateTime()) / 1000);
            } else {
                result = ((Playable) item).getPosition();
            }
        } else if (item instanceof TvProgram) {
            TvProgram p = ((TvProgram)item);
            if (p.isCurrentlyRunning()) {
                result = (int)((now - p.getStartDateTime()) / 1000);
            } else if (item instanceof Playable) {
                result = ((Playable) item).getPosition();
            }
        } else if (item instanceof EpisodeItem) {
            EpisodeItem episodeItem = (EpisodeItem) item;
            long startDateTime = episodeItem.getMainSource()
                    .getStartDateTime();
            // The main source's duration is in seconds, hence the scaling to milliseconds before
            // it is added to the start time.
            long endDateTime = startDateTime + episodeItem.getMainSource()
                    .getDuration() * 1000L;
            int position = episodeItem.getMainSource()
                    .getBookmarkPosition();
            if (startDateTime < now && now < endDateTime) {
                result = (int) ((now - startDateTime) / 1000);
            } else if (position != 0) {
                result = position;
            }
        }

        return roundProgressDuration(result);
    }


    /**
     * The leading space and separator let the caller append the result directly after a title;
     * getDuration(VideoDetails) gives an empty string for zero.
     */
    public String getDurationForTitle(VideoDetails item) {
        return ' ' + context.getString(R.string.episode_number_title_separator) + ' ' + getDuration(item);
    }

    public String getTvEpisodeChannelTimeString(TvChannel channel, TvProgram program) {
        return getTvEpisodeChannelTimeString(channel, program, false);
    }

    /**
     * Builds the call sign and separator (when there is a channel), then the timing. A recording
     * uses getTiming. A past programme gets the aired label with a day word or date, a future one
     * the starts label with a day word or date, and a running one no prefix. All programmes then
     * get the start–end times, and a running one also gets the time left.
     */
    public String getTvEpisodeChannelTimeString(TvChannel channel, TvProgram program, boolean useRelativeDay) {
        long startTime = program.getStartDateTime();
        long endTime = program.getEndDateTime();

        StringBuilder builder = new StringBuilder();
        if (channel != null) {
            builder.append(channel.getCallSign())
                    .append(" ")
                    .append(context.getString(R.string.episode_number_title_separator))
                    .append(" ");
        }

        long now = System.currentTimeMillis();
        String day;
        if (program instanceof TvRecording) {
            builder.append(getTiming(program, now, useRelativeDay));
        } else {
            if (endTime < now) {
                day = useRelativeDay ? getRelativeDay(context, startTime) : null;
                // The shorter "aired" label is paired with a relative day word and "aired on" with
                // a calendar date, so the chosen label matches the next part.
                builder.append(!TextUtils.isEmpty(day)
                        ? context.getString(R.string.meta_lbl_aired)
                        : context.getString(R.string.meta_lbl_aired_on))
                        .append(" ");
                builder.append(day == null || day.isEmpty()
                        ? mFormatter.formatStartTime(startTime, mFormatter.datePattern)
                        : day)
                        .append(" ")
                        .append(context.getString(R.string.episode_number_title_separator))
                        .append(" ");
            } else if (startTime < now) {
                builder.append("");
            } else {
                day = useRelativeDay ? getRelativeDay(context, startTime) : null;
                builder.append(!TextUtils.isEmpty(day)
                        ? context.getString(R.string.meta_lbl_starts)
                        : context.getString(R.string.meta_lbl_starts_on))
                        .append(" ");
                builder.append(day == null || day.isEmpty()
                        ? mFormatter.formatStartTime(startTime, mFormatter.datePattern)
                        : day)
                        .append(" ")
                        .append(context.getString(R.string.episode_number_title_separator))
                        .append(" ");
            }

            builder.append(mFormatter.formatStartTime(startTime, mFormatter.getTimePattern()))
                    .append(" - ")
                    .append(mFormatter.formatStartTime(endTime, mFormatter.getTimePattern()));

            // Only a programme running now gets the time-left suffix, shown at HOUR precision.
            if (startTime < now && now < endTime) {
                builder.append(" ")
                        .append(context.getString(R.string.episode_number_title_separator))
                        .append(" ")
                        .append(formatDuration((int) (endTime - now) / 1000, DetailedInfoProvider.HOUR))
                        .append(" ")
                        .append(context.getString(R.string.meta_lbl_left));
            }
        }
        return builder.toString();
    }

    public String getFormattedTimingValue(TvProgram program) {
        return getFormattedTimingValue(program, false);
    }

    /**
     * A running programme shows its time left with the "left" label; any other shows its start and
     * end times.
     */
    public String getFormattedTimingValue(TvProgram program, boolean useRelativeDay) {
        return program.isCurrentlyRunning()
                ? getTimeLeftWithLabel(program)
                : getProgramTimingValue(program, useRelativeDay);

    }

    /**
     * Any seasonIndex other than -1 means the item is listed within a season, so it shows the
     * episode title, optionally prefixed by a positive episode number such as "3. Title".
     * Otherwise a programme shows its start time, and an EpisodeItem shows its start time when it
     * has one and its title when not. Other items get null.
     */
    public String getLiveTvEpisodeTitle(CommonInfo item, int seasonIndex, boolean withEpisodeNumber) {
        if (seasonIndex != -1) {
            int episodeNumber = getEpisodeNumber(item);
            if (withEpisodeNumber) {
                return episodeNumber > 0
                        ? String.format(Locale.ROOT, "%d. %s", episodeNumber, getEpisodeTitle(item))
                        : getEpisodeTitle(item);
            }
            return getEpisodeTitle(item);
        }

        if (item instanceof TvProgram) {
            return getProgramStartTime(((TvProgram) item).getStartDateTime());
        }
        if (item instanceof EpisodeItem) {
            long startTime = ((EpisodeItem) item).getMainSource().getStartDateTime();
            return startTime > 0
                    ? getProgramStartTime(startTime)
                    : getEpisodeTitle(item);
        }
        return null;
    }

    public int getEpisodeNumber(CommonInfo item) {
        if (item instanceof Episodic) {
            return ((Episodic) item).getEpisodeNumber();
        }
        if (item instanceof EpisodeItem) {
            return ((EpisodeItem) item).getNumber();
        }
        return 0;
    }

    /**
     * Restricted items get the restricted label, and an Episodic item without an episode title
     * falls back to its main title; items of other types get null.
     */
    private String getEpisodeTitle(CommonInfo item) {
        if (item.isRestricted()) {
            return context.getString(R.string.parental_lbl_restricted_content);
        }
        if (item instanceof Episodic) {
            Episodic episodic = (Episodic) item;
            return TextUtils.isEmpty(episodic.getEpisodeTitle())
                    ? item.getTitle()
                    : episodic.getEpisodeTitle();
        }
        if (item instanceof EpisodeItem) {
            return item.getTitle();
        }
        return null;
    }

    /**
     * Casts to Genre without checking, so the item must implement Genre. It joins the first genre
     * and the duration, and for an episodic item in a VOD series it adds the season/episode code,
     * then the episode title after a plain space instead of the separator.
     */
    public String getSuperheroWidescreenSubtitle(CommonInfo item) {
        StringBuilder builder = new StringBuilder();
        addItemToSubtitle(builder, getGenres((Genre) item, 1));
        addItemToSubtitle(builder, getDuration(item));

        if (item instanceof Episodic) {
            if (item instanceof VodAsset && TextUtils.isEmpty(((VodAsset) item).getSeriesUri())) {
                return builder.toString();
            }
            Episodic episodic = (Episodic) item;
            addItemToSubtitle(builder, episodic.getSeasonEpisodeString(context));
            addItemToSubtitleWithoutSeparator(builder, episodic.getEpisodeTitle());
        }
        return builder.toString();
    }

    /**
     * The instanceof checks run from the most specific classes down, and each class builds its own
     * parts: a VOD series shows genre, a TV season shows genre and season, and a VOD asset shows
     * its episode line (or genre) when it belongs to a season and its duration otherwise. A
     * programme shows call sign and start timing, leading with the episode line for series and
     * ending with the duration for others. Parts that are empty are skipped by addItemToSubtitle.
     */
    public String getSuperheroSubtitle(CommonInfo item) {
        StringBuilder builder = new StringBuilder();
        String callSign = "";
        String genres = item instanceof Genre ? getGenres((Genre) item, 1) : "";

        if (item instanceof ItvVodSeriesObject) {
            addItemToSubtitle(builder, genres);
        } else if (item instanceof ItvTvSeasonItemObject) {
            addItemToSubtitle(builder, genres);
            addItemToSubtitle(builder, getSeasonEpisodeString(context, ((ItvTvSeasonItemObject) item).getNumber(), -1));
        } else if (item instanceof ItvVodAssetObject) {
            if (!TextUtils.isEmpty(((ItvVodAssetObject) item).getSeasonUri())) {
                setEpisodeOrGenres(builder, item, genres);
            } else {
                addItemToSubtitle(builder, getDuration(item));
            }
        } else if (item instanceof ItvProgramObject) {
            TvProgram program = (TvProgram) item;
            TvChannel channel = program.getChannel();
            if (channel != null) {
                callSign = channel.getCallSign();
            }
            String timing = getSuperheroStripeProgramTiming(program);

            if (((ItvProgramObject) item).getScheduleType().isSeries()) {
                setEpisodeOrGenres(builder, item, genres);
                addItemToSubtitle(builder, callSign);
                addItemToSubtitle(builder, timing);
            } else {
                addItemToSubtitle(builder, callSign);
                addItemToSubtitle(builder, timing);
                addItemToSubtitle(builder, getDuration(item));
            }
        }
        return builder.toString();
    }

    /**
     * Uses the season/episode title when the item has one and the genre otherwise, so the subtitle
     * always starts with something descriptive when either exists.
     */
    private void setEpisodeOrGenres(StringBuilder builder, CommonInfo item, String genres) {
        String seasonEpisodeFullTitle = getSeasonEpisodeFullTitle(context, item);
        if (!TextUtils.isEmpty(seasonEpisodeFullTitle)) {
            addItemToSubtitle(builder, seasonEpisodeFullTitle);
        } else {
            addItemToSubtitle(builder, genres);
        }
    }

    /**
     * Adds a leading space even when the builder is empty, so this is meant for text that follows
     * an earlier part.
     */
    public void addItemToSubtitleWithoutSeparator(StringBuilder builder, String text) {
        if (!TextUtils.isEmpty(text)) {
            builder.append(" ");
            builder.append(text);
        }
    }

    /**
     * The separator goes only between parts, never in front of the first, and empty or null text
     * is skipped, so callers can pass optional values without checking them.
     */
    public void addItemToSubtitle(StringBuilder builder, String text) {
        if (!TextUtils.isEmpty(text)) {
            if (builder.length() > 0) {
                String separator = context.getString(R.string.episode_number_title_separator);
                builder.append(" ");
                builder.append(separator);
                builder.append(" ");
            }
            builder.append(text);
        }
    }

    /**
     * Restricted items get an empty string. A season recording shows its season label; VOD assets
     * skip the season/episode lookup; other items show the full or short season/episode text. When
     * that text is empty and the item has genres, the first genre is shown instead.
     */
    public String getSubtitle(CommonInfo item, boolean fullTitle) {
        if (item.isRestricted()) return "";

        String result = "";
        if (item instanceof SeasonRecording) {
            result = getSeasonString(((SeasonRecording) item).getSeasonNumber());
        } else if (!(item instanceof VodAsset)) {
            result = fullTitle
                    ? getSeasonEpisodeFullTitle(context, item)
                    : getSeasonEpisodeString(context, item);
        }

        return TextUtils.isEmpty(result) && item instanceof Genre
                ? getGenres((Genre) item, 1)
                : result;
    }

    public String getMetadataText(CommonInfo item) {
        if (item.isRestricted()) return "";
        return item.getDescription();
    }

    /**
     * Casts to TvProgram, so the item must be one. It returns the seconds elapsed since the start,
     * rounded up to at least a minute when positive.
     */
    public int getOngoingRecordingProgress(VideoDetails item) {
        return roundProgressDuration((int) ((System.currentTimeMillis() - ((TvProgram) item).getStartDateTime()) / 1000));
    }

    /**
     * A season number of zero or less gives the bare season label; otherwise the number is
     * inserted into the named-season string.
     */
    private String getSeasonString(int seasonNumber) {
        if (seasonNumber <= 0) {
            return context.getString(R.string.generic_lbl_season_long);
        }
        return context.getString(R.string.generic_lbl_season_long_name, String.valueOf(seasonNumber));
    }

    public String getSeasonString(CommonInfo item) {
        return getSeasonString(item instanceof Episodic ? ((Episodic) item).getSeasonNumber() : 0);
    }

    public String getSeasonStringLowerCase(CommonInfo item) {
        int seasonNumber = 0;
        if (item instanceof Episodic) {
            seasonNumber = ((Episodic) item).getSeasonNumber();
        }

        if (seasonNumber <= 0) {
            return context.getString(R.string.generic_lbl_season_long);
        }
        return context.getString(R.string.generic_lbl_season_long_name, String.valueOf(seasonNumber));
    }

    /**
     * Inner, not static, so getTimePattern can read the provider's context for the device's
     * 24-hour setting. Every formatting call goes through one SimpleDateFormat and one Date that
     * are reused and changed on each call.
     */
    public class Formatter {

        private final SimpleDateFormat mDateFormatter;

        private final String dateYearPattern;
        public final String datePattern;
        public final String dateWithMonthMediumNamePattern;

        public final String dayOfWeekDatePattern;
        private final Date mDateInstance;

        private Formatter() {
            // The shared formatter starts from the UIUtils other-year format, but each
            // formatStartTime call replaces its pattern, so only the formatter's other settings
            // carry over.
            mDateFormatter = UIUtils.createOtherYearDateFormat();
            dateYearPattern = UIUtils.getOtherYearDatePattern();
            datePattern = UIUtils.getCurrentYearDatePattern();
            // Weekday, then the locale's medium date pattern passed through UIUtils.removeYear.
            dateWithMonthMediumNamePattern = "E, " + UIUtils.removeYear(((SimpleDateFormat)DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())).toPattern());
            dayOfWeekDatePattern = "E " + datePattern;
            ItvLog.d(TAG, getDateTimePattern());
            mDateInstance = new Date();
        }

        public String formatStartDateTime(long startDateTime, String pattern) {
            return formatStartTime(startDateTime, pattern);
        }

        /**
         * Applies the pattern before formatting, so the pattern left by an earlier call never
         * leaks into the next one.
         */
        public String formatStartTime(long starTime, String pattern) {
            mDateFormatter.applyPattern(pattern);
            mDateInstance.setTime(starTime);
            return mDateFormatter.format(mDateInstance);
        }

        /**
         * Uses HH:mm when the device is set to a 24-hour clock, and the default locale's short
         * time pattern otherwise.
         */
        private String getTimePattern() {
            String timePattern = "HH:mm";
            if (!android.text.format.DateFormat.is24HourFormat(context)) {
                timePattern = ((SimpleDateFormat)DateFormat.getTimeInstance(DateFormat.SHORT)).toPattern();
            }

            return timePattern;
        }

        private String getDateTimePattern() {
            return datePattern + ", " + getTimePattern();
        }

        public String getDateYearTimePattern() {
            return dateYearPattern + ", " + getTimePattern();
        }

        public String getDayOfWeekDateTimePattern() {
            return "EEE " + getDateTimePattern();
        }
    }

    /**
     * Raises any positive value below 60 seconds to 60, so short progress still shows as one
     * minute; zero and negative values pass through unchanged.
     */
    public static int roundProgressDuration(int result) {
        if (result < 60 && result > 0) result = 60;
        return result;
    }
}
