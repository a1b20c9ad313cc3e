/*
 * Key-value player configuration whose lookups fall back to another VOPlayerConfig when a key is
 * missing. Every read and write synchronizes on the map, and parseJson adds top-level JSON object
 * entries into the same map that setValue fills.
 */
package com.telvinex.OSMPPlayerImpl;

import com.telvinex.OSMPPlayer.VOPlayerConfig;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class VOPlayerConfigImpl implements VOPlayerConfig {

    private final HashMap<String, Object> mConfigurationMap = new HashMap<>();
    /**
     * Fallback configuration that valueForKey consults for keys this map lacks.
     */
    private VOPlayerConfig mChildConfig = null;

    public VOPlayerConfigImpl() {

    }

    public VOPlayerConfigImpl(VOPlayerConfig config){
        mChildConfig = config;
    }

    @Override
    public boolean parseJson(String strConfig) {
        // Only top-level values that are JSON objects are stored; other values are skipped, and
        // keys already present are overwritten.
        synchronized (mConfigurationMap) {
            try {
                JSONObject jsonConfig = new JSONObject(strConfig);
                Iterator<String> it_config = jsonConfig.keys();

                while (it_config.hasNext()) {
                    String obj = it_config.next();
                    Object objstart = jsonConfig.get(obj);
                    if (objstart instanceof JSONObject) {
                        Object objvalue = jsonConfig.get(obj);
                        mConfigurationMap.put(obj, objvalue);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Returns false for JSON that cannot be parsed.
                return false;
            }
        }
        return true;
    }

    @Override
    public void setValue(String key, Object value) {
        synchronized (mConfigurationMap) {
            mConfigurationMap.put(key, value);
        }
    }

    @Override
    public Object valueForKey(String key) {
        synchronized (mConfigurationMap) {
            if (mConfigurationMap.containsKey(key)) {
                return mConfigurationMap.get(key);
            } else {
                if (mChildConfig != null){
                    // The fallback lookup runs while this map's lock is still held.
                    return mChildConfig.valueForKey(key);
                }
            }
        }
        // A key found nowhere gives the boxed Integer 0, not null.
        return 0;
    }


}
