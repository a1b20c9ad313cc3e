/*
 * Screen device of type ANDROID_PHONE. Each icon getter builds a drawable through UIUtils from a
 * fixed string key and color resources. Its capabilities are the shared Capability.MOBILES array.
 */
package com.vallenex.android.multiscreen;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.vallenex.android.R;
import com.vallenex.android.constants.ItvScreenType;
import com.vallenex.android.multiscreen.capabilities.Capability;
import com.vallenex.android.utils.UIUtils;

public class ItvAndroidPhoneDevice extends ItvScreenDevice {
    @Override
    public ItvScreenType getType() {
        return ItvScreenType.ANDROID_PHONE;
    }

    @Override
    public Drawable getIconDrawable(Context context) {
        // The normal and highlighted icons use the same key and differ only in color. Within each
        // call, both color arguments are the same resource.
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
        // The pull and push icons use the state variant of the helper. Each gets a different key
        // but the same normal and selected colors.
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
        return Capability.MOBILES;
    }
}
