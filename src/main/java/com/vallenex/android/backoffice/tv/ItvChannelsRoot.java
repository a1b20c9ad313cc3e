/*
 * Root object for live channels, whose title and uri are both the CHANNELS_ROOT constant. It is
 * marked searchable.
 */
package com.vallenex.android.backoffice.tv;

import com.vallenex.android.ItvRootObject;
import com.vallenex.android.constants.ItvObjectType;

public class ItvChannelsRoot extends ItvRootObject
{

    public static final String CHANNELS_ROOT = "CHANNELS_ROOT";

    public ItvChannelsRoot()
    {
        super(ItvObjectType.LIVE_CHANNEL);
        setTitle(CHANNELS_ROOT);
        // The uri is copied from the title just set.
        setUri(getTitle());
    }

    @Override
    public boolean isSearchable()
    {
        return true;
    }
}
