/*
 * Stands for the TRANSCODING capability and carries a count of available streams, read from its
 * JSON details. Equality and the hash code depend only on that count, so two instances that report
 * the same number are equal.
 */
package com.vallenex.android.multiscreen.capabilities;

import com.vallenex.android.multiscreen.ItvScreenDevice;

import org.json.JSONObject;

public class Transcode implements Capability {
    private static final String AVAILABLE_STREAMS_TAG = "AvailableTranscoderStreams";

    /**
     * Stays -1 when init gets null or details that lack AvailableTranscoderStreams.
     */
    private int availableStreams = -1;

    @Override
    public ItvScreenDevice.ItvScreenCapability name() {
        return ItvScreenDevice.ItvScreenCapability.TRANSCODING;
    }

    @Override
    public Capability init(JSONObject o) {
        if (o != null) {
            // optInt also falls back to -1 when the value can't be read as an int.
            availableStreams = o.optInt(AVAILABLE_STREAMS_TAG, -1);
        }

        return this;
    }

    public int getAvailableStreams() {
        return availableStreams;
    }

    @Override
    public String toString() {
        return Transcode.class.getName() + " with " + availableStreams + " available streams";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Transcode && ((Transcode) o).availableStreams == availableStreams;
    }

    @Override
    public int hashCode() {
        return availableStreams;
    }
}
