/*
 * Describes one main source of an item: channel, start time, duration, content id, its playable
 * resources, bookmark position and catch-up window. It is built from explicit values, from another
 * MainSource, or from a Parcel. The end time is derived from start plus duration, and catch-up is
 * allowed only while the flag is set and the given time has not passed the expiry. The resources
 * list is final and owned by this object, filled by copying entries in.
 */
package com.vallenex.android.interfaces.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.interfaces.MultipleAvailableSources;
import com.vallenex.android.interfaces.PlayableResource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

class MainSourceImpl implements MultipleAvailableSources.MainSource, Parcelable {
    private final String mContentId;
    /**
     * Duration is in seconds, while the start and expiry times are in milliseconds, as
     * getEndDateTime's conversion shows.
     */
    private final int mDuration;
    private String mChannelId;
    private long mStartDateTime;
    /**
     * The getter returns this live list, so changes made by callers through it change this source
     * directly.
     */
    private final List<PlayableResource> mPlayableResources = new ArrayList<>();
    private int mBookmarkPosition;
    private boolean mCatchupEnabled;
    private long mExpiresDateTime;


    private MainSourceImpl(Parcel in) {
        mChannelId = in.readString();
        mStartDateTime = in.readLong();
        mDuration = in.readInt();
        mContentId = in.readString();

        // The resource count comes first, then that many parcelables, each restored with
        // PlayableResourceImpl's class loader. This mirrors the size-then-items loop in
        // writeToParcel.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            mPlayableResources.add(in.readParcelable(PlayableResourceImpl.class.getClassLoader()));
        }
        mBookmarkPosition = in.readInt();
        mCatchupEnabled = in.readByte() != 0;
        mExpiresDateTime= in.readLong();
    }

    public MainSourceImpl(MultipleAvailableSources.MainSource other) {
        mChannelId = other.getChannelId();
        mStartDateTime = other.getStartDateTime();
        mDuration = other.getDuration();
        mContentId = other.getContentId();
        // The other object's resources are added into this object's own list, so later changes to
        // the other list do not reach this one.
        mPlayableResources.addAll(other.getPlayableResources());
        mBookmarkPosition = other.getBookmarkPosition();
        mCatchupEnabled = other.isCatchupEnabled();
        mExpiresDateTime = other.getExpiresDateTime();
    }

    MainSourceImpl(
            final String channelId,
            final long startDateTime,
            final int duration,
            final String contentId,
            final List<PlayableResource> playableResources,
            boolean catchupEnabled,
            long expiresDateTime
    ) {
        mChannelId = channelId;
        mStartDateTime = startDateTime;
        mDuration = duration;
        mContentId = contentId;
        mPlayableResources.addAll(playableResources);
        // A fresh source always starts at bookmark 0. Only the copy and parcel paths carry a saved
        // position.
        mBookmarkPosition = 0;
        mCatchupEnabled = catchupEnabled;
        mExpiresDateTime = expiresDateTime;
    }

    @Override
    public String getChannelId() {
        return mChannelId;
    }

    @Override
    public String getContentId() {
        return mContentId;
    }

    @Override
    public List<PlayableResource> getPlayableResources() {
        return mPlayableResources;
    }

    @Override
    public int getBookmarkPosition() {
        return mBookmarkPosition;
    }

    @Override
    public void setBookmarkPosition(final int sec) {
        mBookmarkPosition = sec;
    }

    @Override
    public long getStartDateTime() {
        return mStartDateTime;
    }

    @Override
    public long getEndDateTime() {
        // The duration in seconds becomes milliseconds as a long before adding. For example, start
        // 1,000,000 ms and duration 90 gives 1,090,000 ms.
        return mStartDateTime + TimeUnit.SECONDS.toMillis(getDuration());
    }

    @Override
    public int getDuration() {
        return mDuration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mChannelId);
        dest.writeLong(mStartDateTime);
        dest.writeInt(mDuration);
        dest.writeString(mContentId);

        // The count is written before the items so the reader knows how many parcelables to read.
        dest.writeInt(mPlayableResources.size());
        for (final PlayableResource playableResource : mPlayableResources) {
            dest.writeParcelable(playableResource, 0);
        }

        dest.writeInt(mBookmarkPosition);
        dest.writeByte((byte) (mCatchupEnabled ? 1 : 0));
        dest.writeLong(mExpiresDateTime);
    }

    public static final Creator<MainSourceImpl> CREATOR = new Creator<MainSourceImpl>() {
        @Override
        public MainSourceImpl createFromParcel(Parcel in) {
            return new MainSourceImpl(in);
        }

        @Override
        public MainSourceImpl[] newArray(int size) {
            return new MainSourceImpl[size];
        }
    };

    @Override
    public void setChannelId(final String channelId) {
        mChannelId = channelId;
    }

    @Override
    public void setStartDateTime(final long startDateTime) {
        mStartDateTime = startDateTime;
    }
    
    @Override
    public boolean isCatchupEnabled() {
        return mCatchupEnabled;
    }

    @Override
    public long getExpiresDateTime() {
        return mExpiresDateTime;
    }

    @Override
    public boolean isCatchupEnabled(long timeMillis) {
        // The expiry bound is inclusive: with expiry 5,000, time 5,000 gives true and 5,001 gives
        // false. When the flag is false, the result is false at any time.
        return mCatchupEnabled && timeMillis <= mExpiresDateTime;
    }
}
