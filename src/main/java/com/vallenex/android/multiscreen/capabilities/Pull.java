/*
 * Stands for the PULL capability and holds no settings. init ignores its JSON, even null, and
 * returns this.
 */
package com.vallenex.android.multiscreen.capabilities;

import com.vallenex.android.multiscreen.ItvScreenDevice;

import org.json.JSONObject;

public class Pull implements Capability {
    @Override
    public ItvScreenDevice.ItvScreenCapability name() {
        return ItvScreenDevice.ItvScreenCapability.PULL;
    }

    @Override
    public Capability init(JSONObject o) {
        return this;
    }
}
