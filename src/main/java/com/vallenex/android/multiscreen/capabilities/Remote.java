/*
 * Stands for the REMOTE capability and holds no settings. init ignores its JSON, even null, and
 * returns this.
 */
package com.vallenex.android.multiscreen.capabilities;

import com.vallenex.android.multiscreen.ItvScreenDevice;

import org.json.JSONObject;

public class Remote implements Capability {
    @Override
    public ItvScreenDevice.ItvScreenCapability name() {
        return ItvScreenDevice.ItvScreenCapability.REMOTE;
    }

    @Override
    public Capability init(JSONObject o) {
        return this;
    }
}
