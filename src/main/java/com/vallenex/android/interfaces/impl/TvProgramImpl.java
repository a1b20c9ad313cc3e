/*
 * Holds one TV program's schedule and playback options, built empty, copied from another
 * TvProgramUnit, read from a JSON response through a ResponseDataMapper, or restored from an
 * Android Parcel. The JSON constructor looks up each value by a "TvProgramUnit.*" key with a
 * default. It derives the end time and expiry from the start time when needed, combines the
 * restart and network-pause flags with the current session's capabilities, and resolves the
 * channel from the EPG by id. Catch-up is instead checked against the session and the expiry on
 * every call. Parcel reading and writing must keep one shared field order.
 */
package com.vallenex.android.interfaces.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.backoffice.tv.ItvChannelObject;
import com.vallenex.android.constants.Task;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgramUnit;
import com.vallenex.android.utils.UIUtils;

import java.util.Date;

import org.json.JSONObject;

public class TvProgramImpl implements TvProgramUnit {
	/**
	 * Epoch milliseconds; isCurrentlyRunning compares it with System.currentTimeMillis().
	 */
	private final long mStartDateTime;
	/**
	 * Length in seconds; the JSON constructor multiplies it by 1000 to derive a missing end time.
	 */
	private final int mDuration;
	/**
	 * Not final because the JSON constructor may derive it after first reading it.
	 */
	private long mEndDateTime;

	private final String mChannelId;
	/**
	 * Replaceable through setChannel; null when no EPG was loaded at construction.
	 */
	private TvChannel mChannel;

	private final boolean mHD;
	private final boolean mCC;

	private final String mYear;
	private final String mOriginalAirDate;
	
	/**
	 * Recording state, set by scheduleForRecording and returned by isScheduled; the empty and JSON
	 * constructors start it as UNSCHEDULED.
	 */
	private Task mTask;

	/**
	 * Absolute epoch milliseconds after which isExpired reports true; the JSON constructor leaves
	 * it at 0 when the data has no expiry.
	 */
	private long mExpiresDateTime;

	private final boolean mRestartEnabled;
	/**
	 * Raw catch-up flag from the data; isCatchupEnabled adds the expiry and session checks on each
	 * call.
	 */
	private final boolean mCatchupEnabled;
	private final boolean mCatchupTrickplay;
	private final boolean mRestartTrickplay;
	private final boolean mNetworkPauseLtvEnabled;
	private final boolean mNetworkPauseLtvTrickplay;
	private final boolean mNdvrEnabled;
	private final ScheduleType mScheduleType;
	private final String mProgramId;
	
	private final boolean mRepeat;
	private boolean mEpisodic;
	private String mSeasonUri;
	private String mSeriesUri;


	/**
	 * Builds a placeholder with zero times, empty strings and no channel, with every feature flag
	 * off but trickplay and repeat on.
	 */
	public TvProgramImpl() {
		mStartDateTime = 0L;
		mDuration = 0;
		mEndDateTime = 0L;

		mChannelId = "";
		mChannel = null;

		mHD = false;
		mCC = false;

		mYear = "";
		mOriginalAirDate = "";

		mTask = Task.UNSCHEDULED;

		mExpiresDateTime = 0L;

		mRestartEnabled = false;
		mCatchupEnabled = false;
		mCatchupTrickplay = true;
		mRestartTrickplay = true;
		mNetworkPauseLtvEnabled = false;
		mNetworkPauseLtvTrickplay = true;
		mNdvrEnabled = false;
		mScheduleType = ScheduleType.OTHER;
		mProgramId = "";
		mRepeat = true;
		mEpisodic = false;
		mSeasonUri = "";
		mSeriesUri = "";
	}

	/**
	 * Copies each value through the interface getters, so the channel object is shared rather than
	 * cloned. Catch-up is read with a reference time of -1, which is past an expiry only when that
	 * expiry is below -1, so the stored flag keeps the source's raw flag and session check rather
	 * than its expiry.
	 */
	public TvProgramImpl(final TvProgramUnit other) {
		mStartDateTime = other.getStartDateTime();
		mDuration = other.getDuration();
		mEndDateTime = other.getEndDateTime();

		mChannelId = other.getChannelId();
		mChannel = other.getChannel();

		mHD = other.isHD();
		mCC = other.isCC();

		mYear = other.getYear();
		mOriginalAirDate = other.getOriginalAirDate();

		mTask = other.isScheduled();

		mExpiresDateTime = other.getExpiresDateTime();
		mRestartEnabled = other.isRestartEnabled();
		mRestartTrickplay = other.isRestartTrickplayEnabled();
		mCatchupTrickplay = other.isCatchupTrickplayEnabled();
		mNetworkPauseLtvEnabled = other.isNetworkPauseLtvEnabled();
		mNetworkPauseLtvTrickplay = other.isNetworkPauseLtvTrickplayEnabled();
		mNdvrEnabled = other.isNdvrEnabled();
		mCatchupEnabled = other.isCatchupEnabled(-1);
		mScheduleType = other.getScheduleType();
		mProgramId = other.getProgramId();
		mRepeat = other.isRepeat();
		mEpisodic = other.isEpisodic();
		mSeasonUri = other.getSeasonUri();
		mSeriesUri = other.getSeriesUri();
	}

	/**
	 * Restart and network pause are stored as enabled only when session data exists, the session
	 * grants that capability and the data flag is set. The ItvSession instance is fetched once and
	 * reused for the EPG lookup.
	 */
	public TvProgramImpl(final ResponseDataMapper responseDataMapper, final ItvJSONParser<?> parser, final JSONObject root) {
		mTask = Task.UNSCHEDULED;
		
		mStartDateTime = responseDataMapper.valueFor(parser, root, "TvProgramUnit.start_date_time", 0L);
		mDuration = responseDataMapper.valueFor(parser, root, "TvProgramUnit.duration", 0);
		// -1 marks a missing end time so it can be derived from start and duration below.
		mEndDateTime = responseDataMapper.valueFor(parser, root, "TvProgramUnit.end_date_time", -1L);
		if (-1 == mEndDateTime) {
			// Example: start 1,000,000 ms and duration 1800 s give end 1,000,000 + 1,800,000 =
			// 2,800,000 ms; the cast keeps the product in long arithmetic.
			mEndDateTime = (long) mDuration * 1000 + mStartDateTime;
		}
		mProgramId = responseDataMapper.valueFor(parser, root, "TvProgramUnit.program_id", "");
		mChannelId = responseDataMapper.valueFor(parser, root, "TvProgramUnit.channel_id", "");

		mHD = responseDataMapper.valueFor(parser, root, "TvProgramUnit.hd", Boolean.valueOf(false));
		mCC = responseDataMapper.valueFor(parser, root, "TvProgramUnit.cc", Boolean.valueOf(false));

		mYear = responseDataMapper.valueFor(parser, root, "TvProgramUnit.year", "");
		mOriginalAirDate = responseDataMapper.valueFor(parser, root, "TvProgramUnit.original_air_date", "");

		final long expiresDateTime = responseDataMapper.valueFor(parser, root, "TvProgramUnit.expires_date_time", -1L);
		final boolean restartEnabled = responseDataMapper.valueFor(parser, root, "TvProgramUnit.restart_enabled", Boolean.valueOf(false));
		final boolean catchupEnabled = responseDataMapper.valueFor(parser, root, "TvProgramUnit.catchup_enabled", Boolean.valueOf(false));
		final boolean networkPauseLtvEnabled = responseDataMapper.valueFor(parser, root, "TvProgramUnit.network_pause_ltv_enabled", Boolean.valueOf(false));
		final ItvSession instance = ItvSession.getInstance();
		final SessionDataManager sessionData = instance.getSessionData();
		mRestartEnabled = null != sessionData && sessionData.hasRestartTv() && restartEnabled;
		mCatchupEnabled = catchupEnabled;
		mNetworkPauseLtvEnabled = null != sessionData && sessionData.hasNetworkPauseLTV() && networkPauseLtvEnabled;
		mRestartTrickplay = responseDataMapper.valueFor(parser, root, "TvProgramUnit.restart_tv_trickplay", true);
		mCatchupTrickplay = responseDataMapper.valueFor(parser, root, "TvProgramUnit.catchup_tv_trickplay", true);
		mNetworkPauseLtvTrickplay = responseDataMapper.valueFor(parser, root, "TvProgramUnit.network_pause_ltv_trickplay", true);
		mNdvrEnabled = responseDataMapper.valueFor(parser, root, "TvProgramUnit.ndvr_enabled", Boolean.valueOf(false));

		// expires_date_time is an offset in seconds from the program start
		if (expiresDateTime != -1L) {
			// Example: an offset of 7200 from a start of 1,000,000 ms gives an expiry of 8,200,000
			// ms.
			mExpiresDateTime = mStartDateTime + expiresDateTime * 1000;
		}

		final EpgDataManager epg = instance.getEpg();
		// Without an EPG the channel stays null; otherwise it is whatever the EPG returns for this
		// id.
		mChannel = null != epg ? epg.getChannelWithId(mChannelId) : null;
		
		mScheduleType = ScheduleType.from(responseDataMapper.valueFor(parser, root, "TvProgramUnit.schedule_type", ""));
		mRepeat = responseDataMapper.valueFor(parser, root, "TvProgramUnit.repeat", true);
		mEpisodic = responseDataMapper.valueFor(parser, root, "TvProgramUnit.episodic", false);
		mSeasonUri = responseDataMapper.valueFor(parser, root, "TvProgramUnit.season_uri", "");
		mSeriesUri = responseDataMapper.valueFor(parser, root, "TvProgramUnit.series_uri", "");
	}

	@Override
	public long getStartDateTime() {
		return mStartDateTime;
	}

	@Override
	public int getDuration() {
		return mDuration;
	}

	@Override
	public long getEndDateTime() {
		return mEndDateTime;
	}

	@Override
	public boolean isCurrentlyRunning() {
		final long nowInMillis = System.currentTimeMillis();
		return nowInMillis >= mStartDateTime && nowInMillis < mEndDateTime;
	}

	@Override
	public String getChannelId() {
		return mChannelId;
	}

	@Override
	public TvChannel getChannel() {
		return mChannel;
	}

	@Override
	public void setChannel(final TvChannel channel) {
		mChannel = channel;
	}

	@Override
	public boolean isHD() {
		return mHD;
	}

	@Override
	public boolean isCC() {
		return mCC;
	}

	@Override
	public void scheduleForRecording(final Task isScheduled) {
		mTask = isScheduled;
	}
	
	@Override
	public boolean isRestartEnabled() {
		return mRestartEnabled;
	}

	@Override
	public boolean isRestartTrickplayEnabled() {
		return mRestartTrickplay;
	}

	@Override
	public boolean isCatchupTrickplayEnabled() {
		return mCatchupTrickplay;
	}

	@Override
	public boolean isCatchupEnabled(final long refTimestampMs) {
		return mCatchupEnabled
			&& !isExpired(refTimestampMs)
			&& null != ItvSession.getInstance().getSessionData()
			&& ItvSession.getInstance().getSessionData().hasCatchupTV();
	}
	
	@Override
	public boolean isNetworkPauseLtvEnabled() {
		return mNetworkPauseLtvEnabled;
	}

	@Override
	public boolean isNetworkPauseLtvTrickplayEnabled() {
		return mNetworkPauseLtvTrickplay;
	}

	@Override
	public boolean isNdvrEnabled() {
		return mNdvrEnabled;
	}

	@Override
	public Task isScheduled() {
		return mTask;
	}
	
	@Override
	public long getExpiresDateTime() {
		return mExpiresDateTime;
	}

	@Override
	public String getExpiresDateTimeString() {
		return UIUtils.createOtherYearDateFormat().format(new Date(mExpiresDateTime));
	}

	@Override
	public boolean isExpired(final long currentTimeMillis) {
		// Strictly greater: at exactly the expiry time the program does not yet count as expired.
		return (currentTimeMillis > mExpiresDateTime);
	}

	@Override
	public String getYear() {
		return mYear;
	}

	@Override
	public String getOriginalAirDate() {
		return mOriginalAirDate;
	}

	@Override
	public String getProgramId() {
		return mProgramId;
	}

	@Override
	public ScheduleType getScheduleType() {
		return mScheduleType;
	}

	@Override
	public boolean isRepeat() {
		return mRepeat;
	}

	@Override
	public boolean isEpisodic() {
		return mEpisodic;
	}

	@Override
	public String getSeasonUri() {
		return mSeasonUri;
	}

	@Override
	public String getSeriesUri() {
		return mSeriesUri;
	}

	/**
	 * ------------------------------------------------------------------------------
	 * Parcelable
	 */

	protected TvProgramImpl(Parcel in) {
		// Fields are read in exactly the order writeToParcel writes them; a change to one side
		// must be mirrored on the other.
		mStartDateTime = in.readLong();
		mDuration = in.readInt();
		mEndDateTime = in.readLong();
		mChannelId = in.readString();
		mChannel = in.readParcelable(ItvChannelObject.class.getClassLoader());
		mHD = in.readByte() != 0;
		mCC = in.readByte() != 0;
		mYear = in.readString();
		mOriginalAirDate = in.readString();
		mExpiresDateTime = in.readLong();
		mRestartEnabled = in.readByte() != 0;
		mCatchupEnabled = in.readByte() != 0;
		mNetworkPauseLtvEnabled = in.readByte() != 0;
		mRestartTrickplay = in.readByte() != 0;
		mCatchupTrickplay = in.readByte() != 0;
		mNetworkPauseLtvTrickplay = in.readByte() != 0;
		mNdvrEnabled = in.readByte() != 0;
		// The schedule type travels as its ordinal, so writer and reader must agree on the order
		// of ScheduleType's constants.
		mScheduleType = ScheduleType.values()[in.readInt()];
		mProgramId = in.readString();
		mRepeat = in.readByte() != 0;
		mEpisodic = in.readByte() != 0;
		mSeasonUri = in.readString();
		mSeriesUri = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each boolean goes out as one byte, 1 or 0, matching the readByte() != 0 checks in the
		// Parcel constructor.
		dest.writeLong(mStartDateTime);
		dest.writeInt(mDuration);
		dest.writeLong(mEndDateTime);
		dest.writeString(mChannelId);
		dest.writeParcelable(mChannel, flags);
		dest.writeByte((byte) (mHD ? 1 : 0));
		dest.writeByte((byte) (mCC ? 1 : 0));
		dest.writeString(mYear);
		dest.writeString(mOriginalAirDate);
		dest.writeLong(mExpiresDateTime);
		dest.writeByte((byte) (mRestartEnabled ? 1 : 0));
		dest.writeByte((byte) (mCatchupEnabled ? 1 : 0));
		dest.writeByte((byte) (mNetworkPauseLtvEnabled ? 1 : 0));
		dest.writeByte((byte) (mRestartTrickplay ? 1 : 0));
		dest.writeByte((byte) (mCatchupTrickplay ? 1 : 0));
		dest.writeByte((byte) (mNetworkPauseLtvTrickplay ? 1 : 0));
		dest.writeByte((byte) (mNdvrEnabled ? 1 : 0));
		dest.writeInt(mScheduleType.ordinal());
		dest.writeString(mProgramId);
		dest.writeByte((byte) (mRepeat ? 1 : 0));
		dest.writeByte((byte) (mEpisodic ? 1 : 0));
		dest.writeString(mSeasonUri);
		dest.writeString(mSeriesUri);
	}

	/**
	 * Android rebuilds parcelled instances through this field, which delegates to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<TvProgramImpl> CREATOR = new Parcelable.Creator<TvProgramImpl>() {
		@Override
		public TvProgramImpl createFromParcel(Parcel in) {
			return new TvProgramImpl(in);
		}

		@Override
		public TvProgramImpl[] newArray(int size) {
			return new TvProgramImpl[size];
		}
	};
}
