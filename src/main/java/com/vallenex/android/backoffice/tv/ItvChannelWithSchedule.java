/*
 * Pairs a TV channel with one program. Every part getter and setter forwards to the wrapped
 * channel, so setters change that channel itself, not a copy held by this wrapper. Parcelling
 * writes the channel and then the program, and reads them back with the class loaders of
 * ItvChannelObject and ItvTvAssetObject.
 */
package com.vallenex.android.backoffice.tv;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvObject;
import com.vallenex.android.interfaces.ChannelScheduleCarrier;
import com.vallenex.android.interfaces.CommonInfoUnit;
import com.vallenex.android.interfaces.ParentallyRestrictedUnit;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableUnit;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvChannelUnit;
import com.vallenex.android.interfaces.TvProgram;

public class ItvChannelWithSchedule extends ItvObject implements TvChannel, ChannelScheduleCarrier, Parcelable
{
    private final TvChannel mChannel;

    /**
     * The one program tied to the channel, returned by getSchedule.
     */
    private final TvProgram mSchedule;

    public static final Parcelable.Creator<ItvChannelWithSchedule> CREATOR = new Parcelable.Creator<ItvChannelWithSchedule>()
    {

        @Override
        public ItvChannelWithSchedule createFromParcel(Parcel in)
        {
            return new ItvChannelWithSchedule(in);
        }

        @Override
        public ItvChannelWithSchedule[] newArray(int size)
        {
            return new ItvChannelWithSchedule[size];
        }

    };

    public ItvChannelWithSchedule(final TvChannel channel, final TvProgram schedule)
    {
        super(null, null);
        mChannel = channel;
        mSchedule = schedule;
    }

    /**
     * Reads the channel and then the schedule, matching writeToParcel.
     */
    public ItvChannelWithSchedule(Parcel in)
    {
        super(null, null);
        mChannel = in.readParcelable(ItvChannelObject.class.getClassLoader());
        mSchedule = in.readParcelable(ItvTvAssetObject.class.getClassLoader());
    }

    @Override
    public Playable clone()
    {
        // Returns the wrapped channel's clone, so the schedule is not part of the result.
        return ((PlayableUnit) mChannel).clone();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public int getDuration()
    {
        // Like a plain channel, the wrapper reports no duration.
        return -1;
    }

    @Override
    public TvProgram getSchedule()
    {
        return mSchedule;
    }

    @Override
    public TvChannel getChannel()
    {
        return mChannel;
    }

    @Override
    public TvChannelUnit getTvChannelUnit()
    {
        return mChannel.getTvChannelUnit();
    }

    @Override
    public void setTvChannelUnit(TvChannelUnit tvChannelInfo)
    {
        // This writes to the wrapped channel, so anyone else holding that channel sees the change.
        mChannel.setTvChannelUnit(tvChannelInfo);

    }

    @Override
    public PlayableUnit getPlayableUnit()
    {
        return mChannel.getPlayableUnit();
    }

    @Override
    public void setPlayableUnit(PlayableUnit playable)
    {
        mChannel.setPlayableUnit(playable);
    }

    @Override
    public CommonInfoUnit getCommonInfoUnit()
    {
        return mChannel.getCommonInfoUnit();
    }

    @Override
    public void setCommonInfo(CommonInfoUnit commonInfo)
    {
        mChannel.setCommonInfo(commonInfo);
    }

    @Override
    public ParentallyRestrictedUnit getParentallyRestrictedUnit()
    {
        return mChannel.getParentallyRestrictedUnit();
    }

    @Override
    public void setParentallyRestrictedUnit(ParentallyRestrictedUnit parentallyRestricted)
    {
        mChannel.setParentallyRestrictedUnit(parentallyRestricted);
    }

    @Override
    protected String getUniqueId()
    {
        return getUri();
    }

    @Override
    public boolean isWatched()
    {
        // A channel entry is never marked as watched and has no end credits.
        return false;
    }

    @Override
    public int getEndCreditsDuration()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order must match the Parcel constructor.
        dest.writeParcelable(mChannel, flags);
        dest.writeParcelable(mSchedule, flags);
    }

}
