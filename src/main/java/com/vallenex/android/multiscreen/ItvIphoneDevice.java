/*
 * Screen device of type IPHONE. Its icons are built through UIUtils from fixed string keys and
 * color resources. Its capabilities are a PUSH and a PULL capability created by CapabilityFactory.
 */
package com.vallenex.android.multiscreen;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.vallenex.android.R;
import com.vallenex.android.constants.ItvScreenType;
import com.vallenex.android.multiscreen.capabilities.Capability;
import com.vallenex.android.multiscreen.capabilities.CapabilityFactory;
import com.vallenex.android.utils.UIUtils;

public class ItvIphoneDevice extends ItvScreenDevice {
    /**
     * Built once per instance when the object is created, with null as the second factory argument
     * for both entries. getCapabilities returns this same array on every call.
     */
    private final Capability[] mCapabilities = new Capability[]{CapabilityFactory.newCapability("PUSH", null), CapabilityFactory.newCapability("PULL", null)};

    @Override
    public ItvScreenType getType() {
        return ItvScreenType.IPHONE;
    }

    @Override
    public Drawable getIconDrawable(Context context) {
        // Uses the same keys as ItvAndroidPhoneDevice, so both show the same icons. Normal and
        // highlighted differ only in color.
        return UIUtils.getMSCSDrawable(context,
                "e941", R.color.mscs_icon_color, R.color.mscs_icon_color);
    }

    @Override
    public Drawable getHighlightedIconDrawable(Context context) {
        return UIUtils.getMSCSDrawable(context,
                "e941", R.color.mscs_icon_color_selected, R.color.mscs_icon_color_selected);
    }

    @Override
    public Drawable getPullIconDrawable(Context context) {
        // The pull and push icons use the state variant of the helper with the normal and selected
        // colors, while the plain icons use a single color per call.
        return UIUtils.getMSCSDrawableWihState(context,
                "e942", R.color.mscs_icon_color, R.color.mscs_icon_color_selected);
    }

    @Override
    public Drawable getPushIconDrawable(Context context) {
        return UIUtils.getMSCSDrawableWihState(context,
                "e9c3", R.color.mscs_icon_color, R.color.mscs_icon_color_selected);
    }

    @Override
    public Capability[] getCapabilities() {
        return mCapabilities;
    }
}
