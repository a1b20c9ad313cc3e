/*
 * An Android tablet screen whose only change is reporting its type as TABLET.
 */
package com.vallenex.android.multiscreen;

import com.vallenex.android.constants.ItvScreenType;

public class ItvTabDevice extends ItvAndroidTabDevice{

	@Override
	public ItvScreenType getType() {
		return ItvScreenType.TABLET;
	}

	
}
