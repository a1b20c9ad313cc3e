// Stand-in for the player SDK: SEI unregistered user data handed to the app's listener.
package com.telvinex.OSMPPlayerImpl;

import com.telvinex.OSMPUtils.voOSSEIUserDataImpl;

class VOOSMPSEIUserDataUnregisteredImpl {
    private voOSSEIUserDataImpl mData;

    void setData(voOSSEIUserDataImpl data) { mData = data; }
    int getFieldCount() { return mData == null ? 0 : mData.getFieldCount(); }
    int getFieldLength(int index) { return index < getFieldCount() ? mData.getField(index).length : 0; }
}
