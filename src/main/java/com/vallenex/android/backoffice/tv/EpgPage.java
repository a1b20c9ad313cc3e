/*
 * Holds one TV program list per channel for a window of consecutive absolute channel numbers, all
 * starting at one start time. Each slot begins as the shared empty list. set fills a slot and
 * moves endDateTime forward to the latest program end it sees. Lookups take absolute channel
 * numbers and map them to slots by subtracting startChannel, and reset reuses the page for a new
 * window. The nested EpgData pairs a page with a Rect and merges two pages by growing the Rect to
 * cover both and rebuilding each channel's list from both.
 */
package com.vallenex.android.backoffice.tv;

import android.graphics.Rect;

import com.vallenex.android.ItvList;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.utils.ListUtils;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Partial or complete snapshot of EPG data for a range of channels
 * starting at a given time.
 */
public class EpgPage
{

    private static final String TAG = EpgPage.class.getSimpleName();

    /**
     * Slot i holds the programs of channel startChannel + i, and the array length always equals
     * channelSpan.
     */
    private ItvList<TvProgram> epgData[];

    private long startDateTime;

    /**
     * Latest program end seen by set. It starts equal to startDateTime and only moves forward
     * until the start channel or start time changes.
     */
    private long endDateTime;

    private int startChannel;

    private int channelSpan;

    /**
     * A negative span is treated as zero. For example, new EpgPage(10, 3, t) gives empty slots for
     * channels 10, 11 and 12, with endDateTime equal to t.
     */
    public EpgPage(int startChannel, int channelSpan, long startDateTime)
    {
        super();

        channelSpan = Math.max(channelSpan, 0);
        this.epgData = (channelSpan == 0) ? ItvList.EMPTY_MATRIX : new ItvList[channelSpan];
        for (int i = 0; i < channelSpan; i++)
        {
            this.epgData[i] = (ItvList<TvProgram>) ItvList.EMPTY_LIST;
        }

        this.startDateTime = startDateTime;
        this.startChannel = startChannel;
        this.channelSpan = channelSpan;
        this.endDateTime = startDateTime;
    }

    /**
     * Resets the page to a new channel range and start time. The channel
     * lists are cleared only if the start channel or start time changed.
     * 
     * @param startChannel
     * @param channelSpan
     * @param startDateTime
     */
    public void reset(int startChannel, int channelSpan, long startDateTime)
    {
        channelSpan = Math.max(channelSpan, 0);
        // The array is replaced only when the span changes, and the new array starts with every
        // slot set to the shared empty list.
        if (this.channelSpan != channelSpan)
        {
            this.channelSpan = channelSpan;
            this.epgData = new ItvList[channelSpan];
            Arrays.fill(this.epgData, ItvList.EMPTY_LIST);
        }
        // If the span changed but start channel and time did not, the slots of the new array stay
        // empty.
        if (startChannel != this.startChannel || startDateTime != this.startDateTime)
        {
            this.startDateTime = startDateTime;
            this.startChannel = startChannel;
            // endDateTime is rolled back only here, so a change of span alone keeps the previous
            // end time.
            this.endDateTime = startDateTime;
            for (int i = 0; i < channelSpan; i++)
            {
                this.epgData[i] = (ItvList<TvProgram>) ItvList.EMPTY_LIST;
            }
        }
    }

    /**
     * index is a slot index relative to startChannel, and an index past the array is silently
     * ignored. A null list is stored as given but leaves the end time unchanged.
     */
    public void set(int index, ItvList<TvProgram> chProgs)
    {
        if (this.epgData.length <= index)
        {
            return;
        }
        this.epgData[index] = chProgs;

        int size = chProgs != null ? chProgs.size() : 0;
        if (size > 0)
        {
            // Only the last element's end time is read, so it extends endDateTime only when that
            // element ends latest.
            TvProgram program = chProgs.get(chProgs.size() - 1);
            long newEndDateTime = program.getEndDateTime();

            if (newEndDateTime > this.endDateTime)
            {
                this.endDateTime = newEndDateTime;
            }
        }
    }

    /**
     * Out of range, this returns a fresh empty list instead of the shared one.
     */
    private ItvList<TvProgram> get(int relativeChannel)
    {
        if (this.epgData.length <= relativeChannel)
            return new ItvList<TvProgram>();
        return this.epgData[relativeChannel];
    }

    private int size()
    {
        return this.epgData.length;
    }

    public long getStartDateTime()
    {
        return this.startDateTime;
    }

    public long getEndDateTime()
    {
        return this.endDateTime;
    }

    public int getStartChannel()
    {
        return this.startChannel;
    }

    /**
     * Takes an absolute channel number. With startChannel 10 and three slots, index 12 maps to
     * slot 2, while 13 or 9 yields the shared empty list.
     */
    public ItvList<TvProgram> getChannelWithIndex(int index)
    {
        if (index >= this.startChannel && index < this.startChannel + this.size())
        {
            return this.get(index - this.startChannel);
        }

        return (ItvList<TvProgram>) ItvList.EMPTY_LIST;
    }

    /**
     * A program covers the span from its start up to start + 1000 × duration, excluding the end,
     * so duration is in seconds and times are in milliseconds. For a start of 1000 and a duration
     * of 60, times 1000 to 60999 match. The first match in list order is returned, or null if none
     * matches.
     */
    public TvProgram getProgram(int chAbsoluteIndex, long time)
    {
        ItvList<TvProgram> programs = getChannelWithIndex(chAbsoluteIndex);
        for (int i = 0; i < programs.size(); i++)
        {
            if ((programs.get(i).getStartDateTime() <= time)
                    && (programs.get(i).getStartDateTime() + 1000L * programs.get(i).getDuration() > time))
            {
                return programs.get(i);
            }
        }
        return null;
    }

    /**
     * Scans from the end, so when several programs share a start-time hash, the one latest in the
     * list wins. Returns null if there is no match.
     */
    public TvProgram getProgramByTimeHash(int chAbsoluteIndex, int startTimeHash)
    {
        ItvList<TvProgram> programs = getChannelWithIndex(chAbsoluteIndex);
        for (int i = programs.size() - 1; i >= 0; i--)
        {
            TvProgram prog = programs.get(i);
            if (ListUtils.getLongHash(prog.getStartDateTime()) == startTimeHash)
            {
                return prog;
            }
        }
        return null;
    }

    /**
     * Returns the page's own array, so writes through it change this page.
     */
    public ItvList<TvProgram>[] getChannels()
    {
        return epgData;
    }

    /**
     * Acts only when both pages have the same start channel, and the start time is not compared.
     * Slots are copied by relative index through set, so slots beyond this page's length are
     * dropped and endDateTime can only grow.
     */
    public void mergeWith(EpgPage another)
    {
        if (this.startChannel == another.startChannel)
        {
            for (int i = 0; i < another.channelSpan; i++)
            {
                this.set(i, another.get(i));
            }
        }

    }

    @Override
    public String toString()
    {
        return "EpgPage [epgData=" + Arrays.toString(epgData) + ", startDateTime=" + startDateTime + ", startChannel=" + startChannel
                + ", channelSpan=" + channelSpan + "]";
    }

    public String describe()
    {
        return "EpgPage [channels=" + this.epgData.length + ", startDateTime(s)=" + startDateTime / 1000 + ", startChannel=" + startChannel
                + ", channelSpan=" + channelSpan + "]";
    }

    /**
     * Routine to check for equality of EpgPage object with another
     * 
     * @param another
     */
    public boolean equalsPage(EpgPage another)
    {
        return equalsPage(another.startChannel, another.channelSpan, another.startDateTime);
    }

    /**
     * Routine to check for equality of EpgPage object with separate arguments
     * 
     * @param startChannel
     * @param span
     * @param startDateTime
     */
    public boolean equalsPage(int startChannel, int span, long startDateTime)
    {
        // Compares only the window (start time, start channel, span), not the program lists or the
        // end time.
        if ((this.startDateTime == startDateTime) && (this.startChannel == startChannel) && (this.channelSpan == span))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private void logPage(ItvList<TvProgram> page)
    {
    }

    /**
     * Pairs a page with a Rect in which left is the first channel, width() is the channel span and
     * top is the start time in seconds.
     */
    public static class EpgData
    {
        private EpgPage mData;

        private Rect mDataContainer;

        public EpgData(Rect container, EpgPage data)
        {
            // Keeps its own Rect, and set later overwrites it in place, so the caller's Rect is
            // never held.
            mDataContainer = new Rect(container);
            this.mData = data;
        }

        public void set(Rect container, EpgPage data)
        {
            mDataContainer.set(container);
            mData = data;
        }

        public Rect getContainer()
        {
            return mDataContainer;
        }

        public EpgPage getData()
        {
            return mData;
        }

        /**
         * Orders programs by ascending start time and is used when accumulating one channel's
         * lists.
         */
        private static final Comparator<TvProgram> comparator = new Comparator<TvProgram>()
        {
            @Override
            public int compare(TvProgram lhs, TvProgram rhs)
            {
                if (lhs.getStartDateTime() > rhs.getStartDateTime())
                {
                    return 1;
                }
                else
                {
                    return -1;
                }
            }

        };

        /**
         * Merges newData into this object and returns this. For example, an old Rect with left 10,
         * right 13 and top 100, and a new one with left 12, right 15 and top 90, give left 10,
         * right 15 and top 90. The rebuilt page then covers channels 10 to 14 from time 90000 ms.
         * Channels outside one page get that page's empty list, so the other page's list passes
         * through unchanged.
         */
        public EpgData mergeWith(EpgData newData)
        {
            if (newData == null)
                return this;

            final EpgPage newEpgPage = newData.getData();
            final Rect newRect = newData.getContainer();
            mDataContainer.left = Math.min(mDataContainer.left, newRect.left);
            mDataContainer.top = Math.min(mDataContainer.top, newRect.top);
            mDataContainer.right = Math.max(mDataContainer.right, newRect.right);
            mDataContainer.bottom = Math.max(mDataContainer.bottom, newRect.bottom);

            EpgPage accumitatedPage = null;
            final int startChannel = mDataContainer.left;
            final int channelSpan = mDataContainer.width();
            // top holds seconds, while EpgPage times are in milliseconds.
            final long startTime = mDataContainer.top * 1000L;
            accumitatedPage = new EpgPage(startChannel, channelSpan, startTime);
            for (int chIndex = startChannel; chIndex < startChannel + channelSpan; chIndex++)
            {
                ItvList<TvProgram> chProgsAccum = null;
                final ItvList<TvProgram> oldChProgs = mData.getChannelWithIndex(chIndex);
                final ItvList<TvProgram> newChProgs = newEpgPage.getChannelWithIndex(chIndex);

                if (oldChProgs != null && newChProgs != null)
                {

                    // Works on a new list built from the old one, so accumulate is not called on
                    // the old page's list.
                    chProgsAccum = new ItvList<TvProgram>(oldChProgs);
                    chProgsAccum.accumulate(newChProgs, comparator);
                }
                else if (oldChProgs == null)
                {
                    if (newChProgs != null)
                    {
                        chProgsAccum = newChProgs;
                    }
                }
                else
                {
                    chProgsAccum = oldChProgs;
                }
                accumitatedPage.set(chIndex - startChannel, chProgsAccum);
            }
            // The old page is replaced, and newData's page is left as it was.
            mData = accumitatedPage;

            return this;
        }
    }
}
