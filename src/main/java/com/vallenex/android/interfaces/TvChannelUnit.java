package com.vallenex.android.interfaces;

import android.os.Parcelable;

/**
 * The basic unit performing TV channel parts
 */

public interface TvChannelUnit extends Parcelable
{
    /**
     * Types of channels supported
     */
    enum ChannelType
    {
        LIVE, LIVE_LINK, EAS, PPV, UNKNOWN;
        /**
         * Names must match exactly, case included; unknown names become UNKNOWN, but a null name
         * makes valueOf throw NullPointerException rather than IllegalArgumentException.
         */
        public static ChannelType parse(String name)
        {
            ChannelType result;
            try
            {
                result = valueOf(name);
            }
            catch (IllegalArgumentException e)
            {
                result = UNKNOWN;
            }
            return result;
        }

        /**
         * Check if an item is an EAS channel
         * @param commonInfo the item to check
         * @return {@code true} if the item is an EAS channel, {@code false} otherwise
         */
        public static boolean isEasChannel(CommonInfo commonInfo)
        {
            return commonInfo instanceof TvChannel && ((TvChannel) commonInfo).getChannelType() == EAS;
        }
    }

    String TAG = "TvChannelUnit";

    /**
     * The keys used for each of the parts of TvChannelUnit in JSON format
     */
    String CHANNEL_ID = "TvChannelUnit.channel_id";
    String CALL_SIGN = "TvChannelUnit.call_sign";
    String CHANNEL_NUMBER = "TvChannelUnit.channel_number";
    /**
     * There is no getter for this key in the interface.
     */
    String CHANNEL_DOT_NUMBER = "TvChannelUnit.channel_dot_number";
    String CATCHUP_ENABLED = "TvChannelUnit.catchup_enabled";
    String NDVR_ENABLED = "TvChannelUnit.ndvr_enabled";
    String CHANNEL_TYPE = "TvChannelUnit.channel_type";

    String getChannelId();
    String getCallSign();
    String getChannelNumber();
    int getChannelIntNumber();
    boolean isCatchupEnabled();
    boolean isNDVREnabled();
    ChannelType getChannelType();
}
