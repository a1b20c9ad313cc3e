/*
 * Holds one recording entry, copied from another TvRecordingUnit, read from a JSON response
 * through a ResponseDataMapper, or restored from an Android Parcel. The JSON constructor derives
 * the enabled, task and series flags from status and string fields. It falls back from recording
 * duration to duration and from schedule start to start, then computes the end time as start plus
 * duration. isValid classifies the entry through its ScheduleStatus. Only the status, series id,
 * protection and attached program change after construction, through setters, and Parcel reading
 * and writing share one field order.
 */
package com.vallenex.android.interfaces.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.constants.ScheduleStatus;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.interfaces.TvRecordingUnit;

import org.json.JSONObject;

public class TvRecordingImpl implements TvRecordingUnit, Parcelable {
	private String mDeviceName;
	private ScheduleStatus mScheduleStatus;

	/**
	 * False only when enabled_state is exactly "IDLE.ATRISK"; a missing value reads as enabled.
	 */
	private final boolean mEnabled;
	private final boolean mSeries;
	/**
	 * Captures whether the status was a task status at parse time and does not follow later
	 * setStatus calls.
	 */
	private final boolean mTask;
	private boolean mNDVR;
	/**
	 * Program attached through setSchedule; a JSON-built entry holds null until then.
	 */
	private TvProgram mSchedule;

	private final String mId;
	private final String mRecScheduleId;
	private String mSeriesId;
	private final String mAdditionalStatusInfo;
	private String mRecUri;
	private String mDeviceId;
	private final String mSrsRecordTaskId;

	private final long mStartDateTime;
	/**
	 * Falls back to the start time when the data has none.
	 */
	private long mScheduleStartDateTime;
	/**
	 * Seconds; the end time is the start plus this times 1000.
	 */
	private int mDuration;
	private final long mEndDateTime;

	private final String mUuid;
	private boolean mProtected;
	private final String mPrimaryAssetId;

	/**
	 * Copies through the interface getters, so the attached program object is shared, not cloned.
	 */
	public TvRecordingImpl(final TvRecordingUnit other) {
		mDeviceName = other.getDeviceName();
		mScheduleStatus = other.getStatus();

		mEnabled = other.isEnabled();
		mSeries = other.isSeries();
		mTask = other.isTask();
		mNDVR = other.isNetworkDVR();
		mSchedule = other.getSchedule();

		mId = other.getId();
		mRecScheduleId = other.getRecScheduleId();
		mSeriesId = other.getSeriesId();
		mAdditionalStatusInfo = other.getAdditionalStatusInfo();
		mRecUri = other.getRecordingUri();
		mDeviceId = other.getDeviceId();
		mSrsRecordTaskId = other.getSrsRecordTaskId();

		mStartDateTime = other.getStartDateTime();
		mScheduleStartDateTime = other.getScheduleStartDateTime();
		mDuration = other.getDuration();
		mEndDateTime = other.getEndDateTime();

		mUuid = other.getUuid();
		mProtected = other.isProtected();
		mPrimaryAssetId = other.getPrimaryAssetId();
		
	}
	
	public TvRecordingImpl(final ResponseDataMapper responseDataMapper, final ItvJSONParser<?> parser, final JSONObject root) {
		mScheduleStatus = ScheduleStatus.parse(responseDataMapper.valueFor(parser, root, "TvRecordingUnit.status", ""));

		// Any other enabled_state value, including the empty default, counts as enabled.
		mEnabled = !responseDataMapper.valueFor(parser, root, "TvRecordingUnit.enabled_state", "").equals("IDLE.ATRISK");
		// mTask is assigned inside the condition before && is tested, so it is always set. Series
		// is true only for a task status whose series_info equals SERIES_PROGRAM, and the
		// series_info lookup is skipped when the status is not a task status.
		mSeries = (mTask = mScheduleStatus.isTaskStatus()) && responseDataMapper.valueFor(parser, root, "TvRecordingUnit.series_info", "").equals("SERIES_PROGRAM");

		mId = responseDataMapper.valueFor(parser, root, "TvRecordingsUnit.id", "");
		mRecScheduleId = responseDataMapper.valueFor(parser, root, "TvRecordingsUnit.rec_schedule_id", "");
		mSeriesId = responseDataMapper.valueFor(parser, root, "TvRecordingUnit.series_id", "");
		mAdditionalStatusInfo = responseDataMapper.valueFor(parser, root, "TvRecordingUnit.additional_status_info", "");
		mSrsRecordTaskId = responseDataMapper.valueFor(parser, root, "TvRecordingUnit.srs_task_id", "");

		mStartDateTime = responseDataMapper.valueFor(parser, root, "TvRecordingUnit.start_date_time", 0L);
		mScheduleStartDateTime = responseDataMapper.valueFor(parser, root, "TvRecordingUnit.schedule_start_date_time", 0L);
		// 0 means missing; for example, a start of 5,000 ms with no schedule start gives a
		// schedule start of 5,000 ms.
		if (mScheduleStartDateTime == 0L) {
			mScheduleStartDateTime = mStartDateTime;
		}

		mDuration = responseDataMapper.valueFor(parser, root, "TvRecordingUnit.recording_duration", 0);
		// A zero or negative recording_duration falls back to the plain duration field.
		if (mDuration <= 0) {
			mDuration = responseDataMapper.valueFor(parser, root, "TvRecordingUnit.duration", 0);
		}
		// The 1000L literal forces long multiplication; for example, 3600 s adds 3,600,000 ms to
		// the start.
		mEndDateTime = mStartDateTime + mDuration * 1000L;

		mUuid = responseDataMapper.valueFor(parser, root, "TvRecordingUnit.uuid", "");
		mProtected = responseDataMapper.valueFor(parser, root, "TvRecordingUnit.lockAsset", false);
		mPrimaryAssetId = responseDataMapper.valueFor(parser, root, "TvRecordingUnit.primary_asset_id", "");
	}

	@Override
	public String getDeviceName() {
		return mDeviceName;
	}

	@Override
	public boolean isTask() {
		return mTask;
	}

	@Override
	public boolean isNetworkDVR() {
		return mNDVR;
	}

	@Override
	public String getId() {
		return mId;
	}

	@Override
	public String getSeriesId() {
		return mSeriesId;
	}
	
	public void setSeriesId(final String seriesId) {
		mSeriesId = seriesId;
	}

	@Override
	public String getRecScheduleId() {
		return mRecScheduleId;
	}

	@Override
	public String getDeviceId() {
		return mDeviceId;
	}

	@Override
	public ScheduleStatus getStatus() {
		return mScheduleStatus;
	}

	@Override
	public void setStatus(ScheduleStatus status) {
		mScheduleStatus = status;
	}

	@Override
	public String getAdditionalStatusInfo() {
		return mAdditionalStatusInfo;
	}

	@Override
	public String getRecordingUri() {
		return mRecUri;
	}

	@Override
	public String getSrsRecordTaskId() {
		return mSrsRecordTaskId;
	}

	@Override
	public boolean isSeries() {
		return mSeries;
	}

	@Override
	public boolean isEnabled() {
		return mEnabled;
	}

	@Override
	public boolean isProtected() {
		return mProtected;
	}

	@Override
	public void setProtected(boolean isProtected) {
		mProtected = isProtected;
	}

	@Override
	public String getPrimaryAssetId() {
		return mPrimaryAssetId;
	}

	@Override
	public boolean isValid(final Type type) throws IllegalArgumentException {
		// ASSET and TASK defer to the status's own classification; any other Type value throws.
		switch (type) {
		case ASSET:
			return mScheduleStatus.isAssetStatus();
		case TASK:
			return mScheduleStatus.isTaskStatus();
		default:
			throw new IllegalArgumentException("unknown type");
		}
	}



	@Override
	public TvProgram getSchedule() {
		return mSchedule;
	}

	@Override
	public void setSchedule(TvProgram schedule) {
		mSchedule = schedule;
	}

	@Override
	public long getScheduleStartDateTime() {
		return mScheduleStartDateTime;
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
	public String getUuid() {
		return mUuid;
	}



	/**
	 * Parcelable
	 */

	protected TvRecordingImpl(Parcel in) {
		// Fields are read in the same order writeToParcel writes them, and the status ordinal
		// depends on the order of ScheduleStatus's constants.
		mDeviceName = in.readString();
		mScheduleStatus = ScheduleStatus.values()[in.readInt()];
		mEnabled = in.readByte() != 0;
		mSeries = in.readByte() != 0;
		mTask = in.readByte() != 0;
		mNDVR = in.readByte() != 0;
		mSchedule = in.readParcelable(TvProgram.class.getClassLoader());
		mId = in.readString();
		mRecScheduleId = in.readString();
		mSeriesId = in.readString();
		mAdditionalStatusInfo = in.readString();
		mRecUri = in.readString();
		mDeviceId = in.readString();
		mSrsRecordTaskId = in.readString();
		mStartDateTime = in.readLong();
		mScheduleStartDateTime = in.readLong();
		mDuration = in.readInt();
		mEndDateTime = in.readLong();
		mUuid = in.readString();
		mProtected = in.readByte() != 0;
		mPrimaryAssetId = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mDeviceName);
		dest.writeInt(mScheduleStatus.ordinal());
		dest.writeByte((byte) (mEnabled ? 1 : 0));
		dest.writeByte((byte) (mSeries ? 1 : 0));
		dest.writeByte((byte) (mTask ? 1 : 0));
		dest.writeByte((byte) (mNDVR ? 1 : 0));
		dest.writeParcelable(mSchedule, flags);
		dest.writeString(mId);
		dest.writeString(mRecScheduleId);
		dest.writeString(mSeriesId);
		dest.writeString(mAdditionalStatusInfo);
		dest.writeString(mRecUri);
		dest.writeString(mDeviceId);
		dest.writeString(mSrsRecordTaskId);
		dest.writeLong(mStartDateTime);
		dest.writeLong(mScheduleStartDateTime);
		dest.writeInt(mDuration);
		dest.writeLong(mEndDateTime);
		dest.writeString(mUuid);
		dest.writeByte((byte) (mProtected ? 1 : 0));
		dest.writeString(mPrimaryAssetId);
	}

	/**
	 * Android rebuilds parcelled recordings through this field, which delegates to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<TvRecordingImpl> CREATOR = new Parcelable.Creator<TvRecordingImpl>() {
		@Override
		public TvRecordingImpl createFromParcel(Parcel in) {
			return new TvRecordingImpl(in);
		}

		@Override
		public TvRecordingImpl[] newArray(int size) {
			return new TvRecordingImpl[size];
		}
	};
}
