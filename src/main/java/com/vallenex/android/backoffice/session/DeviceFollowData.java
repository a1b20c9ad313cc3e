/*
 * Gathers the device identity sent to the backend for follow and provisioning calls, and resolves
 * most of it once in the constructor. The MAC address goes through a fallback chain: the value
 * saved in default shared preferences, then vendor info for managed or vendor-branded devices,
 * then the Wi-Fi manager, the wlan0 and eth0 sysfs files, and finally a value generated from
 * ANDROID_ID. Each source that succeeds is saved back to preferences so later instances reuse it.
 * The colon form becomes uuid and a bare uppercase form becomes macAddress. toSmallJSON and
 * provisionJSON serialize the fields, and setters fill in the network and CAS values beforehand.
 */
package com.vallenex.android.backoffice.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import androidx.preference.PreferenceManager;

import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.ItvSession;
import com.vallenex.android.R;
import com.vallenex.android.ad_id.AdIdWrapper;
import com.vallenex.android.constants.ItvScreenType;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.Security;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.vendors.VendorInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters container for the device follow operation.
 */
public class DeviceFollowData {

    private static final String TAG = "DeviceFollowData";

    /**
     * Preference key under which every resolved MAC is saved, and from which the constructor reads
     * first.
     */
    private static final String STORED_MAC_KEY = "RETRIEVED_MAC_ADDRESS";
    /**
     * Value treated as no MAC. It is deleted when found in preferences and rejected by
     * isValidMacAddress, and when the Wi-Fi manager reports it, a value generated from ANDROID_ID
     * is used instead.
     */
    private static final String INVALID_MAC = "02:00:00:00:00:00";
    /**
     * Milliseconds that setVendorMacAddress sleeps on the calling thread before its single retry,
     * so the constructor can block for this long.
     */
    private static final int RETRY_DELAY = 2000;
    
    public static final String MOBILE = "MOBILE";
    public static final String STB = "STB";
    public static final String STATIONARY = "stationary";

    /**
     * Per-form-factor values sent to the backend: platform name, follow argument type, analytics
     * subsystem number and a suffix for the model name. The constructor treats only ANDROID_TV_STB
     * as a managed device.
     */
    public enum DeviceType {

        TABLET("Android", "tablet", 5, ""),
        PHONE("Android", "phone", 4, ""),
        FIRE_TV("Android", "tablet", 11, ""),
        ANDROID_TV("AndroidTV", STATIONARY, 20, ""),
        ANDROID_TV_STB("AndroidTV", STB, 20, "_atv");

        private final String platform;
        private final String followArgType;
        private final int analyticsSubsystemType;
        private final String deviceSuffix;

        private DeviceType(String platform, String followArgType, int analyticsSubsystemType, String deviceSuffix) {
            this.platform = platform;
            this.followArgType = followArgType;
            this.analyticsSubsystemType = analyticsSubsystemType;
            this.deviceSuffix = deviceSuffix;
        }

        public String getPlatform() {
            return platform;
        }

        public String getFollowArgType() {
            return followArgType;
        }

        public int getAnalyticsSubsystemType() {
            return analyticsSubsystemType;
        }

        /**
         * Be advised that this method might append device suffix to original Build.MODEL value!
         */
        public String makeDeviceModel(){
            String deviceModel = Build.MODEL + deviceSuffix;
            // Only ANDROID_TV_STB has a suffix and gets its whitespace turned into underscores, so
            // a model "Box 4K" becomes "Box_4K_atv"; every other type returns Build.MODEL
            // unchanged.
            return this == DeviceType.ANDROID_TV_STB ? deviceModel.replaceAll("\\s", "_") : deviceModel;
        }
    }
    
    private final String deviceFollowArgType;
    private final DeviceType deviceType;

    private final String devicePlatform;
    
    private String deviceName = null;
    private String deviceBrand = Build.MANUFACTURER; // 20 characters max
    private String macAddress = null;
    private boolean dhcp = true;
    
    /**
     * Colon-separated MAC as resolved, kept after macAddress loses its colons; also the input to
     * getDefaultClientCasId.
     */
    private String uuid = null;
    
    private final String platformVersion;
    private String version;
    private String ipAddress;
    private final String deviceModel;
    private String externalIp;
    private String externalPort;
    private String clientCasId;
    /**
     * Wall-clock milliseconds captured when the instance is built.
     */
    private final long startDate;
    private boolean status;
    private String operator;
    private String aaid;
    private String serialNumber;
    private String vuid;

	/**
	 * Resolves every identity field in a fixed order. It may sleep during the vendor retry and
	 * writes the chosen MAC to preferences.
	 */
	public DeviceFollowData(Context context, DeviceType deviceType) {
		this.deviceType = deviceType;
		deviceFollowArgType = deviceType.getFollowArgType();

		devicePlatform = deviceType.getPlatform();

		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "Unknown";
		}

		// A saved MAC skips the whole fallback chain below. getStoredMacAddress returns null for a
		// missing entry or an INVALID_MAC entry.
		macAddress = getStoredMacAddress(context);
		ItvLog.d(TAG, "DeviceFollowData getStoredMacAddress(), macAddress=" + macAddress);
		final boolean isManaged = deviceType.equals(DeviceType.ANDROID_TV_STB);
		// Vendor branding is decided only by whether the device_vendor string resource is
		// non-empty.
		final boolean isVendorBranded = !TextUtils.isEmpty(context.getResources().getString(R.string.device_vendor));

		if (macAddress == null) {
			ItvLog.d(TAG,
					"DeviceFollowData getStoredMacAddress() (isManaged: %s) (isVendorBranded: %s)",
					isManaged, isVendorBranded);
			// Managed or vendor branded device, use the mac from the vendor info.
			if (isManaged || isVendorBranded) {
				// If the vendor gives no valid value, this leaves macAddress as INVALID_MAC, in
				// memory only and not saved.
				setVendorMacAddress(context);
			}

			// A managed device falls through to the local sources only when
			// allow_fake_stb_mac_address is set. Otherwise it keeps INVALID_MAC, and uuid ends up
			// as that placeholder.
			if (!isValidMacAddress(macAddress) && (context.getResources().getBoolean(R.bool.allow_fake_stb_mac_address) || !isManaged)) {
				// can be a regular non stb device, if device is not managed it is allowed to fake a
				// mac
				if (!setMacFromContext(context)) {
					if (!setMacFromInterface(context, "wlan0")) {
						if (!setMacFromInterface(context, "eth0")) {
							// generating a fake mac as the last resource
							setMacFromAndroidId(context);
						}
					}
				}
			}
		}
		// uuid keeps the colon form, and only a valid MAC is reformatted. For example,
		// "ab:c1:2a:bc:12:ab" gives macAddress "ABC12ABC12AB", while INVALID_MAC or null stays as
		// is.
		uuid = macAddress;
		if (isValidMacAddress(uuid)) {
			macAddress = macAddress.replaceAll(":", "").toUpperCase(Locale.US);
		}

		platformVersion = Build.VERSION.RELEASE;
		ipAddress = null;
		deviceModel = deviceType.makeDeviceModel();
		externalIp = null;
		externalPort = null;
		startDate = System.currentTimeMillis();
		status = true;

		// Default operator id from resources; setOperator can replace it before provisionJSON is
		// built.
		operator = context.getString(R.string.m11_operator_id);
		
		if (deviceBrand.length() > 20) {
			deviceBrand = deviceBrand.substring(0, 20);
		}
		
		populateAdvertisingId(context);

		// The serial number is looked up only for devices that are both managed and vendor
		// branded; otherwise getSerialNumber returns null.
		if (isManaged && isVendorBranded) {
			populateVendorSerialNumber(context);
		}
	}

	private void populateAdvertisingId(Context context) {
		aaid = AdIdWrapper.getAdId(context);
		ItvLog.d(TAG, "AAID=" + aaid);
	}
    
    /**
     * Also true for INVALID_MAC, since only null is checked. Null remains when no source in the
     * chain produced a value.
     */
    public boolean hasMacAddress(){
        return macAddress != null;
    }
    
    /**
     * Returns this so calls can be chained. Until it is called, deviceName is null and
     * provisionJSON leaves it out.
     */
    public DeviceFollowData setDeviceName(String deviceName) {
    	this.deviceName = deviceName;
    	return this;
    }
    
    public String getDeviceName() {
    	return deviceName;
    }

	public String getDeviceFollowArgType() {
		return deviceFollowArgType;
	}

	public String getDeviceBrand() {
		return deviceBrand;
	}

	/**
	 * Reads exactly the first 17 bytes of the interface's sysfs address file, which is the length
	 * of a colon-separated MAC such as "aa:bb:cc:dd:ee:ff". A missing or shorter file throws,
	 * which is logged and yields false. The text read is saved without validation.
	 */
	private boolean setMacFromInterface(Context context, String provider) {
		try {

			RandomAccessFile rfile = new RandomAccessFile(new File("/sys/class/net/" + provider, "address"), "r");
			byte[] buffer = new byte[17];
			rfile.readFully(buffer, 0, 17);
			rfile.close();

			String intf = new String(buffer);
			setMacAddress(context, intf);

			ItvLog.d("MAC_ADDRESS", "MAC address " + macAddress + " set successfully from interface " + provider);
			return true;
		} catch (Exception e) {
			ItvLog.w("MAC_ADDRESS", "MAC address unsuccessfully set from interface " + provider + " " + e.toString());
		}

		return false;
	}
    
    public String getDefaultClientCasId()
    {    	
		// Encodes the Security.Encrypt result for uuid as Base64 without line breaks. It depends
		// on uuid, so a later setUuid changes the result.
		return Base64.encodeToString(Security.Encrypt(uuid, "SHA-1").getBytes(), Base64.NO_WRAP);
    }    
	
    public void setCasId(String casId)
    {
    	clientCasId = casId;
    }

    public String getCasId()
    {
    	return clientCasId;
    }
    
    public void setDhcp(boolean dhcp) {
    	this.dhcp = dhcp;
    }

	public boolean isDhcp() {
		return dhcp;
	}

	public String getDevicePlatform() {
		return devicePlatform;
	}

	public String getVersion() {
		return version;
	}

	public String getPlatformVersion() {
		return platformVersion;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	/**
	 * Overrides the MAC-derived uuid used by both JSON methods and by getDefaultClientCasId.
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setExternalIp(String externalIp) {
		this.externalIp = externalIp;
	}

	public String getExternalIp() {
		return externalIp;
	}

	public void setExternalPort(String externalPort) {
		this.externalPort = externalPort;
	}

	public String getExternalPort() {
		return externalPort;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public boolean getStatus() {
		return status;
	}

	public String getMacAddress() {
		return macAddress;
	}

	/**
	 * An AAID is a unique device identifier for use in online advertising.
	 */
	public String getAaid() {
		return aaid;
	}

	/**
	 * Vendor's unique device identifier (serial number).
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	/**
	 * Builds {"device": {"MACAddress": ..., "uuid": ...}}. putOpt drops null values, and a
	 * JSONException is swallowed, so whatever was added so far is returned.
	 */
	public JSONObject toSmallJSON() {

		JSONObject res = new JSONObject();
		JSONObject device = new JSONObject();

		try {
			device.putOpt("MACAddress", macAddress);
			device.putOpt("uuid", uuid);
			res.putOpt("device", device);
		} catch (JSONException e) {
		}
		return res;
	}

	/**
     * JSON of the provision parameters.
     */
    public JSONObject provisionJSON() {
        JSONObject json = new JSONObject();

        // The feature list always carries M11_UI and MN_HEADERS, and PPV is added when enable_ppv
        // is true. The flag is read through the ItvSession singleton's context, so the session
        // must already hold one.
        JSONArray features = new JSONArray()
                .put("M11_UI")
                .put("MN_HEADERS");
        // Feature PPV is supported if enable_ppv flag is set
        boolean enablePpv = ItvSession.getInstance().getContext().getResources().getBoolean(R.bool.enable_ppv);
		if (enablePpv) {
			features.put("PPV");
		}
        // putOpt leaves null fields out, and firmwareVersion reuses the OS release. A
        // JSONException stops filling, and the partial object is still returned.
        try {
            json.putOpt("mac", macAddress);
        	json.putOpt("uuid", uuid);
            json.putOpt("deviceName", deviceName);
            json.putOpt("deviceType", deviceFollowArgType);
            json.putOpt("deviceModel", deviceModel);
            json.putOpt("deviceBrand", deviceBrand);
            json.putOpt("deviceOs", devicePlatform);
            json.putOpt("appVersion", version);
            json.putOpt("deviceOsVersion", platformVersion);
            json.putOpt("ipAddress", ipAddress);
            json.putOpt("playerType", ItvFusionApp.getInstance().getPlayerType());
            json.putOpt("firmwareVersion", platformVersion);
            json.putOpt("casId", clientCasId);
            json.put("mscsDeviceType", ItvScreenType.getLocalScreenType(deviceType));
            json.put("locale", UIUtils.getCurrentLanguageCode());
            json.put("operator", operator).put("features", features); 
        } catch (JSONException e) {
        }

        return json;
    }

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getOperator() {
		return operator;
	}

	// utils

	private boolean setMacFromContext(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String intf = wm.getConnectionInfo().getMacAddress();
			if (INVALID_MAC.equals(intf)) {
				intf = generateMac(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
			}
			if (intf != null) {
				setMacAddress(context, intf);
				return true;
			}
			ItvLog.w("MAC_ADDRESS", "MAC address could not be set from CONTEXT");
			return false;
		} catch (Exception e) {
			ItvLog.w("MAC_ADDRESS", "MAC address could not be set from CONTEXT");
		}

		return false;
	}

	/**
	 * Last fallback. It fails only when ANDROID_ID is null or empty, because generateMac then
	 * returns null.
	 */
	private boolean setMacFromAndroidId(Context context) {
		String intf = generateMac(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

		if (intf != null) {
				setMacAddress(context, intf);
			return true;

		}

		return false;
	}

	/**
	* Update the macAddress in memory variable and persist into local storage.
	*/
	private void setMacAddress(Context context, String macAddress) {
		// The preference write is applied asynchronously, but the field is set at once, so the
		// constructor sees the new value straight away.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(STORED_MAC_KEY, macAddress);
		edit.apply();
		this.macAddress = macAddress;
	}

	/**
	 * A stored INVALID_MAC is deleted and reported as null so the constructor resolves again. Any
	 * other stored value is returned unchanged.
	 */
	protected String getStoredMacAddress(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		final String macAddress = sp.getString(STORED_MAC_KEY, null);
		if (INVALID_MAC.equals(macAddress)) {
			SharedPreferences.Editor edit = sp.edit();
			edit.remove(STORED_MAC_KEY).apply();
		} else {
			return macAddress;
		}
		return null;
	}

	/**
	 * Turns any non-empty string into six colon-separated pairs taken from 12 characters; null or
	 * empty input gives null.
	 */
	private String generateMac(String base) {
		if (base == null || base.length() == 0) {
			return null;
		}

		ItvLog.d(TAG, "base for mac generation " + base);

		int len = base.length();
		// Doubling runs 12/len times, which always reaches 12 characters. For example, "abc12" (5
		// characters) doubles twice to 20 characters. The cut below checks the original length, so
		// this string is kept and only its first 12 characters are read, giving
		// "ab:c1:2a:bc:12:ab".
		if (len < 12) {
			// repeat the base to be at least 12 characters
			int factor = 12 / base.length();
			for (int i = 0; i < factor; i++) {
				base += base;
			}
		}
		// For a 16-character base only the last 12 characters are kept, so "0123456789abcdef"
		// becomes "45:67:89:ab:cd:ef".
		if (len > 12) {
			// cut the last 12 characters of the base
			base = base.substring(len - 12);
		}

		String mac = "";

		for (int i = 0; i < 6; i++) {
			mac += ":" + base.substring(i * 2, 2 * (i + 1));
		}

		// remove first ":"
		mac = mac.substring(1);

		ItvLog.d(TAG, "generated mac " + mac);

		return mac;
	}

	/**
	* Fetch mac address from the vendor info,
	* and update mac in memory variable if the value is valid.
	*
	* @return True if fetched  vendor mac address is valid false otherwise
	*/
	private boolean getVendorMac(Context context) {
		// Only a non-empty value other than INVALID_MAC is accepted, and it is also saved to
		// preferences.
		String mac = VendorInfo.getMac(context);
		ItvLog.d(TAG, "getVendorMac=" + mac);
	    if (isValidMacAddress(mac)) {
			setMacAddress(context, mac);
	        return true;
	    }
	    return false;
	}

	/**
	 * Rejects only null, empty and INVALID_MAC; the format of the address is not checked.
	 */
	public static boolean isValidMacAddress(String mac) {
		return !TextUtils.isEmpty(mac) && !INVALID_MAC.equals(mac);
	}

	/**
	 * Putting null removes the key, so the next instance runs the full fallback chain; this
	 * instance's fields are untouched.
	 */
	public static void clearMacAddress(Context context) {
		// Clear mac address from preferences
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(STORED_MAC_KEY, null);
		edit.apply();
	}

	private void setVendorMacAddress(Context context) {
		// Tries VendorInfo once, and once more after RETRY_DELAY when
		// retry_getting_vendor_mac_address is true. On failure, macAddress becomes INVALID_MAC in
		// memory only, which the constructor's next check treats as invalid.
		if (!getVendorMac(context)) {
			if (context.getResources().getBoolean(R.bool.retry_getting_vendor_mac_address)) {
				// Wait and try again
				try {
					// An interrupt during the sleep is ignored, and the retry still runs.
					Thread.sleep(RETRY_DELAY);
				} catch (InterruptedException ignored) {
				}

				if (!getVendorMac(context)) {
					// Set invalid mac
					macAddress = INVALID_MAC;
				}
			} else {
				// Set invalid mac
				macAddress = INVALID_MAC;
			}
		}
	}

	private void populateVendorSerialNumber(Context context) {
	    // Stores the VendorInfo result as returned, which may be null.
	    serialNumber = VendorInfo.getSerialNumber(context);
		ItvLog.d(TAG, "populateVendorSerialNumber=" + serialNumber);
	}
}
