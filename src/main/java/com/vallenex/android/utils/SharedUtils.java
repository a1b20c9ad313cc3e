package com.vallenex.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ManagerHolder;
import com.vallenex.android.PRMManager;
import com.vallenex.android.R;
import com.vallenex.android.backoffice.configurables.NavItem;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.constants.PlayerType;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the app and the UI: connectivity, memory, store links, navigation ids and
 * recording messages.
 */
public final class SharedUtils {

	private static final String TAG = "SharedUtils";
	private static final String APP_STORE_LINK = "https://play.google.com/store/apps/details?id=";
	/** The view id of the cancel option when no other id is given (RecordingOptionClickListener). */
	private static final int CANCEL_OPTION_ID = -402;

	private SharedUtils() {
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as no network.
		return manager != null ? manager.getActiveNetworkInfo() : null;
	}

	public static boolean isConnectedOrConnectingToInternet(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A network still connecting counts here, unlike in isConnectedToInternet.
		return info != null && info.isConnectedOrConnecting();
	}

	public static boolean isConnectedToInternet(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * @return the type of the active network, {@link ConnectivityManager#TYPE_MOBILE} (0),
	 * {@link ConnectivityManager#TYPE_WIFI} (1), ..., or -1 when there is none
	 */
	public static int getActiveInternetConnectionType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A network that is only connecting gives -1.
		return info != null && info.isConnected() ? info.getType() : -1;
	}

	/**
	 * @return the name of the active network's type ("WIFI", "MOBILE", ...), "" when there is none
	 */
	public static String getNwIntefaceType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Names the type even while the network is not yet connected.
		return info != null ? info.getTypeName() : "";
	}

	/**
	 * @return the total memory of the device in MB (MemTotal of /proc/meminfo), or the heap limit
	 * of this process when that can not be read
	 */
	public static long getSystemMemory() {
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("MemTotal:")) {
					// Keeps the digits only, taking the unit as kB: "MemTotal: 3884572 kB" gives
					// 3884572 / 1024 = 3793 MB.
					return Long.parseLong(line.replaceAll("\\D", "")) / 1024;
				}
			}
		} catch (IOException | NumberFormatException e) {
			ItvLog.d(TAG, "getSystemMemory: " + e);
		}
		// Bytes to MB, e.g. 268435456 gives 256.
		return Runtime.getRuntime().maxMemory() / (1024 * 1024);
	}

	public static String getAppStoreLink(String packageName) {
		return APP_STORE_LINK + packageName;
	}

	/**
	 * A copy of the object made through a parcel, so no field is shared with the original.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Parcelable> T deepClone(T object) {
		Parcel parcel = Parcel.obtain();
		try {
			// The class name is written with the object, so readParcelable can find its CREATOR
			// through the class loader.
			parcel.writeParcelable(object, 0);
			// Rewinds to the start; reading from the write position would find no data.
			parcel.setDataPosition(0);
			return (T) parcel.readParcelable(object.getClass().getClassLoader());
		} finally {
			// The parcel goes back to the pool even when writing or reading throws.
			parcel.recycle();
		}
	}

	/**
	 * The id of the drawer menu item of a navigation item (the hash code of its id), found by
	 * {@link NavItem#getByContentType}; -1 when there is none.
	 */
	public static long getHeaderId(ManagerHolder holder, boolean isHome, boolean isVod, Stripe.ContentType contentType) {
		NavItem item = NavItem.getByContentType(holder.configManager.getNavigation(), isHome, isVod, contentType);
		// Ids with equal hash codes give the same header id; the int hash is widened to long.
		return item != null ? item.id.hashCode() : -1;
	}

	public static String getNoRecordingsMessage(Context context) {
		return context.getString(R.string.rec_msg_nt_no_recordings);
	}

	/**
	 * The question of the dialog that confirms removing a recording, chosen by the option's view id
	 * (a button text id). remDetailsMsg names the part removed (e.g. a season) of the title; ids
	 * of no removal option give "".
	 */
	public static String getRecordingDialogConfirmationMessage(Context context, String title, int viewId,
	                                                            String extraMsg, String remDetailsMsg) {
		boolean hasDetails = remDetailsMsg != null && !remDetailsMsg.isEmpty();
		// The three delete buttons share one question; the details name the removed part.
		if (viewId == R.string.rec_btn_delete_single || viewId == R.string.rec_btn_delete_series
				|| viewId == R.string.rec_btn_delete_season) {
			return hasDetails ? context.getString(R.string.rec_msg_confirm_delete_part, remDetailsMsg, title)
					: context.getString(R.string.rec_msg_confirm_delete, title);
		} else if (viewId == R.string.rec_btn_stop_single_dip) {
			return context.getString(R.string.rec_msg_confirm_stop, title);
		} else if (viewId == CANCEL_OPTION_ID || viewId == R.string.rec_btn_cancel_single
				|| viewId == R.string.rec_btn_cancel_episode || viewId == R.string.rec_btn_cancel_series) {
			return context.getString(R.string.rec_msg_confirm_cancel, title);
		}
		return "";
	}

	/**
	 * A time for the log, e.g. "2025-03-10 18:00:00".
	 */
	public static String slotit(long time) {
		// A new format on each call, as SimpleDateFormat is not thread-safe; Locale.ROOT keeps
		// ASCII digits; the device time zone applies.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(time));
	}

	/**
	 * Whether an encrypted smart highlight is played through the PRM of its channel (its DRM data,
	 * with the highlight's URL) rather than with protocol data fetched for the highlight alone.
	 * The Google (Cast) player gets no PRM data.
	 */
	public static boolean usePRMForSHL(boolean encrypted, PRMManager prmManager, PlayerType playerType) {
		// Without a PRM manager the highlight never goes through PRM.
		return encrypted && prmManager != null && playerType != PlayerType.GooglePlayer;
	}
}
