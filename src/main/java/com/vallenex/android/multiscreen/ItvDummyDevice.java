/*
 * Device of type DUMMY with no capabilities and no icons. Every drawable getter returns null, so
 * code that draws its icons has to handle null.
 */
package com.vallenex.android.multiscreen;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.vallenex.android.constants.ItvScreenType;
import com.vallenex.android.multiscreen.capabilities.Capability;

public class ItvDummyDevice extends ItvScreenDevice {
    /**
     * An empty array rather than null, so callers can iterate without a null check. A new array is
     * created for each device object.
     */
    private final Capability[] mCapabilities = new Capability[]{};

    @Override
    public ItvScreenType getType() {
        return ItvScreenType.DUMMY;
    }

    @Override
    public Capability[] getCapabilities() {
        return mCapabilities;
    }

    @Override
    public Drawable getHighlightedIconDrawable(Context context) {
        return null;
    }

    @Override
    public Drawable getIconDrawable(Context context) {
        return null;
    }

    @Override
    public Drawable getPullIconDrawable(Context context) {
        return null;
    }

    @Override
    public Drawable getPushIconDrawable(Context context) {
        return null;
    }
}
