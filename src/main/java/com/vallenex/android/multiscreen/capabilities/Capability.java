/*
 * Defines a device capability: name() gives its enum constant, and init configures the capability
 * from JSON and returns it. The arrays are preset capability sets that CapabilityFactory builds
 * with null details.
 */
package com.vallenex.android.multiscreen.capabilities;

import com.vallenex.android.multiscreen.ItvScreenDevice;

import org.json.JSONObject;

public interface Capability {
    Capability[] NONE    = {};
    Capability[] MOBILES = { CapabilityFactory.newCapability("PUSH", null)
                   , CapabilityFactory.newCapability("PULL", null)};
    Capability[] STB     = { CapabilityFactory.newCapability("PUSH", null)
                   , CapabilityFactory.newCapability("PULL", null)
                   , CapabilityFactory.newCapability("REMOTE", null)};

    ItvScreenDevice.ItvScreenCapability name();

    Capability init(JSONObject o);
}
