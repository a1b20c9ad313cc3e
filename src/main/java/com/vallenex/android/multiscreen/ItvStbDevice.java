/*
 * Models a set-top-box screen. It starts with push, pull and remote capabilities and keeps them in
 * one array, which grows by one entry for each new capability name. Lookups and replacements match
 * entries by name. The base class's capability checks read the same array through getCapabilities.
 * Icons are built through UIUtils with plain and selected colours.
 */
package com.vallenex.android.multiscreen;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.vallenex.android.R;
import com.vallenex.android.constants.ItvScreenType;
import com.vallenex.android.multiscreen.capabilities.Capability;
import com.vallenex.android.multiscreen.capabilities.CapabilityFactory;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.UIUtils;

import java.lang.reflect.Array;
import java.util.Arrays;

public class ItvStbDevice extends ItvScreenDevice {
	
    private static final String TAG = ItvStbDevice.class.getSimpleName();	
	/**
	 * Set in the constructor and never null after it. addCapability swaps in a longer copy, while
	 * updateCapability overwrites slots in place.
	 */
	private Capability[] mCapabilities = null;

	public ItvStbDevice() {
		// The order is PUSH, PULL, REMOTE, and each capability is created with null parameters.
		mCapabilities = new Capability[] {
			CapabilityFactory.newCapability(ItvScreenCapability.PUSH.name(), null),
			CapabilityFactory.newCapability(ItvScreenCapability.PULL.name(), null),
			CapabilityFactory.newCapability(ItvScreenCapability.REMOTE.name(), null)
		};
		
	}

	@Override
	public ItvScreenType getType() {
		return ItvScreenType.STB;
	}
	
	@Override
	public void addCapability(Capability c) {
		// A name that is already present is ignored and its old entry is kept, so the array holds
		// at most one capability per name. Use updateCapability to replace an entry.
		if (!hasCapability(c.name())) {
		    // Expand the array by one and store the capability to the last field
		    mCapabilities = Arrays.copyOf(mCapabilities, mCapabilities.length + 1);
		    // For example, three entries become a four-slot copy, and c lands at index 3.
		    Array.set(mCapabilities, mCapabilities.length - 1, c);
		}
	}

	@Override
	public Capability[] getCapabilities() {
		return mCapabilities;
	}

	@Override
	public Capability getCapability(ItvScreenCapability name) {
		Capability[] caps = getCapabilities();
		for (Capability cap : caps) {
			// Names are compared by identity. The first match is returned, and null is returned if
			// no entry matches.
			if (cap.name() == name) {
				return cap;
			}
		}
		return null;
	}	
	
	@Override
	public boolean updateCapability(Capability replacement) {
		
		if (replacement == null) {
			ItvLog.w(TAG, "requested update for null capability");
			return false;
		}
		Capability[] caps = getCapabilities();
		boolean updated = false;
		int length = caps.length;
		
		for (int i = 0; i < length; ++i) {
			Capability cap = caps[i];
			// Only the first entry with the same name is checked, and the loop stops there whether
			// or not it was replaced.
			if (cap.name() == replacement.name()) {
				ItvLog.d(TAG, "found capability " + replacement.name() + " updating!");
				// An equal capability is left in place, so false comes back both for an unchanged
				// capability and for a name not in the array.
				updated = !cap.equals(replacement);
				if (updated) {
					ItvLog.d(TAG, "old capability " + cap.toString());
					ItvLog.d(TAG, "new capability " + replacement.toString());
					caps[i] = replacement;
				} else {
					ItvLog.d(TAG, "capability params did not change, skipping update");					
				}
				break;
			}
		}
		
		return updated;
	}	
	
	@Override
	public Drawable getIconDrawable(Context ctx) {
		return UIUtils.getMSCSDrawable(ctx, "e94a", R.color.mscs_icon_color, R.color.mscs_icon_color);
	}
	
	@Override
	public Drawable getHighlightedIconDrawable(Context ctx) {
		return UIUtils.getMSCSDrawable(ctx, "e94a", R.color.mscs_icon_color_selected, R.color.mscs_icon_color_selected);
	}
	
	@Override
	public Drawable getPullIconDrawable(Context ctx) {
		return UIUtils.getMSCSDrawableWihState(ctx, "e9c7", R.color.mscs_icon_color, R.color.mscs_icon_color_selected);
	}

	@Override
	public Drawable getPushIconDrawable(Context ctx) {
		return UIUtils.getMSCSDrawableWihState(ctx, "e94b", R.color.mscs_icon_color, R.color.mscs_icon_color_selected);
	}

}
