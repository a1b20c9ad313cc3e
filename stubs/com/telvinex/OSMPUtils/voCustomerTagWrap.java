// Stand-in for the player SDK: holder of the ID3 (customer tag) listener interface.
package com.telvinex.OSMPUtils;

public class voCustomerTagWrap {
    public interface onID3Listener {
        int onSendID3Event(int id, int param1, int param2, Object obj);
        long onGetPos();
    }
}
