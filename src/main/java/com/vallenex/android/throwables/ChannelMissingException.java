/*
 * Checked exception whose message names an unavailable TV channel, with the channel text built by
 * ItvChannelObject.channelDescription.
 */
package com.vallenex.android.throwables;

import com.vallenex.android.backoffice.tv.ItvChannelObject;
import com.vallenex.android.interfaces.TvChannel;

public class ChannelMissingException extends Exception
{
    public ChannelMissingException(TvChannel invalidChannel)
    {
        super(String.format("This channel is not available currently: %s", ItvChannelObject.channelDescription(invalidChannel)));
    }
}
