/*
 * Adjusts a VOCommonPlayer when the object is constructed: on devices that are not mobile and that
 * report 4K support, the hardware decoder's maximum resolution is raised to 3840x2160.
 * loadNativeLibs loads the DRM shared library whose name CasIdProvider supplies.
 */
package com.vallenex.android.itvfusion.devices;

import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.playback.PlayerFeaturesBase;
import com.vallenex.android.utils.PlaybackUtils;
import com.telvinex.OSMPPlayer.VOCommonPlayer;

import java.util.concurrent.ExecutionException;

public class PlayerFeatures extends PlayerFeaturesBase {
	
	public PlayerFeatures( VOCommonPlayer vocp, ManagerHolder mngrHolder ) throws ExecutionException 
	{
		ItvSession session = ItvSession.getInstance();
		if ( !session.isMobileDevice() )
		{
			if ( PlaybackUtils.is4kSupported( session.getContext() ))// only set 4K decoder capabilities on devices that support them
					vocp.setHWDecoderMaxResolution( 3840, 2160 );
		}
	}

	public static void loadNativeLibs() {
		// System.loadLibrary maps the name to lib<name>.so and throws UnsatisfiedLinkError if that
		// library cannot be found.
		System.loadLibrary(CasIdProvider.getDRMLibrarySOName());
	}
}
