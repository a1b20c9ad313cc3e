/*
 * Supplies the CAS identifier and the names of the native DRM libraries and their entry points.
 * getCasId builds a fresh voOSUniqID from the context on each call and returns its device UUID
 * string. The library-name getters return fixed strings, and two of them choose between a pair of
 * names using a compile-time flag.
 */
package com.vallenex.android.itvfusion.devices;

import android.content.Context;

import com.vallenex.android.backoffice.session.DeviceFollowData;
import com.vallenex.android.interfaces.ICasIdProvider;
import com.telvinex.OSMPUtils.voOSUniqID;

public class CasIdProvider implements ICasIdProvider {

	/**
	 * Since this is a final false constant, getHLSDRMLibraryName and getDRMLibrarySOName always
	 * return their else branch.
	 */
	private static final boolean m_bUseOldVersion = false;
	@Override
	public String getCasId(Context context, DeviceFollowData followData) {

		voOSUniqID uuFactory = new voOSUniqID( context );
		return uuFactory.getDeviceUUIDString();
	}

	public static String getHLSDRMLibraryName()
	{
		if( m_bUseOldVersion )
			return "voDRM_Verimatrix_AES128_S42";
		else
			return "voDRM_Verimatrix_AES128_S43";
	}
	
	/**
	 * The returned name has no lib prefix and no .so suffix, because PlayerFeatures.loadNativeLibs
	 * passes it to System.loadLibrary, which adds both.
	 */
	public static String getDRMLibrarySOName()
	{
		if( m_bUseOldVersion )
			return "ViewRightWebClient";
		else
			return "ViewRightVideoMarkClient";

	}

	public static String getDASHDRMLibraryAPIName()
	{
		return "voGetMediaCryptoDRMAPI";
	}

	public static String getDASHDRMLibraryName()
	{
		return "voDRMMediaCrypto";
	}
	
	public static String getHLSDRMLibraryAPIName()
	{
		return "voGetVerimatrixDRMAPI";
	}

}
