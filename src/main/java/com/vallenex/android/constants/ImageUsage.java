package com.vallenex.android.constants;

import com.vallenex.android.ItvCommonObject;

public enum ImageUsage
{

	// Small Description - for an item being watched or otherwise in focus
	S_DESC,
	// - for listings
	BROWSE,
	// - for the top info panel, EG in Video Details
	DETAILS,
	// - the logo tag of the TV channel
	CH_LOGO;

	public final ItvCommonObject.Image dummyImage;

	/**
	 * Each constant builds its own placeholder Image while the enum initializes, so
	 * ItvCommonObject.Image must be loadable at that point.
	 */
	private ImageUsage() {
		this.dummyImage = new ItvCommonObject.Image(this);
	}
}
