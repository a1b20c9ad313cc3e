/*
 * Maps RemoteControlLayout keys to ItvScreenRemoteKey values through string resources. For each
 * listed resource id, the resource's entry name selects the Keys constant and the resource's text
 * selects the screen key. The map is filled once in the constructor and afterwards only read by
 * getRemoteKey.
 */
package com.vallenex.android.itvfusion.devices.shared.utils;

import android.content.Context;

import com.vallenex.android.constants.ItvScreenRemoteKey;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.views.RemoteControlLayout;

import java.util.HashMap;
import java.util.Map;

public class RCMapper {

    /**
     * Each resource's entry name must equal a Keys constant name, or construction fails in
     * Keys.valueOf. Its text should name an ItvScreenRemoteKey; otherwise that key maps to null.
     */
    private final int[] remoteControlResMapper = {
            R.string.RED,
            R.string.GREEN,
            R.string.YELLOW,
            R.string.BLUE,
            R.string.CH_SWITCH,
            R.string.MUTE,
            R.string.REC,
            R.string.STOP,
            R.string.MENU,
            R.string.EPG,
            R.string.EXIT,
            R.string.KEYBOARD,
            R.string.DOUBLE_TAP,
            R.string.LONG_PRESS,
            R.string.DOWN,
            R.string.LEFT,
            R.string.RIGHT,
            R.string.UP,
            R.string.CENTER,
            R.string.PG_DOWN,
            R.string.PG_UP,
            R.string.VOLUME_DOWN,
            R.string.VOLUME_UP,
            R.string.SCROLL_DOWN,
            R.string.SCROLL_LEFT,
            R.string.SCROLL_RIGHT,
            R.string.SCROLL_UP,
            R.string.PINCH_IN,
            R.string.PINCH_OUT,
            R.string.KEY_DELETE,
            R.string.KEY_ENTER,
            R.string.KEY_NINE,
            R.string.KEY_EIGHT,
            R.string.KEY_SEVEN,
            R.string.KEY_SIX,
            R.string.KEY_FIVE,
            R.string.KEY_FOUR,
            R.string.KEY_THREE,
            R.string.KEY_TWO,
            R.string.KEY_ONE,
            R.string.KEY_ZERO,
    };

    private final Context mContext;
    private final Map<RemoteControlLayout.RCListener.Keys, ItvScreenRemoteKey> remoteControllerKeysMap;

    public RCMapper(Context context) {
        // Holding the application context keeps the mapper from retaining an activity passed in as
        // context.
        mContext = context.getApplicationContext();
        remoteControllerKeysMap = new HashMap<>();
        initMapper();
    }

    private void initMapper() {
        for (int key : remoteControlResMapper) {
            // The map key comes from the resource name and the value from its text. If two
            // resources shared an entry name, the later one would overwrite the earlier.
            remoteControllerKeysMap.put(getKeyFromRes(key), getRemoteKeyFromResource(key));
        }
    }

    public ItvScreenRemoteKey getRemoteKey(RemoteControlLayout.RCListener.Keys key) {
        // Returns null for keys not listed above, and for keys whose resource text names no screen
        // key.
        return remoteControllerKeysMap.get(key);
    }

    private ItvScreenRemoteKey getRemoteKeyFromResource(int resource) {
        String key = mContext.getString(resource);
        // containsKey is checked before valueOf, so unknown text yields null instead of looking up
        // an unmatched name.
        return ItvScreenRemoteKey.containsKey(key) ? ItvScreenRemoteKey.valueOf(key) : null;
    }

    private RemoteControlLayout.RCListener.Keys getKeyFromRes(int resource) {
        return RemoteControlLayout.RCListener.Keys.valueOf(mContext.getResources().getResourceEntryName(resource));
    }
}
