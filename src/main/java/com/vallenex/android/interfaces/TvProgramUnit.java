/*
 * Declares the data of one scheduled TV program, which TvProgram forwards to, as a Parcelable
 * unit. It covers the channel, the HD and CC flags, catch-up, restart, network-pause and nDVR
 * capabilities, expiry, the recording schedule and series links. Each string constant is a key
 * prefixed with "TvProgramUnit.", which keeps it distinct from same-named keys such as
 * TvRecordingUnit.START_DATE_TIME. The nested ScheduleType turns short type codes into an enum and
 * tells whether a type belongs to a series.
 */
package com.vallenex.android.interfaces;

import android.os.Parcelable;

import com.vallenex.android.constants.Task;

public interface TvProgramUnit extends
        TimedUnit,
        Parcelable {

    String SCHEDULE_TYPE = "TvProgramUnit.schedule_type";
    String CHANNEL_ID = "TvProgramUnit.channel_id";
    String PROGRAM_ID = "TvProgramUnit.program_id";
    String START_DATE_TIME = "TvProgramUnit.start_date_time";
    String END_DATE_TIME = "TvProgramUnit.end_date_time";
    String TASK_START_DATE_TIME = "TvProgramUnit.task_start_date_time";
    String HD = "TvProgramUnit.hd";
    String CC = "TvProgramUnit.cc";
    String CATCHUP_ENABLED = "TvProgramUnit.catchup_enabled";
    String CATCHUP_TRICKPLAY = "TvProgramUnit.catchup_tv_trickplay";
    String RESTART_ENABLED = "TvProgramUnit.restart_enabled";
    String RESTART_TRICKPLAY = "TvProgramUnit.restart_tv_trickplay";
    String NETWORK_PAUSE_LTV_ENABLED = "TvProgramUnit.network_pause_ltv_enabled";
    String NETWORK_PAUSE_LTV_TRICKPLAY = "TvProgramUnit.network_pause_ltv_trickplay";
    String NDVR_ENABLED = "TvProgramUnit.ndvr_enabled";
    String EXPIRES_DATE_TIME = "TvProgramUnit.expires_date_time";
    String YEAR = "TvProgramUnit.year";
    String ORIGINAL_AIR_DATE = "TvProgramUnit.original_air_date";
    String EPISODIC = "TvProgramUnit.episodic";
    String REPEAT = "TvProgramUnit.repeat";
    String SEASON_URI = "TvProgramUnit.season_uri";
    String SERIES_URI = "TvProgramUnit.series_uri";
    String DURATION = "TvProgramUnit.duration";

    boolean isCurrentlyRunning();

    String getChannelId();

    TvChannel getChannel();

    void setChannel(TvChannel channel);

    boolean isHD();

    boolean isCC();

    void scheduleForRecording(Task task);

    /**
     * Despite the is prefix, returns a Task, the same type that scheduleForRecording takes.
     */
    Task isScheduled();

    boolean isRestartEnabled();

    boolean isRestartTrickplayEnabled();

    boolean isCatchupTrickplayEnabled();

    /**
     * The caller passes the current time, so the answer can be checked against any clock, for
     * example a fixed time in a test.
     */
    boolean isCatchupEnabled(long currentTime);

    boolean isNetworkPauseLtvEnabled();

    boolean isNetworkPauseLtvTrickplayEnabled();

    boolean isNdvrEnabled();

    long getExpiresDateTime();

    String getExpiresDateTimeString();

    /**
     * Like isCatchupEnabled, compares against a caller-supplied current time instead of reading
     * the clock itself.
     */
    boolean isExpired(long currentTime);

    String getYear();

    String getOriginalAirDate();

    boolean isEpisodic();

    ScheduleType getScheduleType();

    boolean isRepeat();

    String getProgramId();

    String getSeasonUri();

    String getSeriesUri();

    /**
     * Each constant carries the short code it is parsed from, and OTHER carries an empty code.
     */
    enum ScheduleType {
        MOVIE("MO"),
        EPISODE("SE"),
        SPECIAL("SS"),
        MASTER("SM"),
        ONE_TIME("OT"),
        OTHER("");



        /**
         * Compares codes case-insensitively in declaration order and falls back to OTHER, so it
         * never returns null. For example, "se" gives EPISODE and "XX" gives OTHER. A null key
         * also gives OTHER, because equalsIgnoreCase returns false for null.
         */
        public static ScheduleType from(String key) {
            for (ScheduleType type : ScheduleType.values()) {
                if (type.key.equalsIgnoreCase(key)) {
                    return type;
                }
            }
            return OTHER;
        }

        private final String key;

        ScheduleType(String key) {
            this.key = key;
        }

        /**
         * Only EPISODE, SPECIAL and MASTER count as series types; MOVIE, ONE_TIME and OTHER do
         * not, and the default branch also answers false.
         */
        public boolean isSeries() {
            switch (this) {
                case EPISODE:
                case SPECIAL:
                case MASTER:
                    return true;
                case MOVIE:
                case ONE_TIME:
                case OTHER:
                    return false;
                default:
                    return false;
            }
        }
    }

}
