/*
 * Wraps one native streaming downloader to save HLS or DASH content for offline use, and reports
 * progress and results to a PlayerContentDownloaderCallbacks listener. The constructor creates the
 * native engine. download() opens a playback URL into a per-item folder, and the engine then calls
 * back into onVOStreamingDownloaderEvent. On OPEN_COMPLETE the video, audio and subtitle tracks
 * are chosen and the download starts, and END reports the finished manifest. While it runs, a
 * main-looper Runnable polls the engine state every 1500 ms. Delete, license renewal and license
 * checks reopen already saved content with OPEN_FOR_DELETE_RENEW_LICENSE. Event handling reads
 * currentItem and callbacks, so both must be set before download() is called.
 */
package com.vallenex.android.playback;

import static com.vallenex.android.interfaces.PlayableResource.Protocol.DASH;
import static com.vallenex.android.interfaces.PlayableResource.Protocol.HLS;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.itvfusion.devices.CasIdProvider;
import com.vallenex.android.offline.DownloadInfoStatus;
import com.vallenex.android.third_party.loggly.LogglyClient;
import com.vallenex.android.third_party.loggly.LogglyModel;
import com.telvinex.OSMPPlayerImpl.OSMPMultiViews.VOOSMPMultiViewsUtils;
import com.vallenex.android.utils.ItvLog;
import com.telvinex.OSMPPlayer.VOCommonPlayerAssetSelection.VOOSMPAssetProperty;
import com.telvinex.OSMPPlayer.VOOSMPDrmLicenseManager;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_DOWNLOADER_STATE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPVerificationInfo;
import com.telvinex.OSMPPlayerImpl.OSMPLicenseManager.VOOSMPLicenseManager;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloader;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderInitParam;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderListener;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderOpenParam;
import com.telvinex.VOOSMPStreamingDownloaderImpl.VOOSMPStreamingDownloaderImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The class is itself the engine's listener, so every callback arrives here and acts on the single
 * m_downloader and the shared currentItem.
 */
public class CDownloader implements VOOSMPStreamingDownloaderListener {
	private static final String TAG = "CDownloader";
	/**
	 * PROPERTY_KEY_BITRATE is read from each video track's property list in selectVideo, and
	 * PROPERTY_KEY_LANGUAGE from each audio and subtitle track in selectAudio and selectSubtitle.
	 */
	private static final String PROPERTY_KEY_BITRATE = "bitrate";
	private static final String PROPERTY_KEY_CODEC = "codec";
	private static final String PROPERTY_KEY_TYPE = "type";
	private static final String PROPERTY_KEY_LANGUAGE = "language";
	/**
	 * Assigned in the static block at the end of the class. It captures the quoted, optionally
	 * negative integer after "Remaining Time" in the license info text, so "Remaining Time" : "-5"
	 * yields group 1 = "-5".
	 */
	private static final Pattern patternLicenseRemainingTime;

	private LogglyClient logglyClient;
	private MinervaPlayer minervaPlayer;
	private Context m_context;

	/**
	 * Starts as true and becomes false only when the static loader below fails to load the
	 * library.
	 */
	private static boolean m_bDRMExist = true;

	static {
		// Both Exception and UnsatisfiedLinkError are caught. A missing native library throws an
		// Error rather than an Exception, and catching it keeps class initialisation from failing.
		String libName = CasIdProvider.getDRMLibrarySOName();
		try {
			m_bDRMExist = true;
			System.loadLibrary(libName);
		} catch (Exception e) {
			m_bDRMExist = false;
			e.printStackTrace();
		} catch (UnsatisfiedLinkError e) {
			m_bDRMExist = false;
			e.printStackTrace();
		}
		if (!m_bDRMExist) {
			ItvLog.d(TAG, "Can't loadLibrary - " + libName);
		}
	}

	/**
	 * Null before createDownloader and after destroy. Each private wrapper checks it and returns
	 * VO_OSMP_ERR_IMPLEMENT, or a fallback value, instead of throwing.
	 */
	private VOOSMPStreamingDownloader m_downloader = null;

	/**
	 * Builds and initialises a new engine with this object as listener. A license manager is
	 * attached only for a DASH resource. setupDrm runs after init because its wrappers do nothing
	 * while m_downloader is null. Only init's return code reaches the caller; the setupDrm results
	 * are ignored.
	 */
	public VO_OSMP_RETURN_CODE createDownloader(PlayableResource playableResource) {
		m_downloader = new VOOSMPStreamingDownloaderImpl();
		String szApkPath = VOOSMPMultiViewsUtils.getUserNativeLibPath(m_context);
		szApkPath = szApkPath + "/";
		ItvLog.d(TAG, "APK path:" + szApkPath);

		VOOSMPStreamingDownloaderInitParam initParam = new VOOSMPStreamingDownloaderInitParam();
		initParam.setContext(m_context);
		initParam.setLibraryPath(szApkPath);
		initParam.setDrmLicenseManager(getDrmLicenseManager(playableResource));

		VO_OSMP_RETURN_CODE ret = m_downloader.init(this, initParam);

		setupDrm(m_context, playableResource, this);

		return ret;
	}

	/**
	 * Returns null unless the resource is non-null and DASH. In that case it builds a single
	 * preference map whose LA_URL is the resource's license URL, with an empty string turned into
	 * null, so a missing server and a blank one are passed the same way.
	 */
	private static VOOSMPDrmLicenseManager getDrmLicenseManager(PlayableResource playableResource) {
		VOOSMPDrmLicenseManager licenseManager = null;
		if (playableResource != null) {
			String server = (String) playableResource.getProtocolData("PROTOCOL_DATA_LICENSE_URL");
			if (playableResource.getPlayableProtocol().equals(PlayableResource.Protocol.DASH)) {
				HashMap<String, Object> drmpreference = new HashMap<>();
				drmpreference.put("DRM_TYPE", 2);
				drmpreference.put("LA_URL", "".equals(server)?null:server);
				drmpreference.put("CUSTOM_DATA", null);
				drmpreference.put("LICENSE_RETRIEVER", null);
				licenseManager = VOOSMPLicenseManager.newLicenseManager();
				licenseManager.addPreference(drmpreference);
			}
		}
		return licenseManager;
	}

	/**
	 * A null resource falls back to HLS. A protocol that is neither HLS nor DASH gets no DRM
	 * library, but it still gets the DRM file path under the app's user path and the configuration
	 * string.
	 */
	private static void setupDrm(Context context, PlayableResource playableResource, CDownloader downloader) {
		PlayableResource.Protocol protocol = HLS;
		if (playableResource != null) {
			protocol = playableResource.getPlayableProtocol();
		}
		if (protocol.equals(HLS)) {
			downloader.setDRMLibrary(CasIdProvider.getHLSDRMLibraryName(), CasIdProvider.getHLSDRMLibraryAPIName());
		} else if (protocol.equals(DASH)) {
			downloader.setDRMLibrary(CasIdProvider.getDASHDRMLibraryName(), CasIdProvider.getDASHDRMLibraryAPIName());
		}
		downloader.setDRMFilePath(VOOSMPMultiViewsUtils.getUserPath(context));
		downloader.addConfiguration("{\"UUIDPrefix\":\"\"}");
	}

	/**
	 * Reports UNINITIALIZED when no engine exists. destroy, download and updateStatus compare
	 * ordinals of this result, so they depend on the declaration order of
	 * VO_OSMP_DOWNLOADER_STATE.
	 */
	private VO_OSMP_DOWNLOADER_STATE getStatus() {
		if (m_downloader == null) {
			return VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_UNINITIALIZED;
		}
		return m_downloader.getCurrentState();
	}

	/**
	 * This wrapper and the ones after it forward to the engine when it exists. Without an engine
	 * they return VO_OSMP_ERR_IMPLEMENT, except getDRMUniqueIdentifier, which returns that code's
	 * text, and getDRMKeyExpiredStatus, which returns VO_OSMP_DRM_KEY_EXPIRED_ERROR.
	 */
	private VO_OSMP_RETURN_CODE setDRMVerificationInfo(VOOSMPVerificationInfo vVerificationInfo) {
		if (m_downloader != null) {
			return m_downloader.setDRMVerificationInfo(vVerificationInfo);
		}
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}

	@Deprecated
	private VO_OSMP_RETURN_CODE setDRMUniqueIdentifier(String drmUniqueIdentifier) {
		if (m_downloader != null) {
			return m_downloader.setDRMUniqueIdentifier(drmUniqueIdentifier);
		}
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}

	private String getDRMUniqueIdentifier() {
		if (m_downloader != null) {
			return m_downloader.getDRMUniqueIdentifier();
		}
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT.toString();
	}

	private VO_OSMP_RETURN_CODE setDRMLibrary(String library, String api) {
		if (m_downloader != null) {
			return m_downloader.setDRMLibrary(library, api);
		}
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}

	private VO_OSMP_RETURN_CODE setDRMFilePath(String path) {
		if (m_downloader != null) {
			return m_downloader.setDRMFilePath(path);
		}
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}

	private VO_OSMP_DRM_KEY_EXPIRED_STATUS getDRMKeyExpiredStatus() {
		if (m_downloader != null) {
			return m_downloader.getDRMKeyExpiredStatus();
		}
		return VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_ERROR;
	}

	private VO_OSMP_RETURN_CODE addConfiguration(String params) {
		if (m_downloader != null) {
			return m_downloader.addConfiguration(params);
		}
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}

	/**
	 * Logs the current license info first, which opens and closes the content once, then opens it
	 * again and asks the engine to renew. The renewDRMLicense result is ignored and the session is
	 * left open. onDRMEvent closes it when the engine reports DRM_KEY_READY or DRM_FAIL.
	 */
	private VO_OSMP_RETURN_CODE renewLicense(String url, String path, PlayableResource playableResource) {
		if (m_downloader != null) {
			ItvLog.d(TAG, "renew license, source is %s", url);
			ItvLog.i(TAG, "license info before renew: " + getLicenseInfo(url, path, playableResource));
			VO_OSMP_RETURN_CODE code = open(url, OPEN_FOR_DELETE_RENEW_LICENSE, path, playableResource);
			if (VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE != code) {
				return code;
			}
			m_downloader.renewDRMLicense();
			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		}
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}

	/**
	 * Needs an open session, which it closes again. On an open or close failure it returns the
	 * return code's name instead of the license text. parseRemainingTimeKeys finds no match in
	 * that name, so checkExpiredKeys treats such a failure as zero remaining time, which counts as
	 * expired.
	 */
	private String getLicenseInfo(String url, String path, PlayableResource playableResource) {
		if (m_downloader != null) {
			ItvLog.d(TAG, "get license info, source is %s", url);
			VO_OSMP_RETURN_CODE code = open(url, OPEN_FOR_DELETE_RENEW_LICENSE, path, playableResource);
			if (VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE != code) {
				return code.toString();
			}
			String licenseInfo = m_downloader.getDRMLicenseInfo();
			code = closeInternal();
			if (VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE != code) {
				return code.toString();
			}
			return licenseInfo;
		}
		return null;
	}

	/**
	 * Returns the first failing code among open, deleteContent and close, or the close result when
	 * all three succeed.
	 */
	private VO_OSMP_RETURN_CODE deleteInternal(String url, String path, PlayableResource playableResource) {
		if (m_downloader != null) {
			ItvLog.d(TAG, "delete, source is %s", url);
			VO_OSMP_RETURN_CODE code = open(url, OPEN_FOR_DELETE_RENEW_LICENSE, path, playableResource);
			if (VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE != code) {
				return code;
			}
			// Delete needs an open session on the same URL. Once open succeeds, the session is
			// closed whether or not delete succeeds.
			code = m_downloader.deleteContent(url);
			if (VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE != code) {
				closeInternal();
				return code;
			}
			code = closeInternal();
			return code;
		}
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}

	private VO_OSMP_RETURN_CODE closeInternal() {
		if (m_downloader != null) {
			return m_downloader.close();
		}
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}

	private VO_OSMP_RETURN_CODE startInternal() {
		// The RuntimeException is only passed to the logger to record the caller's stack trace; it
		// is never thrown.
		ItvLog.d(TAG, "------------------- start()", new RuntimeException("------------------- start()"));
		if (m_downloader != null) {
			return m_downloader.start();
		}
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}

	private VO_OSMP_RETURN_CODE stopInternal() {
		if (m_downloader != null) {
			return m_downloader.stop();
		}
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}

	private VO_OSMP_RETURN_CODE pauseInternal() {
		if (m_downloader != null) {
			return m_downloader.pause();
		}
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}

	private VO_OSMP_RETURN_CODE resumeInternal() {
		if (m_downloader != null) {
			return m_downloader.resume();
		}
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}

	/**
	 * Returns 0 when there is no engine or no progress info, which updateStatus treats as unknown
	 * progress.
	 */
	private long getDownloadedStreamDuration() {
		long result = 0;
		if (m_downloader != null) {
			VOOSMPStreamingDownloaderProgressInfo progressInfo = m_downloader.getDuration();
			if (progressInfo != null) {
				result = progressInfo.getDownloadedStreamDuration();
			}
		}
		return result;
	}

	/**
	 * Read from a fresh getDuration call, separate from the one for the downloaded duration, so
	 * both values are sampled at slightly different moments.
	 */
	private long getTotalStreamDuration() {
		long result = 0;
		if (m_downloader != null) {
			VOOSMPStreamingDownloaderProgressInfo progressInfo = m_downloader.getDuration();
			if (progressInfo != null) {
				result = progressInfo.getTotalStreamDuration();
			}
		}
		return result;
	}

	/**
	 * Deletes through the engine without first opening a session, unlike deleteInternal.
	 */
	private VO_OSMP_RETURN_CODE deleteContent(String szUrl) {
		VO_OSMP_RETURN_CODE ret = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
		if (m_downloader != null) {
			ret = m_downloader.deleteContent(szUrl);
		}
		return ret;
	}

	/**
	 * Stop and close are called only when the state's ordinal is past INITIALIZED, meaning content
	 * has been opened. Clearing m_downloader afterwards makes every wrapper, and a second destroy,
	 * return VO_OSMP_ERR_IMPLEMENT.
	 */
	public VO_OSMP_RETURN_CODE destroy() {
		VO_OSMP_RETURN_CODE ret = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
		if (m_downloader != null) {
			if (getStatus().ordinal() > VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_INITIALIZED.ordinal()) {
				stopInternal();
				closeInternal();
			}
			ret = m_downloader.destroy();
			m_downloader = null;
		}
		return ret;
	}

	/**
	 * option is OPEN_FOR_DOWNLOAD or OPEN_FOR_DELETE_RENEW_LICENSE. DRM setup is added only when
	 * the resource is encrypted and ItvEdgeManager.CAS_SERVER is non-null. HLS passes CAS_SERVER
	 * as verification info with data flag 1. Any other protocol attaches getDrmLicenseManager's
	 * result to the open parameters, which is null unless the protocol is DASH.
	 */
	private VO_OSMP_RETURN_CODE open(String szUrl, int option, String downloadFolderPath, PlayableResource playableResource) {
		ItvLog.d(TAG, "-------------- open() source=" + szUrl + ", localDir=" + downloadFolderPath, new RuntimeException("-------------- open"));
		VO_OSMP_RETURN_CODE ret = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
		if (m_downloader != null) {
			// Added on every open, so each session is configured the same way, including sessions
			// opened only to delete content or handle licenses.
			m_downloader.addConfiguration("{\"http302redirect\": \"true\"}");

			PlayableResource.Protocol protocol = HLS;
			if (playableResource != null) {
				protocol = playableResource.getPlayableProtocol();
			}
			boolean isDrmProtected = playableResource != null && playableResource.isEncrypted();

			VOOSMPStreamingDownloaderOpenParam openParam = new VOOSMPStreamingDownloaderOpenParam();
			if (isDrmProtected && ItvEdgeManager.CAS_SERVER != null) {
				if (protocol.equals(HLS)) {
					ItvLog.d(TAG, "open() {1} setDRMVerificationInfo");
					VOOSMPVerificationInfo verificationInfo = new VOOSMPVerificationInfo();
					verificationInfo.setDataFlag(1);
					verificationInfo.setVerificationString(ItvEdgeManager.CAS_SERVER);
					m_downloader.setDRMVerificationInfo(verificationInfo);
				} else {
					ItvLog.d(TAG, "open() {2} setDrmLicenseManager");
					openParam.setDrmLicenseManager(getDrmLicenseManager(playableResource));
				}
			}
			// The target folder goes to open as its third argument, so the parameter object's
			// download directory stays null.
			openParam.setDownloadDir(null);

			ret = m_downloader.open(szUrl, option, downloadFolderPath, openParam);
			ItvLog.d(TAG, "open() result=" + ret);
		}
		return ret;
	}

	@Override
	public VO_OSMP_RETURN_CODE onVOStreamingDownloaderEvent(VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID nID, int nParam1, int nParam2, Object nParam3) {
		ItvLog.d(TAG, "-------------------- onVOStreamingDownloaderEvent: " + nID);
		switch (nID) {
		case VO_OSMP_CB_STREAMING_DOWNLOADER_OPEN_COMPLETE:
		case VO_OSMP_CB_STREAMING_DOWNLOADER_MANIFEST_OK:
		case VO_OSMP_CB_STREAMING_DOWNLOADER_START_DOWNLOADING:
		case VO_OSMP_CB_STREAMING_DOWNLOADER_SYNC_AUTHENTICATION_DRM_SERVER_INFO:
		case VO_OSMP_CB_STREAMING_DOWNLOADER_EXTERNAL_SUBTITLE_OK:
		case VO_OSMP_CB_STREAMING_DOWNLOADER_DRM_UNIQUE_IDENTIFIER_READY:
		case VO_OSMP_CB_STREAMING_DOWNLOADER_PROVISION_FINISH:
			if (nID == VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_OPEN_COMPLETE) {
				// Every listed key status, and every other status, leads to
				// selectAssetsAndStart(currentItem). Only the non-expired branch starts progress
				// polling here; START_DOWNLOADING starts it as well. Because currentItem is
				// dereferenced, it must be set before download().
				VO_OSMP_DRM_KEY_EXPIRED_STATUS status = m_downloader.getDRMKeyExpiredStatus();
				if (status == VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_YES
				||  status == VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_NOT_PREPARE
				||  status == VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_ERROR
				||  status == VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_NOT_FOUND) {
					ItvLog.d(TAG, "Received " + status.name() + ", stop or continue?");
					selectAssetsAndStart(currentItem);
				} else {
					ItvLog.d(TAG, "onVOStreamingDownloaderEvent select download assets and start");
					selectAssetsAndStart(currentItem);
					startProgressUpdate();
				}
				String retLicInf = m_downloader.getDRMLicenseInfo();
				ItvLog.i(TAG, "Get DRM license info is: " + retLicInf);
				// Runs after assets have been selected and the license info logged, and reports to
				// logglyClient only for the failing key statuses.
				processLogglyError(status, nParam1);
			} else if (nID == VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_MANIFEST_OK) {
				ItvLog.d(TAG, "onVOStreamingDownloaderEvent manifest filename onVOStreamingDownloaderEvent VO_OSMP_CB_STREAMING_DOWNLOADER_MANIFEST_OK arg3=" + nParam3);
				// String concatenation turns a null nParam3 into the text "null". The path is kept
				// until END hands it to notifyDownloaded.
				downloadManifestFilePath = nParam3 + "";
			} else if (nID == VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_START_DOWNLOADING) {
				ItvLog.i(TAG, "onVOStreamingDownloaderEvent startDownload " + nParam3);
				startProgressUpdate();
			} else if (nID == VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_EXTERNAL_SUBTITLE_OK) {
				ItvLog.i(TAG, "Subtitle download finished. " + nParam3);
			} else if (nID == VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_DRM_UNIQUE_IDENTIFIER_READY) {
				ItvLog.i(TAG, "streaming downloader drm unique identifier ready");
			} else if (nID == VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_PROVISION_FINISH) {
				ItvLog.i(TAG, "streaming downloader provision finish");
			}
			break;
		case VO_OSMP_CB_STREAMING_DOWNLOADER_END:
			notifyDownloaded(downloadManifestFilePath);
			// Cleared after reporting, so a later END without a new MANIFEST_OK passes null.
			downloadManifestFilePath = null;
			break;
		case VO_OSMP_CB_STREAMING_DOWNLOADER_LIVE_STREAM_NOT_SUPPORT:
			notifyError(nID);
			break;
		case VO_OSMP_CB_STREAMING_DOWNLOADER_LISENCE_CHECK_FAIL:
		case VO_OSMP_CB_STREAMING_DOWNLOADER_CREATE_FOLDER_FAIL:
		case VO_OSMP_CB_STREAMING_DOWNLOADER_DOWNLOAD_MANIFEST_FAIL:
			// These failures report the error first and then close the session, so the next
			// download() sees a state outside OPENING..PAUSED and can open again.
			notifyError(nID);
			closeInternal();
			break;
		case VO_OSMP_CB_STREAMING_DOWNLOADER_DRM_FAIL:
		case VO_OSMP_CB_STREAMING_DOWNLOADER_DRM_KEY_READY:
			onDRMEvent(nID, nParam1, nParam2, nParam3);
			break;
		default:
			break;
		}

		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	/**
	 * Closes the session before notifying, for both license outcomes. With a null currentItem it
	 * only closes. DRM_FAIL calls onDrmLicenseExpired only for an item that already has a
	 * downloaded file path, and then always reports an error. DRM_KEY_READY calls
	 * onDrmLicenseUpdated.
	 */
	private void onDRMEvent(VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID event, int nParam1, int nParam2, Object nParam3) {
		ItvLog.d(TAG, "onDRMEvent event= "+event);
		switch(event){
			case VO_OSMP_CB_STREAMING_DOWNLOADER_DRM_FAIL:
			case VO_OSMP_CB_STREAMING_DOWNLOADER_DRM_KEY_READY:
				ItvLog.d(TAG, "onDRMEvent license result: "+event.toString());
				closeInternal();
				if(currentItem!=null) {
					if(event==VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_DRM_FAIL){
						if(callbacks!=null && currentItem.getDownloadedFilePath()!=null) callbacks.onDrmLicenseExpired(currentItem);
						notifyError(event);
					}else if(event==VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_DRM_KEY_READY) {
						if(callbacks!=null) {
							callbacks.onDrmLicenseUpdated(currentItem);
						}
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Sends only for the six listed key statuses, and only when currentItem is a CommonInfo and a
	 * session manager exists. The engine's nParam1 is sent as the error code text, together with
	 * the status name and the fixed level "MEDIUM".
	 */
	private void processLogglyError(VO_OSMP_DRM_KEY_EXPIRED_STATUS status, int nParam1) {
					if (
							   status == VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_YES
							|| status == VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_NOT_PREPARE
							|| status == VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_ERROR
							|| status == VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_NOT_FOUND
							|| status == VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_UNSUPPORTED
							|| status == VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_LIB_NOT_LOADED
					) {
						if ((currentItem instanceof CommonInfo) && sessionDataManager != null) {
							String playerVersion = minervaPlayer.getPlayerVersion();
							String drmVersion = minervaPlayer.getDrmVersion();
							LogglyModel logglyModel = LogglyModel.forPlayer(playerVersion, drmVersion, sessionDataManager,
									(CommonInfo) currentItem,
									currentItem.getDownloadPlayableResource() != null ? currentItem.getDownloadPlayableResource().getPlaybackUrl() : null,
									nParam1 + "",
									status.toString(),
									"MEDIUM",
									null);
							logglyModel.logContext.module = TAG;
							logglyClient.send(logglyModel);
						}
					}
	}

	/**
	 * Polling stops first, without a final poll, so no later InProgress update follows the Failed
	 * status. The exception message is the event name, for example
	 * "VO_OSMP_CB_STREAMING_DOWNLOADER_DRM_FAIL".
	 */
	private void notifyError(VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID event) {
		ItvLog.d(TAG, "Error Error Error Error Error Error Error Error Error Error Error Error");
		stopProgressUpdate(false);
		if (callbacks != null) {
			notifyStatusUpdate(DownloadInfoStatus.Failed, 0);
			callbacks.onError(currentItem, new RuntimeException(event.name()));
		}
	}

	/**
	 * Polling stops before Ok is reported. The reported size comes from
	 * ContentDownloaderUtils.getDownloadedSize applied to the manifest path.
	 */
	private void notifyDownloaded(String manifestPath) {
		stopProgressUpdate(false);
		if (callbacks != null) {
			notifyStatusUpdate(DownloadInfoStatus.Ok, 0);
			callbacks.onDownloaded(currentItem, ContentDownloaderUtils.getDownloadedSize(manifestPath), manifestPath);
		}
	}

	private void notifyStatusUpdate(DownloadInfoStatus state, int downloadingProgress) {
		if (callbacks != null) {
			callbacks.onStatusUpdate(currentItem, state, downloadingProgress);
		}
	}

	/**
	 * Video, audio and subtitle choices are made first and committed in one commitSelection before
	 * starting. The commit result is only logged, and an exception from start is caught so it
	 * never reaches the engine's callback.
	 */
	public void selectAssetsAndStart(DownloadContentInfo downloadContentInfo) {
		if (m_downloader != null) {
			selectVideo(downloadContentInfo.getDownloadPreferredBitrate());
			selectAudio(downloadContentInfo.getDownloadPreferredAudioLanguages());
			selectSubtitle(downloadContentInfo.getDownloadPreferredSubtitleLanguages());

			VO_OSMP_RETURN_CODE returnCod = m_downloader.commitSelection();
			ItvLog.d(TAG, "selectAssetsAndStart commitSelection returnCod= " + returnCod);
			try {
				startInternal();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Track type codes passed to selectMultiTracks.
	 */
	private static final int Asset_Type_Audio = 0;
	private static final int Asset_Type_Video = 1;
	private static final int Asset_Type_Subtitle = 2;

	/**
	 * Open options passed to the engine's open. Deletes, renewals and license checks all use
	 * OPEN_FOR_DELETE_RENEW_LICENSE.
	 */
	private static final int OPEN_FOR_DOWNLOAD = 0;
	private static final int OPEN_FOR_DELETE_RENEW_LICENSE = 2;

	/**
	 * Picks the single video track with the highest bitrate not above preferredBitrate, and falls
	 * back to the lowest one when none fits. Example: bitrates [3000, 800, 1500] with a preference
	 * of 1600 sort to (1,800), (2,1500), (0,3000), and index 2 is chosen. A preference of 500
	 * keeps (1,800). With no tracks nothing is selected.
	 */
	private void selectVideo(long preferredBitrate) {
		if (m_downloader != null) {
			int count = m_downloader.getVideoCount();
			List<Pair<Integer, Integer>> bitrates = new ArrayList<>(count);
			for (int i = 0; i < count; i++) {
				VOOSMPAssetProperty property = m_downloader.getVideoProperty(i);
				if (property.getPropertyCount() == 0) {
					// A track with no properties is given bitrate 0. It therefore sorts first and
					// never exceeds the preference.
					bitrates.add(new Pair<>(i, 0));
					ItvLog.i(TAG, "selectVideo bitrates[" + i + "] add=0L (unknown)");
				} else {
					String bitrateString = DownloaderUtils.getPropertyValue(property, PROPERTY_KEY_BITRATE);
					// strip the four-character suffix after the number
					if (bitrateString.length() > 4) {
						// A value of four characters or fewer is parsed whole. A value that fails
						// to parse becomes bitrate 0.
						bitrateString = bitrateString.substring(0, bitrateString.length() - 4);
					}
					int bitrate = 0;
					try {
						bitrate = Integer.parseInt(bitrateString);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					bitrates.add(new Pair<>(i, bitrate));
					ItvLog.i(TAG, "selectVideo bitrates[" + i + "] add=" + bitrate);
				}
			}
			// Collections.sort is stable, so tracks with equal bitrates keep their index order.
			// The loop below then ends on the last of them.
			Collections.sort(bitrates, (o1, o2) -> Integer.compare(o1.second, o2.second));
			for (Pair<Integer, Integer> entry : bitrates) {
				ItvLog.d(TAG, "SORTED selectVideo bitrates[" + entry.first + "]=" + entry.second);
			}
			// highest bitrate not above the preferred one, else the lowest available
			Pair<Integer, Integer> selectedIndexBitratePair = count > 0 ? bitrates.get(0) : null;
			for (Pair<Integer, Integer> pair : bitrates) {
				if (pair.second > preferredBitrate) {
					break;
				}
				selectedIndexBitratePair = pair;
			}
			if (selectedIndexBitratePair != null) {
				ItvLog.d(TAG, String.format("selectVideo preferredBitrate=%s, option selected index[%s] - bitrate=%s", preferredBitrate, selectedIndexBitratePair.first, selectedIndexBitratePair.second));
				int intBiterates[] = {selectedIndexBitratePair.first};
				m_downloader.selectMultiTracks(intBiterates, Asset_Type_Video);
			} else {
				ItvLog.d(TAG, "selectVideo selectedIndexBitratePair is NULL!!!");
			}
		}
	}

	/**
	 * Each track's language is normalised with filerLanguageValue, and tracks with no properties
	 * are labelled "N/A". Every track returned by findPreferredLanguageOptions is selected. If
	 * none matches, the first audio track is selected, and with no tracks nothing is.
	 */
	private void selectAudio(String preferredLanguages[]) {
		if (m_downloader != null) {
			int count = m_downloader.getAudioCount();
			List<Pair<Integer, String>> languages = new ArrayList<>(count);
			for (int i = 0; i < count; i++) {
				VOOSMPAssetProperty property = m_downloader.getAudioProperty(i);
				if (property.getPropertyCount() == 0) {
					languages.add(new Pair<>(i, "N/A"));
					ItvLog.i(TAG, "selectAudio languages[" + i + "] add=N/A (unknown)");
				} else {
					String language = DownloaderUtils.getPropertyValue(property, PROPERTY_KEY_LANGUAGE);
					String _language = DownloaderUtils.filerLanguageValue(language);
					languages.add(new Pair<>(i, _language));
					ItvLog.i(TAG, "selectAudio languages[" + i + "] add=" + _language + ", originalValue=" + language);
				}
			}
			List<Pair<Integer, String>> selectedIndexLanguagePairList = ContentDownloaderUtils.findPreferredLanguageOptions(languages, preferredLanguages);
			if (selectedIndexLanguagePairList == null || selectedIndexLanguagePairList.size() == 0) {
				selectedIndexLanguagePairList = languages.size() > 0 ? Collections.singletonList(languages.get(0)) : null;
			}
			if (selectedIndexLanguagePairList != null && selectedIndexLanguagePairList.size() > 0) {
				List<Integer> intLanguageList = new ArrayList<>(selectedIndexLanguagePairList.size());
				for (Pair<Integer, String> pair : selectedIndexLanguagePairList) {
					ItvLog.d(TAG, String.format("selectAudio preferredLanguages=%s, option selected index[%s] - language=%s", Arrays.toString(preferredLanguages), pair.first, pair.second));
					intLanguageList.add(pair.first);
				}
				m_downloader.selectMultiTracks(DownloaderUtils.convertIntegers(intLanguageList), Asset_Type_Audio);
			}
		}
	}

	/**
	 * Same rules as selectAudio. Because of the first-track fallback, a subtitle track is
	 * downloaded whenever one exists, even if it matches no preferred language.
	 */
	private void selectSubtitle(String preferredLanguages[]) {
		if (m_downloader != null) {
			int count = m_downloader.getSubtitleCount();
			List<Pair<Integer, String>> languages = new ArrayList<>(count);
			for (int i = 0; i < count; i++) {
				VOOSMPAssetProperty property = m_downloader.getSubtitleProperty(i);
				if (property.getPropertyCount() == 0) {
					languages.add(new Pair<>(i, "N/A"));
					ItvLog.i(TAG, "selectSubtitle languages[" + i + "] add=N/A (unknown)");
				} else {
					String language = DownloaderUtils.getPropertyValue(property, PROPERTY_KEY_LANGUAGE);
					String _language = DownloaderUtils.filerLanguageValue(language);
					languages.add(new Pair<>(i, _language));
					ItvLog.i(TAG, "selectSubtitle languages[" + i + "] add=" + _language + ", originalValue=" + language);
				}
			}
			List<Pair<Integer, String>> selectedIndexLanguagePairList = ContentDownloaderUtils.findPreferredLanguageOptions(languages, preferredLanguages);
			if (selectedIndexLanguagePairList == null || selectedIndexLanguagePairList.size() == 0) {
				selectedIndexLanguagePairList = languages.size() > 0 ? Collections.singletonList(languages.get(0)) : null;
			}
			if (selectedIndexLanguagePairList != null && selectedIndexLanguagePairList.size() > 0) {
				List<Integer> intLanguageList = new ArrayList<>(selectedIndexLanguagePairList.size());
				for (Pair<Integer, String> pair : selectedIndexLanguagePairList) {
					ItvLog.d(TAG, String.format("selectSubtitle preferredLanguages=%s, option selected index[%s] - language=%s", Arrays.toString(preferredLanguages), pair.first, pair.second));
					intLanguageList.add(pair.first);
				}
				m_downloader.selectMultiTracks(DownloaderUtils.convertIntegers(intLanguageList), Asset_Type_Subtitle);
			}
		}
	}

	/**
	 * Bound to the main looper, so polling, and the onInitialized post in add(), run on the main
	 * thread.
	 */
	private Handler progressHandler = new Handler(Looper.getMainLooper());

	private Runnable updateProgressRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				updateStatus();
			} finally {
				// Rescheduling in finally keeps polling alive even if updateStatus throws. The
				// loop ends only through removeCallbacks in the progress helpers.
				progressHandler.postDelayed(updateProgressRunnable, 1500);
			}
		}
	};

	/**
	 * Skips reporting while the engine is only INITIALIZED. The percentage is truncated: 45 of 120
	 * gives 37.5, reported as 37. A total of 0 reports 0.
	 */
	private void updateStatus() {
		VO_OSMP_DOWNLOADER_STATE status = getStatus();
		ItvLog.d(TAG, "----------------- updateStatus() status=" + status);
		if (status != VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_INITIALIZED) {
			long downloadedSize = getDownloadedStreamDuration();
			long totalSize = getTotalStreamDuration();
			float downloadingProgress = 0f;
			if (totalSize > 0) {
				downloadingProgress = downloadedSize / (float) totalSize * 100f;
				ItvLog.d(TAG, "updateStatus() downloadingProgress=" + downloadingProgress);
			}
			notifyStatusUpdate(getDownloadInfoState(status), (int) downloadingProgress);
		}
	}

	/**
	 * OPENED already counts as InProgress, and STOPPED and DESTROYED both count as Failed.
	 */
	private DownloadInfoStatus getDownloadInfoState(VO_OSMP_DOWNLOADER_STATE state) {
		switch (state) {
		case VO_OSMP_DOWNLOADER_STATE_UNINITIALIZED:
			return DownloadInfoStatus.Unknown;
		case VO_OSMP_DOWNLOADER_STATE_INITIALIZED:
		case VO_OSMP_DOWNLOADER_STATE_OPENING:
			return DownloadInfoStatus.Pending;
		case VO_OSMP_DOWNLOADER_STATE_OPENED:
		case VO_OSMP_DOWNLOADER_STATE_DOWNLOADING:
			return DownloadInfoStatus.InProgress;
		case VO_OSMP_DOWNLOADER_STATE_PAUSED:
			return DownloadInfoStatus.Paused;
		case VO_OSMP_DOWNLOADER_STATE_STOPPED:
		case VO_OSMP_DOWNLOADER_STATE_DESTROYED:
			return DownloadInfoStatus.Failed;
		default:
			return DownloadInfoStatus.Unknown;
		}
	}

	/**
	 * Removing pending posts first keeps a single polling loop. The first poll runs at once on the
	 * calling thread, and later polls run on the main looper.
	 */
	private void startProgressUpdate() {
		progressHandler.removeCallbacks(updateProgressRunnable);
		updateProgressRunnable.run();
	}

	/**
	 * With finalUpdate true, one last status poll is reported after polling stops, as suspend does
	 * after a successful pause.
	 */
	private void stopProgressUpdate(boolean finalUpdate) {
		progressHandler.removeCallbacks(updateProgressRunnable);
		if (finalUpdate) {
			updateStatus();
		}
	}

	public boolean checkExpiredKeysAndNotify(DownloadContentInfo downloadContentInfo) {
		return checkExpiredKeys(downloadContentInfo);
	}

	/**
	 * Appends the download id as a subfolder, so base path "base" and id 42 give "base/42".
	 */
	private String getDownloadSavePathPlayerFinal(DownloadContentInfo downloadContentInfo) {
		return downloadContentInfo.getDownloadSavePathPlayer() + "/" + downloadContentInfo.getDownloadId();
	}

	/**
	 * Returns 0 for null text, no match or an unparseable number. For example "\"Remaining Time\":
	 * \"3600\"" gives 3600.
	 */
	private int parseRemainingTimeKeys(String licenseInfo) {
		int remainingTime = 0;
		if (licenseInfo != null) {
			Matcher matcher = patternLicenseRemainingTime.matcher(licenseInfo);
			if (matcher.find()) {
				String remainingTimeStr = matcher.group(1);
				if (remainingTimeStr != null) {
					try {
						remainingTime = Integer.parseInt(remainingTimeStr);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return remainingTime;
	}

	/**
	 * Unencrypted or null items are never reported as expired. For encrypted items any remaining
	 * time of 0 or less counts as expired, and that includes license info that could not be read
	 * or parsed.
	 */
	private boolean checkExpiredKeys(DownloadContentInfo downloadContentInfo) {
		ItvLog.d(TAG, "checkExpiredKeys downloadContentInfo=" + downloadContentInfo);
		if (downloadContentInfo != null && downloadContentInfo.isEncrypted()) {
			String licenseInfo = getLicenseInfo(downloadContentInfo.getDownloadedFilePath(), getDownloadSavePathPlayerFinal(downloadContentInfo), downloadContentInfo.getDownloadPlayableResource());
			ItvLog.d(TAG, "checkExpiredKeys licenseInfo=" + licenseInfo);
			int remainingTime = parseRemainingTimeKeys(licenseInfo);
			ItvLog.d(TAG, "checkExpiredKeys remainingTime=" + remainingTime);
			return remainingTime <= 0;
		}
		return false;
	}

	/**
	 * Set from MANIFEST_OK and consumed, then cleared, by END.
	 */
	private String downloadManifestFilePath;
	private PlayerContentDownloader.PlayerContentDownloaderCallbacks callbacks;
	/**
	 * The item that every engine event is reported against. Only setCurrentItem changes it.
	 */
	private DownloadContentInfo currentItem;
	private SessionDataManager sessionDataManager;

	/**
	 * The engine is created with a null resource, so setupDrm chooses the HLS DRM library and no
	 * license manager is attached. The DRM settings for each item are applied later in open.
	 */
	public CDownloader(Context context, LogglyClient logglyClient, MinervaPlayer minervaPlayer, SessionDataManager sessionDataManager) {
		this.m_context = context;
		this.minervaPlayer = minervaPlayer;
		this.logglyClient = logglyClient;
		this.sessionDataManager = sessionDataManager;
		createDownloader(null);
	}

	public void setCurrentItem(DownloadContentInfo currentItem) {
		this.currentItem = currentItem;
	}

	public DownloadContentInfo getCurrentItem() {
		return currentItem;
	}

	/**
	 * Compares by reference, so only the exact object passed to setCurrentItem pauses the
	 * download.
	 */
	public void pauseCurrentDownloadBeforeDelete(DownloadContentInfo currentDownloadingContent) {
		if (currentItem == currentDownloadingContent) {
			pauseInternal();
			stopProgressUpdate(false);
		}
	}

	/**
	 * Posts onInitialized to the main looper rather than calling it directly; without callbacks
	 * nothing is posted.
	 */
	public void add(DownloadContentInfo downloadContentInfo) {
		ItvLog.d(TAG, "add() downloadContentInfo=" + downloadContentInfo);
		if (callbacks != null) {
			progressHandler.post(new Runnable() {
				@Override
				public void run() {
					callbacks.onInitialized(downloadContentInfo);
				}
			});
		}
	}

	public void remove(DownloadContentInfo downloadContentInfo) {
		ItvLog.d(TAG, "remove() downloadContentInfo=" + downloadContentInfo);
	}

	/**
	 * The folder is cleared directly when there is no stored URL, the media type is unsupported,
	 * or the engine delete fails, so local files are removed in each of those cases.
	 */
	public void delete(DownloadContentInfo downloadContentInfo) {
		String deleteUrl = downloadContentInfo.getDownloadedFilePath();
		String playerDownloadDirectory = getDownloadSavePathPlayerFinal(downloadContentInfo);
		ItvLog.d(TAG, "delete() deleteUrl=" + deleteUrl);
		ItvLog.d(TAG, "delete() playerDownloadDirectory=" + playerDownloadDirectory);
		if (TextUtils.isEmpty(deleteUrl) || !DownloaderUtils.isSupportedMedia(deleteUrl)) {
			DownloaderUtils.clearDirectory(new File(playerDownloadDirectory));
		} else if (deleteInternal(deleteUrl, playerDownloadDirectory, downloadContentInfo.getDownloadPlayableResource()) != VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
			ItvLog.d(TAG, "Failed to delete: " + deleteUrl);
			DownloaderUtils.clearDirectory(new File(playerDownloadDirectory));
		}
	}

	public void setCallbacks(PlayerContentDownloader.PlayerContentDownloaderCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	public void suspend(DownloadContentInfo downloadContentInfo) {
		ItvLog.d(TAG, "suspend() downloadContentInfo=" + downloadContentInfo);
		// A final status poll is made only if the engine accepted the pause.
		if (pauseInternal() == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
			stopProgressUpdate(true);
		}
	}

	/**
	 * Does not restart progress polling itself.
	 */
	public void resume(DownloadContentInfo downloadContentInfo) {
		ItvLog.d(TAG, "resume() downloadContentInfo=" + downloadContentInfo);
		resumeInternal();
	}

	/**
	 * Opens only when the state is before OPENING or after PAUSED. From OPENING through PAUSED the
	 * call is ignored. A successful open continues through OPEN_COMPLETE. A failed open reports
	 * Failed and an error for the item passed in, not for currentItem.
	 */
	public void download(DownloadContentInfo downloadContentInfo) {
		ItvLog.d(TAG, "download() downloadContentInfo=" + downloadContentInfo);
		VO_OSMP_DOWNLOADER_STATE downloaderStatus = getStatus();
		if (downloaderStatus.ordinal() < VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_OPENING.ordinal() ||
		    downloaderStatus.ordinal() > VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_PAUSED.ordinal()) {
			PlayableResource playableResource = downloadContentInfo.getDownloadPlayableResource();
			String playbackUrl = playableResource.getPlaybackUrl();
			String playerDownloadDirectory = getDownloadSavePathPlayerFinal(downloadContentInfo);
			DownloaderUtils.checkAndCreateDirs(playerDownloadDirectory);
			VO_OSMP_RETURN_CODE openCode = open(playbackUrl, OPEN_FOR_DOWNLOAD, playerDownloadDirectory, playableResource);
			if (openCode != VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
				ItvLog.d(TAG, "failed to open downloader");
				if (callbacks != null) {
					callbacks.onStatusUpdate(downloadContentInfo, DownloadInfoStatus.Failed, 0);
					callbacks.onError(downloadContentInfo, new RuntimeException(openCode.name()));
				}
			}
		}
	}

	public void renewKeys(DownloadContentInfo downloadContentInfo) {
		ItvLog.d(TAG, "renewKeys downloadContentInfo=" + downloadContentInfo);
		// The renewal outcome arrives later as a DRM event handled by onDRMEvent.
		renewLicense(downloadContentInfo.getDownloadedFilePath(), getDownloadSavePathPlayerFinal(downloadContentInfo), downloadContentInfo.getDownloadPlayableResource());
	}

	/**
	 * Polling stops before the engine is destroyed, so no queued poll runs while the engine is
	 * being destroyed.
	 */
	public void release() {
		stopProgressUpdate(false);
		destroy();
	}

	static {
		// Static initialisers run in source order, so this pattern is compiled after the native
		// DRM library load attempt at the top of the class.
		patternLicenseRemainingTime = Pattern.compile("\"Remaining Time\"\\s*:\\s*\"(-?[0-9]+)\"");
	}
}
