// Stand-in for the player SDK: a key/value player configuration read from JSON.
package com.telvinex.OSMPPlayer;

public interface VOPlayerConfig {
    boolean parseJson(String strConfig);
    void setValue(String key, Object value);
    Object valueForKey(String key);
}
