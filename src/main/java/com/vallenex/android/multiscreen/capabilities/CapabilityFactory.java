/*
 * Creates the Capability class that matches a capability id, passes the JSON details to its init,
 * and returns the configured instance.
 */
package com.vallenex.android.multiscreen.capabilities;

import com.vallenex.android.multiscreen.ItvScreenDevice;

import org.json.JSONObject;

public class CapabilityFactory {
    public static Capability newCapability(String capabilityId, JSONObject capabilityDetails) throws IllegalArgumentException {
        Capability c = null;

        // valueOf is case-sensitive. It throws IllegalArgumentException for an unknown id, such as
        // "push" instead of "PUSH", and NullPointerException for null. Any constant without a case
        // leaves c null.
        switch(ItvScreenDevice.ItvScreenCapability.valueOf(capabilityId)) {
            case TRANSCODING:
                c = new Transcode().init(capabilityDetails);
                break;
            case PULL:
                c = new Pull().init(capabilityDetails);
                break;
            case PUSH:
                c = new Push().init(capabilityDetails);
                break;
            case REMOTE:
                c = new Remote().init(capabilityDetails);
                break;
        }

        return c;
    }
}
