/*
 * Bridges a Java media-player front end to a native engine that is reached through a JNI object.
 * Outgoing calls turn typed Java parameters into the arrays or boxed values that the native side
 * takes. Incoming native callbacks are parsed from Parcels, handled partly here, then queued on a
 * Handler for delivery to the registered listener. Around that path the class owns the
 * Android-side helpers: audio render, video view controller, subtitle and analytics renders,
 * vsync, Bluetooth, HDMI and output-control listeners, DRM wrappers and a UDP sync handler. init
 * must run before open and start, because it sets the Context and builds the audio render they
 * use.
 */
package com.telvinex.OSMPPlayerImpl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.provider.Settings;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.telvinex.OSMPOutputControl.voOSAudioOutputControllerBase;
import com.telvinex.OSMPOutputControl.voOSDisplayManager;
import com.telvinex.OSMPOutputControl.voOSOutputControlServer;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOOSMPAnalyticsExportListener;
import com.telvinex.OSMPPlayer.VOOSMPAudioFormat;
import com.telvinex.OSMPPlayer.VOOSMPAudioRenderListener;
import com.telvinex.OSMPPlayer.VOOSMPDRMInit;
import com.telvinex.OSMPPlayer.VOOSMPDrmLicenseManager;
import com.telvinex.OSMPPlayer.VOOSMPHTTPDownloadFailure;
import com.telvinex.OSMPPlayer.VOOSMPInitParam;
import com.telvinex.OSMPPlayer.VOOSMPOpenParam;
import com.telvinex.OSMPPlayer.VOOSMPSphericalVideoView;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayerImpl.OSMPLicenseManager.VOOSMPLicenseManager;
import com.telvinex.OSMPPlayerImpl.OSMPSSAI.HttpRequest;
import com.telvinex.OSMPPlayerImpl.OSMPSSAI.HttpRequestType;
import com.telvinex.OSMPPlayerImpl.OSMPSSAI.SSAIInfo;
import com.telvinex.OSMPPlayerImpl.OSMPSSAI.SSAIListener;
import com.telvinex.OSMPPlayerImpl.OSMPSync.ClientUDPHandler;
import com.telvinex.OSMPPlayerImpl.OSMPSync.ServerUDPHandler;
import com.telvinex.OSMPPlayerImpl.OSMPSync.UDPHandler;
import com.telvinex.OSMPPlayerImpl.OSMPSync.VOSynchronousType;
import com.telvinex.OSMPRender.voAudioRender;
import com.telvinex.OSMPRender.voVSyncHelper;
import com.telvinex.OSMPSubTitle.VOSubtitleRender;
import com.telvinex.OSMPUtils.VOHdmiCapableChangeListener;
import com.telvinex.OSMPUtils.VOSupportEncoding;
import com.telvinex.OSMPUtils.voBluetoothManager;
import com.telvinex.OSMPUtils.voCheckMediaCodecInfo;
import com.telvinex.OSMPUtils.voCustomerTagWrap;
import com.telvinex.OSMPUtils.voDRMHelper;
import com.telvinex.OSMPUtils.voGLSurfaceView;
import com.telvinex.OSMPUtils.voID3Container;
import com.telvinex.OSMPUtils.voID3ContainerImpl;
import com.telvinex.OSMPUtils.voLog;
import com.telvinex.OSMPUtils.voOSAudioFormat;
import com.telvinex.OSMPUtils.voOSAudioFormatImpl;
import com.telvinex.OSMPUtils.voOSAudioRenderFormat;
import com.telvinex.OSMPUtils.voOSChunkInfo;
import com.telvinex.OSMPUtils.voOSChunkInfoImpl;
import com.telvinex.OSMPUtils.voOSChunkSampleImpl;
import com.telvinex.OSMPUtils.voOSConnectPortInfoImpl;
import com.telvinex.OSMPUtils.voOSDRMInit;
import com.telvinex.OSMPUtils.voOSHTTPHeader;
import com.telvinex.OSMPUtils.voOSIOFailedDesc;
import com.telvinex.OSMPUtils.voOSIOFailedDescImpl;
import com.telvinex.OSMPUtils.voOSLoadAudioCodec;
import com.telvinex.OSMPUtils.voOSMPDRM;
import com.telvinex.OSMPUtils.voOSPCMBufferImpl;
import com.telvinex.OSMPUtils.voOSPerformanceData;
import com.telvinex.OSMPUtils.voOSPlaylistDataImpl;
import com.telvinex.OSMPUtils.voOSRect;
import com.telvinex.OSMPUtils.voOSRectImpl;
import com.telvinex.OSMPUtils.voOSSEIPicTiming;
import com.telvinex.OSMPUtils.voOSSEIPicTimingImpl;
import com.telvinex.OSMPUtils.voOSSEIUserDataImpl;
import com.telvinex.OSMPUtils.voOSSessionDataImpl;
import com.telvinex.OSMPUtils.voOSSrcBAThreshold;
import com.telvinex.OSMPUtils.voOSTimedTag;
import com.telvinex.OSMPUtils.voOSTimedTagImpl;
import com.telvinex.OSMPUtils.voOSType;
import com.telvinex.OSMPUtils.voOSVideoPerformance;
import com.telvinex.OSMPUtils.voUnifyDecoderManager;
import com.telvinex.OSMPUtils.voVideoViewController;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * Implements several listener interfaces, so the ID3 container, audio render, view controller,
 * output-control server, Bluetooth manager, HDMI listener, unified decoder manager and audio
 * output controller all call back into this one object. This object then routes each callback to
 * native code or to the event handler.
 */
public class VOCommonPlayerJavaImpl implements voCustomerTagWrap.onID3Listener,
	voAudioRender.onAudioRenderListener,
	voVideoViewController.onViewChangeListener,

	voOSOutputControlServer.onOutputControlListener,voBluetoothManager.onStatusChangeListener,VOHdmiCapableChangeListener.Listener
	, voUnifyDecoderManager.onUnifyDecoderListener, voOSAudioOutputControllerBase.audioOutputControllerListener
{
	private static final String		TAG					= "@@@VOCommonPlayerJavaImpl";
	/**
	 * Both ports are 3000. startSynchronousPlayback passes them to the ClientUDPHandler and
	 * ServerUDPHandler constructors.
	 */
	public static final int  SYNC_SERVER_PORT = 3000;
	public static final int  SYNC_CLIENT_PORT = 3000;

	/**
	 * These private message codes share msg.what with native event IDs, which are posted with
	 * their own values. Each code must therefore differ from every event ID that EventHandler
	 * tests.
	 */
	private static final int messageCustomerTag				= 0xF0F00002;
	private static final int messageBluetooth				= 0xF0F0000F;
	private static final int messageCCSetView 				= 0xF0F0000D;
	private static final int messageSetView					= 0xF0F00009;
	/**
	 * Enum ordinals. The AC3 and EAC3 ordinals are OR-ed with 0x200000 to build the parameter IDs
	 * that onHdmiConnectChanged sends and the default branch of setParameter checks. Reordering
	 * the enum changes those IDs.
	 */
	private static final int RENDER_FORMAT_PCM				= voOSType.VOOSMP_AUDIO_CODINGTYPE.VOOSMP_AUDIO_CodingPCM.ordinal();
	private static final int RENDER_FORMAT_AC3				= voOSType.VOOSMP_AUDIO_CODINGTYPE.VOOSMP_AUDIO_CodingAC3.ordinal();
	private static final int RENDER_FORMAT_EAC3				= voOSType.VOOSMP_AUDIO_CODINGTYPE.VOOSMP_AUDIO_CodingEAC3.ordinal();
	private VOCommonPlayerImpl		mPlayer = null;
	private VOCommonPlayerJNI		mJNI = null;//contains native methods
	private VOSubtitleRender      mSubtitleRender = null;//subtitle render
	private VOSubtitleRender      mAnaRender = null;//analytics render
	private EventHandler 			mEventHandler;//event handler to send event and send message
	/**
	 * destroy holds this lock for its whole run. trylockAndSendSyncEvent waits at most 100 ms for
	 * it, so a sync event cannot reach the listener while teardown is clearing fields.
	 */
	private final ReentrantLock 	mutex_ = new ReentrantLock();//mutex
	/**
	 * Width and height from the last video-size callback (event 15), which are forwarded to the
	 * view controller.
	 */
	private int						mWidthVideo;//video width
	private int						mHeightVideo;//video height
	/**
	 * Current native render target, set by setView, setSurface, open and setParameter(69).
	 * Surfaces built here from a SurfaceTexture are released before they are replaced. A
	 * SurfaceView's surface comes from its holder and is not released here.
	 */
	private Surface					mSurface;//Surface
	private SurfaceHolder			mSurfaceHolder;//SurfaceHolder
	private voOSOutputControlServer mOutputControlServer = null;//OutputControl manager
	private voVideoViewController   mVideoViewCtrl = new voVideoViewController();
	private voOSAudioOutputControllerBase mAudioCtrl = null;
	private View mView;
	private View mOverWritedView;
	private voOSMPDRM 				mDRMWrap = null;
	private Context mContext;//AndroidContext

	private VOCommonPlayerListener     mEventListener = null;//event listener
	private VOOSMPAnalyticsExportListener mAnalyticsExportListener = new NullAnalyticsExportListener();
	private VOOSMPAnalyticsExportListener mAnalyticsVoExportListener = new NullAnalyticsExportListener();
	/**
	 * Only getVideoLRC reads this field, and nothing shown assigns it beyond its initial 0.
	 */
	private int                             mvlRC = 0;
	private final voID3Container mID3Container = new voID3ContainerImpl();//customer tag wrapper

	private voUnifyDecoderManager mUnifyDecoderManager = new voUnifyDecoderManager();//codec set
	/**
	 * Defaults to software video plus software audio. open overwrites it with the decoder type
	 * from the open parameters.
	 */
	private int mCodeType = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue() | VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue();//codec type

	private VOOSMPType.VO_OSMP_PLAYER_ENGINE mPlayerType = null;
	private String mLibPath = null;
	public long mNativeContextAudio = 0;
	private VOOSMPDrmLicenseManager mUnifiedDrmLicMgr = null;
	/**
	 * Set only when setDRMAdapter created the internal DRM successfully. destroy calls destoryDRM
	 * only when this is true.
	 */
	private boolean m_bCreateDRMSuccess = false;
	/**
	 * Set by setParameter(-2147483627) with "force_pure_video". It is consulted, then cleared,
	 * when the audio-render-failed message reaches EventHandler.
	 */
	private boolean m_bForcePureVideo = false;
    private VOOSMPType.VO_OSMP_RENDER_TYPE m_RenderType;
	private voAudioRender mAudioRender;//audio render
	private voOSAudioFormatImpl mAudioFormat;
	private voBluetoothManager mBluetoothManager = null;//bluetooth
	private VOOSAnalytics     mAnalytics;//VOOSAnalytics
    private voVSyncHelper mVSyncHelper = null;
    private VOHdmiCapableChangeListener mHdmiMgr = null;
	private VOSupportEncoding  currentEncoding;
	/**
	 * Devices from a fixed pair of manufacturers always re-seek after a Bluetooth status change.
	 * Other devices re-seek only when the audio render's DSP clock is off.
	 */
	private static final boolean IS_FORCE_SEEK_BLUETOOTH_DISCONNECTED = (Build.MANUFACTURER.equals("Google") || Build.MANUFACTURER.equals("Sony"));
	/**
	 * True on one device model only. That model gets an extra native configuration in init and
	 * treats event 72 as a forced seek whatever arg2 holds.
	 */
	private static final boolean IS_DNA_TV = Build.MODEL.equals("DNA Android TV");
	/**
	 * Tunneling audio session. It is generated on the first enable and reused. close resets it to
	 * 0, so the next enable generates a fresh one.
	 */
	private int mAudioSessionID = 0;
	/**
	 * Static, so all player instances share it; only isSupportMaxResolution reads it.
	 */
	private static voCheckMediaCodecInfo mCheckInfo = new voCheckMediaCodecInfo();
	/**
	 * When false, focus gain and loss in SetParam are acknowledged without touching playback, and
	 * start and stop skip the audio output controller.
	 */
	private boolean audioFocusManagement = false;
	/**
	 * configureSynchronousPlayback chooses this value and start acts on it. NOSYNC creates no UDP
	 * handler.
	 */
	private VOSynchronousType voSynchronousType = VOSynchronousType.NOSYNC;
	private UDPHandler syncUDPHandler;
	private String syncServerIP;
	
	/**
	 * Becomes true only if an audio render existed when enableAudioRenderExport ran. It gates the
	 * flush and format-change calls to mAudioRenderListener.
	 */
	private boolean mEnableAudioRenderExport = false;
	private VOOSMPAudioRenderListener mAudioRenderListener = null;
	
	/**
	 * open copies this flag into a freshly created license manager, so it must be set before open
	 * to take effect.
	 */
	private boolean mEnablePersistentDrmLcs = false;
	
	private SSAIListener mSSAIListener = null;

	public VOCommonPlayerJavaImpl(VOCommonPlayerImpl player, VOCommonPlayerJNI	jni){
		mPlayer = player;
		mJNI = jni;
		currentEncoding = new VOSupportEncoding(new int[]{ AudioFormat.ENCODING_PCM_16BIT }, 0);

		// Uses the constructing thread's looper when it has one, otherwise the main looper.
		// EventHandler messages, and so every listener callback, therefore run on that thread. The
		// starting encoding assumes plain 16-bit PCM until an HDMI change reports others.
		Looper looper = Looper.myLooper();
		if (looper != null){
			mEventHandler = new EventHandler(looper);
			if (voLog.enablePrintLog())
				voLog.i(TAG, "myLooper()" + looper.getThread().getId());
		} else {
			looper = Looper.getMainLooper();
			if (looper != null){
				mEventHandler = new EventHandler(looper);
				if (voLog.enablePrintLog())
					voLog.i(TAG, "getMainLooper()" + looper.getThread().getId());
			} else {
				mEventHandler = null;
			}
		}

		mEventListener = null;
		mContext = null;
		mPlayerType = null;
		mVideoViewCtrl.setViewChangeListener(this);
		mVideoViewCtrl.withEnforceSWVideoScaling(false);

		mUnifyDecoderManager.setListener(this);

		voLog.i(TAG, "VOCommonPlayerImpl construct.");
	}

	/**
	 * A few IDs are intercepted before nativeSetParam. The three Bluetooth IDs are debounced and
	 * still reach native afterwards. Audio focus gain and loss become start or pause when focus
	 * management is on, otherwise plain success. Neither focus ID ever reaches nativeSetParam.
	 */
	@Override
	public int SetParam(long nID, Object param) {
		if ( (4141 == nID || 4134 == nID || 4142 == nID) ) {
			if (null != mEventHandler){
				// Removing the pending message before posting keeps only the latest status. For
				// example, on, off, on within 1.5 s delivers just the final on. param.equals(1)
				// compares against an Integer, so a Long or Boolean param gives false.
				mEventHandler.removeMessages(messageBluetooth);
				mEventHandler.sendMessageDelayed(
					mEventHandler.obtainMessage(messageBluetooth, param.equals(1)),
					1500
				);
			} else {
				voLog.w(TAG, "Event handler is null");
			}
		} else if (69651 == nID) {
			// VO_OSMP_PID_AUDIO_FOCUS_GAIN
			voLog.i(TAG,"Audio Focus Gain");
			if(audioFocusManagement){
				return mPlayer.start().getValue();
			}else{
				return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
			}
		} else if (69652 == nID) {
			// VO_OSMP_PID_AUDIO_FOCUS_LOSS
			voLog.i(TAG,"Audio Focus Loss");
			if(audioFocusManagement){
				return mPlayer.sp_Pause().getValue();
			}else{
				return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
			}
		}
        return mJNI.nativeSetParam(nID, param);
	}

	/**
	 * Runs synchronized on this. If parameter 291 reads 1 and the new encoding is unplugged, a
	 * playing player is paused and nothing else happens. If the device is plugged, the physical
	 * display size goes to native and every AC3 or EAC3 capability is re-announced. An unplug with
	 * the option off only records the new encoding.
	 */
	@Override
	public void onHdmiConnectChanged(VOSupportEncoding  encoding){
		synchronized (this){
			encoding.equals(currentEncoding);

			currentEncoding = encoding;

			VOOSMPType.VO_OSMP_STATE  currentState = mPlayer.getPlayerState();
			// When enabled (VOOSMP_PID_ENABLE_PAUSE_FOR_HDMI_OFF), pause playback once the HDMI device is unplugged.
			Integer deviceConnected = new Integer(0);
			Integer hdmiPauseOffEnable = 0;
			try {
				// If the native read throws, the value stays 0 and the pause rule is skipped. A
				// null result is also treated as off by the check below.
				hdmiPauseOffEnable = (Integer)getParameter2(291, deviceConnected);
			} catch (Exception e) {
				voLog.e(TAG, "Get VOOSMP_PID_ENABLE_PAUSE_FOR_HDMI_OFF failed");
			}
			if(hdmiPauseOffEnable !=null && (hdmiPauseOffEnable.intValue() == 1 && currentEncoding.getIsPlugged() == 0)){
				if(currentState == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING){
					voLog.i(TAG,"will pause player.");
					mPlayer.pause();
				}
				return ;
			}
			if(currentEncoding.getIsPlugged() != 0)
			{
				// notify display size change since audio device change
				setParameter(50397194, voOSDisplayManager.getPhysicalDisplaySize(mContext));
				HashMap<Integer,String> support_encoding = encoding.getCapableEncodings();
				for(Integer i:support_encoding.keySet()){
					if(AudioFormat.ENCODING_AC3 == i.intValue()){
						// Each format ID is set twice. The first value is "NULL", which the
						// default branch of setParameter logs as a reconfig. The second is the
						// capability string from the map, so native sees a reset before the new
						// value.
						setParameter(RENDER_FORMAT_AC3 | 0x200000,"NULL");
						setParameter(RENDER_FORMAT_AC3 | 0x200000, support_encoding.get(i));
						voLog.i(TAG,"support ENCODING_AC3, select."+"get: "+support_encoding.get(i));

					}
					if(AudioFormat.ENCODING_E_AC3 == i.intValue()){
						setParameter(RENDER_FORMAT_EAC3 | 0x200000,"NULL");
						setParameter(RENDER_FORMAT_EAC3 | 0x200000, support_encoding.get(i));
						voLog.i(TAG, "support ENCODING_E_AC3, select." + "get: " + support_encoding.get(i));

					}
				}
			}
		}
	}

	/**
	 * Returns 0 when the display manager reports HDCP on the matching path: HDMI for the HDCP
	 * type, Miracast for anti-mirroring. Otherwise it returns the fixed negative code it starts
	 * with. Other control types get that code without any check, and each query builds a new
	 * voOSDisplayManager.
	 */
	private int queryOutputControlCapacity(int nID,int nParam){
		int nRet = -2147483634;
		voOSType.VOOSMP_OUTPUT_CONTROL_TYPE output_type=
				voOSType.VOOSMP_OUTPUT_CONTROL_TYPE.valueOf(nID);
		switch(output_type)
		{
			case VOOSMP_OUTPUT_CONTROL_TYPE_HDCP:
				voOSDisplayManager displayManager = new voOSDisplayManager(mContext);
				nRet = displayManager.isHDCPForHDMI()?0:-2147483634;
				if(voLog.enablePrintLog())
					voLog.i(TAG, "VOOSMP_CB_Query_Output_Control_Capacity, param1 is 0x%08X, param2 is 0x%08X. return is %d.", nID, nParam,nRet);
				break;
			case VOOSMP_OUTPUT_CONTROL_TYPE_ANTI_MIRRORING:
				voOSDisplayManager displayManager_Anti=new voOSDisplayManager(mContext);
				nRet = displayManager_Anti.isHDCPForMiracast()?0:-2147483634;
				if(voLog.enablePrintLog())
					voLog.i(TAG, "VOOSMP_CB_Query_Output_Control_Capacity, param1 is 0x%08X, param2 is 0x%08X. return is %d.", nID, nParam,nRet);
				break;
			default:
				break;
		}
		return nRet;
	}


	/**
	 * Created lazily once per instance. The server posts through mEventHandler and reports back
	 * through onOutputControlListener. destroy stops its display listener and drops it.
	 */
	private void initOutputControl(){
		if(mOutputControlServer == null){
			mOutputControlServer = new voOSOutputControlServer(mContext,mEventHandler);
			mOutputControlServer.setOutputControlListener(this);
			mOutputControlServer.startDisplayListener();
		}
	}

	/**
	 * ID_MAX is swallowed and reported as success, so it never reaches the app. A missing listener
	 * gives UNINITIALIZE. Adaptive-streaming info and HTTP start-download are excluded from the
	 * info log.
	 */
	private VOOSMPType.VO_OSMP_RETURN_CODE sendVOEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID eventID, int param1, int param2, Object obj){
		if(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_EVENT_ID_MAX == eventID){
			if(voLog.enablePrintLog())
				voLog.d(TAG, "Don't send event for onVOEvent (ID_MAX detected). param1 is 0x%X, param2 is 0x%X. ", param1, param2);

			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		}
		else{
			if (mEventListener == null)
				return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;

			if(voLog.enablePrintLog()
				&& VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO != eventID
				&& VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_START_DOWNLOAD != eventID) {
				voLog.i(TAG, "send onVOEvent to listener: " + eventID + " - 0x%08X", eventID.getValue());
			}

            if (mEventListener == null)
                return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;
            else
			    return mEventListener.onVOEvent(eventID, param1, param2, obj);
        }
    }


	/**
	 * Flattens typed Java parameters into the arrays or boxed values nativeSetParam takes, per ID,
	 * and maps the native int back through VO_OSMP_RETURN_CODE.valueOf. The view-controller IDs
	 * and the force-pure-video key are handled wholly in Java and return NONE with no native call.
	 * Casts assume the caller passes the type matching the ID; any other type throws
	 * ClassCastException.
	 */
	public VOOSMPType.VO_OSMP_RETURN_CODE setParameter(int nParamID, Object parameter) {
		if (false == VOCommonPlayerJNI.mJNILoaded)
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI;

		int ret;
		switch(nParamID) {

		case 26:
		case 50331661:
		{
			voOSPerformanceData perf_data = (voOSPerformanceData)parameter;
			// Ten ints are sent, but only the first six carry data; slots 6 to 9 stay 0.
			int[] perfData = new int[10];
			perfData[0] = perf_data.CodecType();
			perfData[1] = perf_data.BitRate();
			perfData[2] = perf_data.VideoWidth();
			perfData[3] = perf_data.VideoHeight();
			perfData[4] = perf_data.ProfileLevel();
			perfData[5] = perf_data.FPS();
			ret = mJNI.nativeSetParam(nParamID, perfData);
		}
			break;

		case 50331674:
		{
			String[] settings = new String[2];
			voOSHTTPHeader httpheader = (voOSHTTPHeader)parameter;
			settings[0] = httpheader.getHeaderName();
			settings[1] = httpheader.getHeaderValue();
			ret = mJNI.nativeSetParam(nParamID, settings);
		}
			break;

		case 50331675:
		{
			int[] connectPort = new int[2];
			voOSConnectPortInfoImpl connectPortInfo = (voOSConnectPortInfoImpl)parameter;
			if(voLog.enablePrintLog())
				voLog.e(TAG,"SetParam VOOSMP_SRC_PID_RTSP_CONNECTION_PORT, audio is %d video is %d ",
					connectPortInfo.AudioConnectPort(), connectPortInfo.VideoConnectPort());
			connectPort[0] = connectPortInfo.AudioConnectPort();
			connectPort[1] = connectPortInfo.VideoConnectPort();
			ret = mJNI.nativeSetParam(nParamID, connectPort);
		}
			break;

		case 50331686:
		{
			int[] streamba = new int[2];
			voOSSrcBAThreshold threshold = (voOSSrcBAThreshold)parameter;
			streamba[0] = threshold.getUpper();
			streamba[1] = threshold.getLower();
			ret = mJNI.nativeSetParam(nParamID, streamba);
		}
			break;

		// Native needs a Long here. An Integer such as 5000 is widened to 5000L and a Long passes
		// through unchanged. Any other type yields ret -1, which then goes through valueOf like a
		// native failure.
		case 50331702:
			if (parameter instanceof Integer){
				Long timeout = Long.valueOf(((Integer) parameter).intValue());
				ret = mJNI.nativeSetParam(nParamID, timeout);
			} else if (parameter instanceof Long) {
				ret = mJNI.nativeSetParam(nParamID, parameter);
			} else {
				ret = -1;
			}
	 	  	break;

		// These IDs only configure the view controller and never reach native. For 58, the
		// subtitle render is detached from its view first.
		case 15:
		case 10498:
		case 4135:
		case 58:
			if (nParamID == 58 && null != mSubtitleRender) {
				mSubtitleRender.setSurfaceView(null);
			}
			mVideoViewCtrl.SetParam(nParamID, parameter);
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;

		// Only a SurfaceView is accepted. The surface from its holder becomes the new mView,
		// mSurfaceHolder and mSurface, then goes to native under this ID.
		case 69:
			if(!(parameter instanceof SurfaceView)){
				return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_ARGUMENT;
			} else {
				mView = (SurfaceView) parameter;
				mSurfaceHolder = ((SurfaceView)mView).getHolder();
				if (null != mSurfaceHolder) {
					mSurface = mSurfaceHolder.getSurface();
				}else{
					mSurface = null;
				}

				if(voLog.enablePrintLog())
					voLog.v(TAG, "set VOOSMP_PID_IOMX_PROBE suface is " + mSurfaceHolder + " ID = "+ nParamID + " , mSurface is " + mSurface);
				ret = mJNI.nativeSetParam(nParamID, mSurface);
				if (voLog.enablePrintLog())
					voLog.v(TAG, "set VOOSMP_PID_IOMX_PROBE result is %d ", ret);
			}
			break;

		case 53:
		{
			if (parameter == null){
				voLog.i(TAG, "Param data is NULL!");
				return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
			}
			// Thirty slots are sent, but only indices 0, 6, 7, 8, 9 and 12 are filled. The rest
			// stay zero, so each index must match the slot native reads.
			int[] videoPerformance = new int[30];
			voOSVideoPerformance performance = (voOSVideoPerformance) parameter;
			videoPerformance[0] = performance.LastTime();
			videoPerformance[6] = performance.SourceTimeNum();
			videoPerformance[7] = performance.CodecTimeNum();
			videoPerformance[8] = performance.RenderTimeNum();
			videoPerformance[9] = performance.JitterNum();
			videoPerformance[12] = performance.CPULoad();
			ret = mJNI.nativeSetParam(nParamID, videoPerformance);
		}
			break;

		case 92:
		{
			voOSAudioRenderFormat format = (voOSAudioRenderFormat)parameter;
			// Layout is [sampleRate, channels, sampleBits, bufferSize], the same order
			// onSetAudioParam uses for this ID.
			int[] renderFormat = new int[4];
			renderFormat[0] = format.getSampleRate();
			renderFormat[1] = format.getChannels();
			renderFormat[2] = format.getSampleBits();
			renderFormat[3] = format.getBufferSize();
			ret = mJNI.nativeSetParam(nParamID, renderFormat);
		}
			break;

	    case 102:
			voLog.i(TAG, "VOOSMP_PID_SECOND_SURFACE");
			ret = mJNI.nativeSetParam(nParamID, parameter);
			break;

		case 103:
		{
			voOSLoadAudioCodec audioCodec = (voOSLoadAudioCodec)parameter;
			int[] loadAudioCodec = new int[2];
			loadAudioCodec[0] = audioCodec.getCodec().getValue();
			loadAudioCodec[1] = audioCodec.isEnable()?1:0;

			ret = mJNI.nativeSetParam(nParamID, loadAudioCodec);

			// For the Dolby coding type, the enable flag is also written under 39 after the main
			// call. ret still reflects only the first call.
			if(audioCodec.getCodec() == voOSType.VOOSMP_AUDIO_CODINGTYPE.VOOSMP_AUDIO_CodingDOLBY){
				mJNI.nativeSetParam(39, loadAudioCodec[1]);
			}
		}
			break;

		case 96:
		{
			ret = mJNI.nativeSetParam(nParamID, parameter);
			// The field is copied to a local first, so the check and the call use one reference
			// even if destroy clears the field in between.
			voOSOutputControlServer outControl = mOutputControlServer;
			if(outControl != null){
				outControl.startDisplayListener();
			}
		}
			break;

		case 65546:
		{
			int nReadingMethod = (Integer)parameter;
	        // Values outside 0 to 3 still reach native but do not reach the vsync helper. For
	        // example, 2 goes to both, while 5 goes only to native.
	        if (null != mVSyncHelper && (nReadingMethod >= 0) && (nReadingMethod <= 3)) {
	            mVSyncHelper.setVSyncScheme(nReadingMethod);
	        }
			ret = mJNI.nativeSetParam(nParamID, parameter);
		}
			break;

		case -2147483627:
		{
			// Only the exact string "force_pure_video" sets the flag; any other string leaves it
			// unchanged rather than clearing it. The current flag is pushed to the audio render
			// either way, and NONE is returned without a native call.
			String keyInfo = (String) parameter;
			if (null != keyInfo && keyInfo.equals("force_pure_video")) {
				m_bForcePureVideo = true;
			}
			voLog.e(TAG,"OnAudioRenderFailed force_pure_video : " + m_bForcePureVideo +"  "+ keyInfo);
			voAudioRender render = mAudioRender;
            if(null != render)
            {
			    render.setForcePureVideo(m_bForcePureVideo);
            }
		}
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;

		case 50397194:
		{
			// A Point becomes [x, y]. setView and onHdmiConnectChanged send the view and display
			// sizes through this ID.
			Point videoSize = (Point)parameter;
			int[] displaySize = new int[2];
			displaySize[0] = videoSize.x;
			displaySize[1] = videoSize.y;
			ret = mJNI.nativeSetParam(nParamID, displaySize);
		}
		break;

		case 292:
		{
			// A null parameter gives 0 and never touches the decoder manager. Integer 1 maps to
			// true, and any other value maps to false.
			ret = (parameter != null) ? mUnifyDecoderManager.setParam(voUnifyDecoderManager.VARSKEY.VARSKEY_DISABLE_FORCE_OPENGL, ((Integer) parameter).intValue() == 1 ? true:false) : 0;
		}
		break;

		default:
			// audio pass-through reconfiguration for AC3
			if (nParamID == (RENDER_FORMAT_AC3 | 0x200000)) {
				// Only the AC3 pass-through ID gets the "NULL" check. The string still goes to
				// native unchanged, and the cast requires a String.
				String notify_state = (String) parameter;
				if (notify_state.equals("NULL")) {
					voLog.i(TAG,"[RECONFIG] notifyReconfigAudioTrack");
				}
			}
			ret = mJNI.nativeSetParam(nParamID, parameter);
			break;
		}

		return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(ret);
	}

	/**
	 * Always reports NONE once JNI is loaded, because the native result object is only logged.
	 * Callers read results from the object they passed in, as the bitrate getters do with their
	 * arrays.
	 */
	public VOOSMPType.VO_OSMP_RETURN_CODE getParameter(int nParamID, Object parameter) {
		if (!VOCommonPlayerJNI.mJNILoaded)
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI;

		Object obj = null;
		obj = mJNI.nativeGetParam(nParamID, parameter);
		if (voLog.enablePrintLog())
			voLog.d(TAG, "getParam id:0x%08X ret obj:%p", nParamID, obj);
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	/**
	 * Returns whatever native returns, or null when JNI is not loaded. Callers that unbox the
	 * result, such as getPlayerType, depend on it being non-null.
	 */
	public Object getParameter2(int nParamID, Object param) {
		if (!VOCommonPlayerJNI.mJNILoaded){
			voLog.e(TAG, "Fail to load JNI library");
			return null;
		}
		if (voLog.enablePrintLog())
			voLog.d(TAG, "getParam id:0x%08X", nParamID);
		return mJNI.nativeGetParam(nParamID, param);
	}

	/**
	 * Used where a null would break unboxing. onGetPos passes 0L, so a missing position becomes 0.
	 */
	private Object getParameter2WithDefaultValue(int nParamID, Object param, Object defValue){
		if (!VOCommonPlayerJNI.mJNILoaded){
			voLog.e(TAG, "Fail to load JNI library");
			return defValue;
		}
		
		if (voLog.enablePrintLog()) {
			voLog.d(TAG, "getParam id:0x%08X", nParamID);
		}
		
		Object os = mJNI.nativeGetParam(nParamID, param);
		return os != null ? os : defValue;
	}
	
	/**
	 * The Context and library path are stored before nativeInit; the helpers are created after it.
	 * The Bluetooth manager, subtitle render and HDMI listener are created once per instance and
	 * reused on later calls. The audio render is reused but re-initialized on every call. Only
	 * nativeInit's code is returned, whatever the helper steps do.
	 */
	public VOOSMPType.VO_OSMP_RETURN_CODE init(VOOSMPType.VO_OSMP_PLAYER_ENGINE type, VOOSMPInitParam initParam) {
		if (false == VOCommonPlayerJNI.mJNILoaded){
			voLog.e(TAG,"Fail to load JNI library from Init()");
			return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(-2147483633);
		}

		mContext = (Context) initParam.getContext();
		mPlayerType = type;

		mLibPath = initParam.getLibraryPath();
        m_RenderType = VOOSMPType.VO_OSMP_RENDER_TYPE.VO_OSMP_RENDER_TYPE_NATIVE_WINDOW;
		mID3Container.setID3Listener(this);
		int nRC = mJNI.nativeInit(type.getValue(), initParam);

		if (null == mBluetoothManager) {
			mBluetoothManager = new voBluetoothManager(mContext, this);
			mBluetoothManager.init();
		}
		if (null == mAudioRender) {
			mAudioRender = new voAudioRender(mContext, this);
		}
		mAudioRender.init();

		mVideoViewCtrl.withContext(mContext);
		mUnifyDecoderManager.setParam(voUnifyDecoderManager.VARSKEY.VARSKEY_CONTEXT, mContext);
		mUnifyDecoderManager.setParam(voUnifyDecoderManager.VARSKEY.VARSKEY_VIEW_CONTROL, mVideoViewCtrl);

		if (null == mSubtitleRender) {
			mSubtitleRender = new VOSubtitleRender();
		}

		// Hands the subtitle render to native under 69636 before the view controller is reset.
		// setViewInMainThread later binds the render to the current view.
		setParameter(69636, mSubtitleRender);
		mVideoViewCtrl.reset();
		mVideoViewCtrl.setViewChangeListener(this);
		mVideoViewCtrl.withEnforceSWVideoScaling(false);
		this.setRenderType(VOOSMPType.VO_OSMP_RENDER_TYPE.VO_OSMP_RENDER_TYPE_NATIVE_WINDOW);
		// Built again on every init from the system AudioManager. destroy is the only place shown
		// that releases it.
		mAudioCtrl = voOSAudioOutputControllerBase.createController((AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE),this);

        mVSyncHelper = voVSyncHelper.newVSyncHelper(mContext);
		if (null != mVSyncHelper) {
			mVSyncHelper.init();
			// The vsync helper's context goes to native under 69648. start sends it again after
			// enabling the helper. stop replaces it with 0L before disabling the helper.
			setParameter(69648, mVSyncHelper.getContext());
		}

        if ( IS_DNA_TV && (null != mJNI && VOCommonPlayerJNI.mJNILoaded) )
        {
            // Only the one flagged device model receives this extra native configuration string.
            mJNI.nativeAddConfiguration("{\"disableBackBuf\": \"true\"}");
        }

		if(null == mHdmiMgr){
			mHdmiMgr = new VOHdmiCapableChangeListener(mContext, this);
			voLog.i(TAG, "new VOHdmiCapableChangeListener object " + mHdmiMgr);
			mHdmiMgr.register();
		}

		return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(nRC);
	}

	/**
	 * Rejects any view other than SurfaceView, TextureView or voGLSurfaceView; null detaches. The
	 * native surface is swapped on the calling thread. Binding the view to the controller and the
	 * subtitle renders runs on the main thread: directly when already there, otherwise through a
	 * posted messageSetView. Setting the same TextureView again skips the surface swap, so no new
	 * Surface is made for it.
	 */
	public int setView(View view) {
		if (false == VOCommonPlayerJNI.mJNILoaded)
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();

		if (null != view) {
			if(!(view instanceof SurfaceView||view instanceof TextureView||view instanceof voGLSurfaceView)) {
				voLog.e(TAG, "SetView parameter should be SurfaceView or TextureView or voSurfaceView or voTextureView.");
				return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_PARAMID.getValue();
			}
			// Sends the view's current width and height under 50397194. A view that is not laid
			// out yet reports 0×0.
			limitBAbyViewSize(view);
		}

		if(view instanceof TextureView&&view==mView )
		{
			voLog.i(TAG, "No need to set TextureView again.");
		}else
		{
			setViewInSubThread(view);
		}

		Looper curLooper = Looper.myLooper();
		Looper mainLooper = Looper.getMainLooper();
		if (curLooper == mainLooper) {
			setViewInMainThread(view);
		}
		else {
			mEventHandler.sendMessage(mEventHandler.obtainMessage(messageSetView, view));
		}
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
	}
    /**
     * Always returns NONE, whatever the native result was.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE limitBAbyViewSize(View persistView) {
        setParameter(50397194,
                new Point(persistView.getWidth(), persistView.getHeight()));
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}


	/**
	 * Releases the old surface only when the old view was a TextureView or voGLSurfaceView,
	 * because those surfaces were created here from a SurfaceTexture. A SurfaceView's surface
	 * belongs to its holder. A new surface is then obtained the same way for the new view and sent
	 * to native, or null is sent when view is null.
	 */
	private void setViewInSubThread(View view) {
		if (false == VOCommonPlayerJNI.mJNILoaded) {
			voLog.e(TAG, "Fail to load JNI library");
			return;
		}

		if (null != mSurface) {
			if (this.mView instanceof TextureView||mView instanceof voGLSurfaceView) {
				mSurface.release();
			}
		}

		mSurface = null;
		mSurfaceHolder = null;

		if(view == null) {
			voLog.w(TAG, "SetView Surface Destroy");
		}else if(view instanceof voGLSurfaceView) {
			SurfaceTexture st = ((voGLSurfaceView)view).getSurfaceTexture();
			mSurface = new Surface(st);
		} else if(view instanceof SurfaceView) {
			SurfaceView surfaceView = (SurfaceView)view;
			mSurfaceHolder = surfaceView.getHolder();
			if(voLog.enablePrintLog()) {
				voLog.i(TAG, "setDisplay surface is " + mSurfaceHolder);
			}
			if (null != mSurfaceHolder) {
				mSurface = mSurfaceHolder.getSurface();
			}
		} else if(view instanceof TextureView) {
			TextureView textureView = (TextureView) view;
			SurfaceTexture st = textureView.getSurfaceTexture();
			mSurface = new Surface(st);
		}

		if (null != mSurface) {
			// An invalid surface is only logged; it is still sent to native.
			if (false == mSurface.isValid()) {
				voLog.e(TAG, "@@@Surface surface is inValid");
			}
		}
		
		mJNI.nativeSetView(mSurface);
		return;
	}


	/**
	 * Takes the black overlay added for output blocking off its parent, if it is attached. The
	 * overlay object itself is kept for reuse.
	 */
	private void removeView() {
		if(mOverWritedView != null){
			ViewGroup parent = (ViewGroup)mOverWritedView.getParent();
			if(parent !=null ){
				parent.removeView(mOverWritedView);
			}
		}
	}

	/**
	 * Must run on the main thread. It records mView and binds it to the view controller, using the
	 * holder that setViewInSubThread stored, and to both subtitle renders.
	 */
	private void setViewInMainThread(View view) {
		if (false == VOCommonPlayerJNI.mJNILoaded) {
			voLog.e(TAG, "Fail to load JNI library");
			return;
		}

		mView = view;

		voVideoViewController controller = mVideoViewCtrl;
		if (null != controller) {
			controller.withSurfaceView(mView, mSurfaceHolder);
		}

		if(voLog.enablePrintLog()) {
			voLog.i(TAG, "setViewInMainThread is " + mView);
		}

		if (null != mSubtitleRender) {
			mSubtitleRender.setSurfaceView(mView);
		}

		if(null != mAnaRender) {
			mAnaRender.setSurfaceView(mView);
		}
	}

	public void resetID3() {
		voID3Container id3Container = mID3Container;
		if(null != id3Container)
			id3Container.reset();
	}

	public int setViewSize(int nWidth, int nHeight) {
		mVideoViewCtrl.setViewSize(nWidth, nHeight);
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
	}
	/**
	 * Checks state and arguments, applies the decoder choice for the VOME2 engine, wires any DRM
	 * license manager into native, refreshes a TextureView surface, then opens natively. A decoder
	 * setup failure is reported as IMPLEMENT whatever the underlying code was.
	 */
	public VOOSMPType.VO_OSMP_RETURN_CODE open(String szSourceURL, VOOSMPType.VO_OSMP_SRC_FLAG nFlag, 
			VOOSMPType.VO_OSMP_SRC_FORMAT nSourceFormat, VOOSMPOpenParam initParam) {
		
		if (false == VOCommonPlayerJNI.mJNILoaded)
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI;

		if (null == mPlayer) {
			voLog.e(TAG, "mPlayer cannot be null");
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;
		}

		if (null == szSourceURL || null == nSourceFormat) {
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_PARAMID;
		}

		if (null != mSurface) {
			if (false == mSurface.isValid()) {
				voLog.e(TAG, "@@@Surface VOCommonPlayerImpl::open surface is inValid -----------");
			}
		}

		mCodeType = initParam.getDecoderType();
		if (VOOSMPType.VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER == mPlayerType){
			VOOSMPType.VO_OSMP_RETURN_CODE ret = setCodeType(mCodeType);
			if(ret != VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE){
				return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
			}
		}

		int nFormat = nSourceFormat.getValue();

		// A VOOSMPLicenseManager passed in is not used directly; its ID and preferences seed a new
		// manager from newLicenseManager. That manager gets the player, the persistence flag and
		// the listener, is opened and handed to native under 50397188. It is also written back
		// into initParam, so prepare can compare against it. Other manager types supply DRM JSON
		// under 50397190, when present, and their context under 50397188.
		mUnifiedDrmLicMgr = initParam.getDrmLicenseManager();
		if (null != mUnifiedDrmLicMgr) {
			// for multiple drm support
			if (mUnifiedDrmLicMgr instanceof VOOSMPLicenseManager) {
				VOOSMPLicenseManager voLicMgr = null;
				voLog.i(TAG, ">>> MTDRM, mUnifiedDrmLicMgr try to get newLicenseManager" );
				String venderId = ((VOOSMPLicenseManager) mUnifiedDrmLicMgr).getMultipleID();
				HashMap<String, Object>  initData = ((VOOSMPLicenseManager) mUnifiedDrmLicMgr).getCurrentPref();
				mUnifiedDrmLicMgr = voLicMgr = VOOSMPLicenseManager.newLicenseManager(mContext, mLibPath, venderId);
				if (null == mUnifiedDrmLicMgr) {
					voLog.e(TAG, "DRM license manager initialize failed");
					return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;
				}
				
				voLicMgr.addPreference(initData);
				voLicMgr.setPlayer(mPlayer);
				
				voLog.i(TAG, "DRM license manager enable persistentDrmLcs: " + mEnablePersistentDrmLcs);
				voLicMgr.enablePersistentLcs(mEnablePersistentDrmLcs);
				
				voLicMgr.open();
				voLicMgr.setOnEventListener(mEventListener, mEventHandler);
				
				setParameter(50397188, voLicMgr.getContext());
				initParam.setDrmLicenseManager(mUnifiedDrmLicMgr);
			} else {
				JSONObject jsonDrmData = null;
				jsonDrmData = voDRMHelper.getDRMData( mUnifiedDrmLicMgr.getVenderID(), "DRM_TYPE", mUnifiedDrmLicMgr.getPreference());
				if(null != jsonDrmData)
				{
					setParameter(50397190, jsonDrmData.toString());
				}
					
				setParameter(50397188, mUnifiedDrmLicMgr.getContext());
			}
		}

        if ( null != mView )
        {
            // Every open builds a fresh Surface from a TextureView's SurfaceTexture, releasing the
            // previous one first.
            if ( ((null != this.mView) && ((mView instanceof TextureView))) )
            {
                if(null != mSurface) {
                    mSurface.release();
                }
                SurfaceTexture st = ((TextureView) mView).getSurfaceTexture();
				mSurface = new Surface(st);
            }
        }

		// Bit 0 is always OR-ed into the source flag; for example, a flag value of 2 is sent as 3.
		int nRC = mJNI.nativeOpen(
				szSourceURL,
				nFlag.getValue()|1,
				nFormat,
				initParam, mSurface
			);
		if(voLog.enablePrintLog())
			voLog.i(TAG, "VOCommonPlayerImpl open, return " + Integer.toHexString(nRC));

		return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(nRC);
	}

    /**
     * Only compares DRM license managers. With a VOOSMPLicenseManager in use, a different manager
     * in initParam gives IMPLEMENT; every other case gives NONE. No native call is made.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE prepare(VOOSMPOpenParam initParam) {
        VOOSMPType.VO_OSMP_RETURN_CODE rv = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;

        if (null != mUnifiedDrmLicMgr) {
			// now we just check the instance of drm license manager when prepare
			if (mUnifiedDrmLicMgr instanceof VOOSMPLicenseManager) {
				if (mUnifiedDrmLicMgr != initParam.getDrmLicenseManager()) {
					voLog.w(TAG, "Currently doesn't support switching DRM type when prepare function.");
					rv = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
				}
			} else {
				// now we just reuse the DrmData
                voLog.i(TAG, "Reuse DRM information.");
			}
		}

		return rv;
    }

    /**
     * Splits one decoder bitmask into video and audio parts and applies audio first, then video.
     * The first non-NONE result stops it. For example, VIDEO_MEDIACODEC|AUDIO_SW yields an audio
     * type of AUDIO_SW and a video type of VIDEO_MEDIACODEC, because each mask keeps only its own
     * bits.
     */
    private VOOSMPType.VO_OSMP_RETURN_CODE setCodeType(int nType){

        int nVideoMask = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue() |
                VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_IOMX.getValue() |
                VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_MEDIACODEC.getValue() |
				VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED.getValue();

        int nAudioMask = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue()|
                VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_MEDIACODEC.getValue()|
                VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_IOMX.getValue();

        int nVideoType= nVideoMask & nType;
        int nAudioType= nAudioMask & nType;

        // 2293760: audio decoder, 2359296: video decoder
        int nRC = mUnifyDecoderManager.setCodeType(2293760, nAudioType);
        if(VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue() != nRC)
            return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(nRC);

        nRC = mUnifyDecoderManager.setCodeType(2359296, nVideoType);
        if(VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue() != nRC)
            return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(nRC);
        else
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
	 * start render
	 *@return 0 for success, other failed
	 */
	public int start() {
		// Needs a surface or a view. The audio render must already exist from init, because it is
		// used without a null check. Audio focus, analytics, vsync (with its context re-sent to
		// native) and the sync UDP handler then start. The result is 0 once past this check.
		if (null == mSurface && null == mView) {
			voLog.e(TAG, "SurfaceView/Surface should be set before open function");
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE.getValue();
		}

		mAudioRender.run();

		voOSAudioOutputControllerBase audioCtrl = mAudioCtrl;
		if(audioCtrl != null && audioFocusManagement){
			audioCtrl.startPlayback();
		}

		VOOSAnalytics analytics = mAnalytics;
		if (null != analytics) {
			analytics.start();
		}
        voVSyncHelper vSyncHelper = mVSyncHelper;
        if(null != vSyncHelper) {
			vSyncHelper.enable();
			setParameter(69648, mVSyncHelper.getContext());
		}

		startSynchronousPlayback();
		
		return 0;
	}

	/**
	 * Closes a VOOSMPLicenseManager but keeps the reference so destroy can uninit it. The
	 * output-block overlay is removed only when close runs on the main thread. Resetting the
	 * session ID makes the next tunneling enable generate a new one.
	 */
	public void close() {
		VOOSMPDrmLicenseManager  voDrmRobot = mUnifiedDrmLicMgr;
		if (null != voDrmRobot && mUnifiedDrmLicMgr instanceof VOOSMPLicenseManager){
			((VOOSMPLicenseManager) voDrmRobot).close();
		}

		if (Looper.myLooper() == Looper.getMainLooper() )
			removeView();
		mAudioSessionID=0;
	}

	/**
	 * pause
	 * @return 0 for success, other failed
	 */
	public int pause() {

		// Affects only the Java audio render; no native call is made here.
		if (null != mAudioRender) {
			mAudioRender.pause();
		}
		
		return 0;
	}

	/**
	 * stop audio render
	 * @return 0 for success, other failed
	 */
	public int stopRender() {
		if(mAudioRender != null) {
			mAudioRender.stop();
		}
		return 0;
	}

	/**
	 * stop
	 * @return 0 for success, other failed
	 */
	public int stop() {
		// Order: analytics, audio render, view controller, then audio focus release. Next the
		// vsync context is cleared to 0L before the helper is disabled, and ID3 state is reset
		// last. The return value is stopRender's, which is always 0.
		if (null == mPlayer) {
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE.getValue();
		}

		if (null != mAnalytics)
			mAnalytics.stop();

		int nRC = stopRender();
		if(mVideoViewCtrl != null) {
			mVideoViewCtrl.stop();
		}
		if(mAudioCtrl != null && audioFocusManagement){
			mAudioCtrl.endPlayback();
		}
        if(voLog.enablePrintLog())
            voLog.i(TAG, "stop, return " + Integer.toHexString(nRC));

        if (null != mVSyncHelper) {
			setParameter(69648, 0L);
			mVSyncHelper.disable();
		}

		resetID3();

		return nRC;
	}

	/**
	 * detach the current view
	 *@return 0 for success, other failed
	 */
	public int suspend() {
		// Detaches by routing null through setView, which also clears the native surface.
		if ( null != mView) {
			setView(null);
		}
		return 0;
	}

    /**
     * Tells the render its track is unstable because of a seek. An exported audio listener is
     * flushed only when export is enabled.
     */
    public void resetAudioRender(){
        voAudioRender audioRender = mAudioRender;
        if(audioRender != null) 
        {
            audioRender.notifyReconfigAudioTrack(voAudioRender.UNSTABLE_REASON.SEEK);
        }

        VOOSMPAudioRenderListener renderListener = mAudioRenderListener;
        if (null != renderListener && mEnableAudioRenderExport)
        {
            renderListener.flush();
        }

        if(voLog.enablePrintLog()) {
            voLog.i(TAG, "resetAudioRender");
        }
    }
	
	/**
	 * seek to new pos
	 *@param nSeekPos seek position
	 *@return 0 for success, other failed
	 */
	public int seek(int nSeekPos) {
		// Resets only the audio render and ID3 state; this method makes no native call and returns
		// 0 once a player exists.
		if (null == mPlayer) {
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE.getValue();
		}

		resetAudioRender();
        if(voLog.enablePrintLog()) {
            voLog.i(TAG, "seek :%d ", nSeekPos);
        }
        resetID3();
		return 0;
	}

	/**
	 * Needs the audio render that init creates.
	 */
	public VOOSMPType.VO_OSMP_RETURN_CODE	setVolume(float nLeft, float nRight){
		mAudioRender.arsetVolume(nLeft, nRight);
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	public VOOSMPType.VO_OSMP_RETURN_CODE	setSurfaceChangeFinished(){
		// Signals the view controller through 4135 with value 1.
		mVideoViewCtrl.SetParam(4135L, 1);

		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	public VOOSMPType.VO_OSMP_RETURN_CODE	setOnEventListener(VOCommonPlayerListener listener){
		mEventListener = listener;
		voLog.i(TAG, "VOCommonPlayerImpl setOnEventListener ");

		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	/**
	 * Judges by the release string: anything starting with "1.", "2.0" or "2.1" counts as older.
	 * For example, "2.2" and "10" both pass, since "10" does not start with "1.".
	 */
	private boolean isFroyoOrAbove() {
		return !Build.VERSION.RELEASE.startsWith("1.")
				&& !Build.VERSION.RELEASE.startsWith("2.0")
				&& !Build.VERSION.RELEASE.startsWith("2.1");
	}

	/**
	 * Stores the type and passes its value to the decoder manager as an Integer; the result comes
	 * from the decoder manager.
	 */
	public VOOSMPType.VO_OSMP_RETURN_CODE 	setRenderType(VOOSMPType.VO_OSMP_RENDER_TYPE type){
		int ret;

		if(voLog.enablePrintLog())
			voLog.i(TAG, "VOCommonPlayerImpl setRenderType: " + type.toString());
		m_RenderType = type;
		ret = mUnifyDecoderManager.setParam(voUnifyDecoderManager.VARSKEY.VARSKEY_RENDER_TYPE, Integer.valueOf(type.getValue()));
		return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(ret);
	}

	public VOOSMPType.VO_OSMP_RETURN_CODE setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE nMode, Rect rcCrop){
		int ret = 0;

		if (!VOCommonPlayerJNI.mJNILoaded)
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI;

		if(voLog.enablePrintLog()){
			if (null != rcCrop) {
				voLog.i2("mode: %s, rect: left: %d - top: %d - right: %d - bottom: %d", nMode.toString(),
						rcCrop.left, rcCrop.top, rcCrop.right, rcCrop.bottom);
			} else {
				voLog.i2("mode: %s", nMode.toString());
			}
		}
		if (null == mPlayer)
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;

		mVideoViewCtrl.setZoomMode(nMode.getValue());
		// A null crop is sent as an all-zero rectangle; otherwise native gets [left, top, right,
		// bottom].
		if (rcCrop == null) {
			int[] rect = {0, 0, 0, 0};
			ret = mJNI.nativeSetZoomMode(nMode.getValue(), rect);
		} else {
			int[] rect = {rcCrop.left, rcCrop.top, rcCrop.right, rcCrop.bottom};
			ret = mJNI.nativeSetZoomMode(nMode.getValue(), rect);
		}

		return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(ret);
 	}

	public int enforceSoftwareVideoScaling( boolean bEnforce ){
		mVideoViewCtrl.withEnforceSWVideoScaling(bEnforce);
		
		return 0;
	}



	/**
	 * The decoder manager gets the boolean, and native gets 1 or 0 under 128. Only the native
	 * result is returned.
	 */
	public VOOSMPType.VO_OSMP_RETURN_CODE enableSEIPostProcessVideo(boolean nSeiType) {
		mUnifyDecoderManager.setParam(voUnifyDecoderManager.VARSKEY.VARSKEY_ENABLE_SEI_POST_PROCESS_VIDEO, nSeiType);
		return setParameter(128, (nSeiType) ? 1 : 0);
	}

	public VOOSMPType.VO_OSMP_RETURN_CODE enableVerimatrixPostProcessVideo(boolean nVerimatrixType) {
		mUnifyDecoderManager.setParam(voUnifyDecoderManager.VARSKEY.VARSKEY_VERIMATRIX, nVerimatrixType);
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	public VOOSMPType.VO_OSMP_RETURN_CODE enableVOAdaptivePlayback(boolean enable) {
		int ret = mUnifyDecoderManager.setParam(voUnifyDecoderManager.VARSKEY.VARSKEY_ADAPTIVE_PLAYBACK, Boolean.valueOf(enable));
		return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(ret);
	}
	
	/**
	 * Opens asynchronously with software decoders and format auto-detection. open's result is
	 * discarded, and NONE is returned.
	 */
	public VOOSMPType.VO_OSMP_RETURN_CODE loadAdCall(String adCallURL) {
		VOOSMPOpenParam param = new VOOSMPOpenParam();
		param.setDecoderType(VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue() |VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue());
		open(adCallURL, VOOSMPType.VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC, VOOSMPType.VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT, param);

		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	/**
	 * load video by url
	 * @param url to load.
	 * @return VO_OSMP_ERR_NONE
	 */
	public VOOSMPType.VO_OSMP_RETURN_CODE loadVideoByUrl(String url) {
		VOOSMPOpenParam openParam = new VOOSMPOpenParam();
		openParam.setDecoderType(VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue()
				| VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue());
		open(url, VOOSMPType.VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC,
				VOOSMPType.VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT, openParam);

		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	public int setSmoothBAWhiteListFile(String szFileName) {
		return mUnifyDecoderManager.setSmoothBAWhiteListFile(szFileName);
	}

	/**
	 * Native fills a 10-entry array under 33. The result reverses the order and multiplies each
	 * entry by 8; for example, nUnsorted[9] = 1000 becomes nSorted[0] = 8000.
	 */
	public int[] getVideoDecodingBitrate() {
		if (null == mPlayer) {
			return null;
		}

		int[] nUnsorted = new int[10];
		getParameter(33, nUnsorted);

		int[] nSorted = new int[10];
		for (int i = 0, j = 9; i < 10 && j >= 0; i++, j--) {
			nSorted[i] = nUnsorted[j] * 8;
		}

		return nSorted;
	}

	/**
	 * Same transform as the video getter, using 32: entry i moves to entry 9 - i and is multiplied
	 * by 8. For example, nAbDecBit[0] = 250 ends up as nAbDecRet[9] = 2000.
	 */
	public int[] getAudioDecodingBitrate() {
		if ( null == mPlayer ) {
			return null;
		}

		int[] nAbDecBit = new int[10];
		getParameter(32, nAbDecBit);

		int[] nAbDecRet = new int[10];
		for (int i = 0, j = 9; i < 10 && j >= 0; i++, j--) {
			nAbDecRet[j] = nAbDecBit[i] * 8;
		}

		return nAbDecRet;
	}

	public int getPlayerType() {
		if (null == mPlayer) {
			return -1;
		}

		voLog.i(TAG, "VOCommonPlayerImpl getPlayerType ");
		// Unboxes the Integer that native returns for 23.
		return (Integer)getParameter2(23, null);
	}

    public VOOSMPType.VO_OSMP_RETURN_CODE setSphericalVideoView(float downHeight, float maxHeight, float maxWidth) {
        return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(mVideoViewCtrl.setSphericalVideoView(downHeight, maxHeight, maxWidth));
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE setSphericalVideoView(VOOSMPSphericalVideoView sphericalVideoView) {
        return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(mVideoViewCtrl.setSphericalVideoView(sphericalVideoView));
    }

	public VOOSMPType.VO_OSMP_SCREEN_BRIGHTNESS_MODE getScreenBrightnessMode() {
		if (null == mPlayer) {
			return VOOSMPType.VO_OSMP_SCREEN_BRIGHTNESS_MODE.VO_OSMP_SCREEN_BRIGHTNESS_MODE_MAX;
		}

		return VOOSMPType.VO_OSMP_SCREEN_BRIGHTNESS_MODE.valueOf(GetScreenBrightnessMode());
	}

	/**
	 * Returns 0 on releases that isFroyoOrAbove rejects, and also when the setting cannot be read.
	 */
	private int GetScreenBrightnessMode() {
		if (!isFroyoOrAbove()) {
			return 0;
		}

		int nMode;

		try {
			nMode = Settings.System.getInt(mContext.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Exception e) {
			nMode = 0;
		}

		return nMode;
	}

	public int getScreenBrightness() {
		if (null == mPlayer) {
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE.getValue();
		}

		// 255 is used when the setting cannot be read.
		int nBrightness = 255;
		try {
			nBrightness = Settings.System.getInt(mContext.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
		}

		// Maps 0 to 255 onto 0 to 100 with truncation; for example, 128 gives 50 and 255 gives
		// 100.
		nBrightness = (int) ((float) nBrightness / 2.55);

		return nBrightness;
	}

	public String	getProcessorType(){
		String houseType = android.os.Build.CPU_ABI;
		return houseType;
	}

	private int getVideoLRC(){
		return mvlRC;
	}

	@Override
	public int onGetFormatID() {
		if (false == VOCommonPlayerJNI.mJNILoaded)
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();

		// Unboxes native parameter 88.
		return (Integer) mJNI.nativeGetParam(88L, null);
	}

	@Override
	public voOSAudioFormat onGetAudioFormat() {
		if (false == VOCommonPlayerJNI.mJNILoaded){
			voLog.e(TAG, "Fail to load JNI library");
			return null;
		}

		// Native returns [sampleRate, channels, sampleBits]. One voOSAudioFormatImpl is created on
		// the first call and updated in place afterwards, so a caller holding the returned object
		// sees later changes.
		int[] param = (int[])mJNI.nativeGetParam(20L, null);

		if(param == null)
			return null;
		
		voOSAudioFormatImpl audioFormat  = mAudioFormat;
		if(audioFormat  == null){
			mAudioFormat = audioFormat = new voOSAudioFormatImpl(param[0], param[1],param[2]);
		}else{
			audioFormat.setSampleRate(param[0]);
			audioFormat.setChannels(param[1]);
			audioFormat.setSampleBits(param[2]);
		}
		return audioFormat;
	}

	/**
	 * If the audio render listener handled the event (result not -1), the event is always posted.
	 * Otherwise only IDs listed in checkIfAudioRenderEventNeedToBeSent are posted. The listener's
	 * result goes back to the audio render either way, and a write that returns -1 counts as
	 * unhandled.
	 */
	@Override
	public int onAudioRenderEvent(int what,int arg1,int arg2,Object obj){
		//what special handle
		int ret = handleAudioRenderListener(what, arg1, arg2, obj);

		//need send to app
		boolean bNeedPostEvent = ret == -1 ? checkIfAudioRenderEventNeedToBeSent(what) : true;
		
		if (null != mEventHandler && bNeedPostEvent) {
			Message m = Message.obtain();
			m.what = what;
			m.arg1 = arg1;
			m.arg2 = arg2;
			m.obj = obj;
			mEventHandler.sendMessage(m);
		}
		
		return ret;
	}

	/**
	 * Returns -1, meaning not handled, when no listener is set or the ID is neither write nor
	 * latency.
	 */
	private int handleAudioRenderListener(int what, int arg1, int arg2, Object obj){
		VOOSMPAudioRenderListener listener = mAudioRenderListener;

		if(null != listener) {
			switch (what)
			{
			case -2147483615: // write audio data
				return listener.write((byte[]) obj, arg1, arg2);
			case -2147483613: // get latency
				return listener.getLatency();
			}
		}

		return -1;
	}
	
	/**
	 * For 92, the format is flattened as in setParameter. When export is enabled, the listener
	 * learns the new format before native receives it.
	 */
	@Override
	public long onSetAudioParam(int nParam, Object pObj){
		if(voLog.enablePrintLog())
			voLog.i(TAG, "onSetAudioParam nID:"+ nParam);
		int ret;

		if (false == VOCommonPlayerJNI.mJNILoaded)
			ret = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();
		else {
			if(92 == nParam) {
				//change into int[] for native
				voOSAudioRenderFormat format = (voOSAudioRenderFormat)pObj;
				int[] param = new int[4];
				
				param[0] = format.getSampleRate();
				param[1] = format.getChannels();
				param[2] = format.getSampleBits();
				param[3] = format.getBufferSize();
				
				VOOSMPAudioRenderListener listener = mAudioRenderListener;
				if (null != listener && mEnableAudioRenderExport) {
					VOOSMPAudioFormat audioFormat = new VOOSMPAudioFormat();
					
					audioFormat.setAudioFormat(format.getFormat())
						.setChannels(format.getChannels())
						.setSampleRate(format.getSampleRate())
						.setSampleBits(format.getSampleBits());
					
					listener.onAudioFormatChanged(audioFormat);
				}

				ret = mJNI.nativeSetParam(nParam, param);
			} else {
				ret = mJNI.nativeSetParam(nParam, pObj);
			}
		}

		return ret;
	}

	@Override
	public Object onGetAudioParam(long nParam){
		if (false == VOCommonPlayerJNI.mJNILoaded){
			voLog.e(TAG, "Fail to load JNI library");
			return null;
		}

		return mJNI.nativeGetParam(nParam, null);
	}

    @Override
    public long GetAudioData(byte[] data) {
        int ret;

        if (false == VOCommonPlayerJNI.mJNILoaded)
            ret = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();
        else {
            // A null length from native becomes 0 bytes.
            Integer len = (Integer) mJNI.nativeGetParam(69634L, data);
            ret = len == null ? 0 : len.intValue();
        }

        return ret;
    }

    public long GetVideoData(byte[] data) {
        int ret;

        if (false == VOCommonPlayerJNI.mJNILoaded)
            ret = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();
        else {
            // The native result is unboxed directly, so native must return an Integer here.
            ret = (Integer) mJNI.nativeGetParam(69633L, data);
        }

        return ret;
    }
    
    /**
     * Looks up the thumbnail for a time in milliseconds through the ID3 container.
     */
    public String getFrameScrubbingThumbnail(int nTimeMS) {
    	voID3Container id3Container = mID3Container;
		if(null != id3Container)
			return id3Container.getThumbnailByTime(nTimeMS);
		
		return null;
    }

	/**
	 * Callback from the ID3 container, which needs a listener to be set. Timed tags (33554464) are
	 * re-posted as messageCustomerTag with a customer-tag ID in arg1 and the timestamp in arg2.
	 * The payload depends on the tag kind: types 1 and 99 carry raw bytes, and type 2 carries the
	 * bytes decoded as a String. Any other type gets the MAX ID with no payload. Other IDs are
	 * posted unchanged.
	 */
	@Override
	public int onSendID3Event(int nID, int nParam1, int nParam2, Object obj){
		if(mEventListener == null){
			voLog.e(TAG, "mRequestListener is null");
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE.getValue();
		}
		
		if(nID == 33554464){
			voOSTimedTag tag = ((voOSTimedTag)obj);
			
			if (null != tag) {
				int nCustomerTagID = 0;
				switch(nParam1) {
				case 1:
				case 99:
					nCustomerTagID = VOCommonPlayerListener.VO_OSMP_SRC_CUSTOMERTAGID.VO_OSMP_SRC_CUSTOMERTAGID_TIMEDTAG.getValue();
					obj = tag.Data();
					break;
					
				case 2:
					nCustomerTagID = VOCommonPlayerListener.VO_OSMP_SRC_CUSTOMERTAGID.VO_OSMP_SRC_CUSTOMERTAG_DASH_EMSG_BOX.getValue();
					obj = new String(tag.Data());
					break;

				default:
					nCustomerTagID = VOCommonPlayerListener.VO_OSMP_SRC_CUSTOMERTAGID.VO_OSMP_SRC_CUSTOMERTAGID_MAX.getValue();
					obj = null;
					break;
				}
				
				// The timestamp is cast to int, so a value above Integer.MAX_VALUE, such as
				// 3000000000, wraps negative in arg2.
				Message m = Message.obtain(
					mEventHandler, messageCustomerTag,
					nCustomerTagID, (int) tag.TimeStamp(), obj
				);
				mEventHandler.sendMessage(m);

			}
		}
		else{
			Message m = mEventHandler.obtainMessage(nID, nParam1, nParam2, obj);
			mEventHandler.sendMessage(m);
		}

		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
	}

	@Override
	public long onGetPos(){
		if (false == VOCommonPlayerJNI.mJNILoaded)
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();
		else if (null == mPlayer)
			return 0;

		// A null position from native for 69641 becomes 0.
		return (Long) getParameter2WithDefaultValue(69641, null, 0L);
	}

    public EventHandler GetEventHandler()
    {
        return mEventHandler;
    }

	/**
	 * Entry point for native callbacks. CheckCallBackParam first turns Parcel payloads into Java
	 * objects. Some IDs are then consumed here (destination box, timed tags), while others are
	 * handled here and still posted (video size), or remapped to public event IDs. The rest go to
	 * mEventHandler with both longs cast to int, so listener delivery happens later on the
	 * handler's thread.
	 */
	public void onVOEventInternal(int eventID, long param1, long param2,
								  Object obj){
		VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID id = VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.valueOf(eventID);
		if(voLog.enablePrintLog())
			voLog.v(TAG, "osmpCallBack nID is 0x%X, name is %s, param1 is 0x%X, param2 is 0x%X.",
					eventID, id.toString(), param1, param2);

		// A null from CheckCallBackParam means no conversion applied, so the original object is
		// kept.
		Object objParam = CheckCallBackParam(eventID, param1, param2, obj);
		if (objParam != null)
			obj = objParam;
		
		switch(eventID){
			case 25: // VOOSMP_CB_SEI_INFO
				if(obj != null){
					try{
						// A pic-timing payload arrives as int[], and a user-data payload as a
						// Parcel. A parse failure is logged and the event continues with the raw
						// object.
						if(param1 == voOSType.VOOSMP_SEI_EVENT_FLAG.VOOSMP_FLAG_SEI_EVENT_PIC_TIMING.getValue()) {
							voOSSEIPicTiming sei_pic = null;

							int[] sei_pic_arry = (int[]) obj;
							sei_pic = voOSSEIPicTimingImpl.parse(sei_pic_arry);
							obj = sei_pic;

							voLog.v(TAG, "osmpCallBack, VOOSMP_CB_SEI_INFO, VOOSMP_FLAG_SEI_EVENT_PIC_TIMING ok");
						}else if(param1 == voOSType.VOOSMP_SEI_EVENT_FLAG.VOOSMP_FLAG_SEI_USER_DATA_UNREGISTERED.getValue()){
							voOSSEIUserDataImpl sei_user =  new voOSSEIUserDataImpl();
							Parcel parcel = (Parcel) obj;
							sei_user.parse(parcel);
							obj = sei_user;

							voLog.v(TAG, "osmpCallBack, VOOSMP_CB_SEI_INFO, VOOSMP_FLAG_SEI_USER_DATA_UNREGISTERED ok");
						}

					}catch (Exception e) {
						voLog.v(TAG, "osmpCallBack, VOOSMP_CB_SEI_INFO arg0 is not Parcel object");
					}
				}

				break;

			case 28: // VOOSMP_CB_PCM_OUTPUT
				if(voLog.enablePrintLog())
					voLog.v(TAG, "osmpCallBack, VOOSMP_CB_PCM_OUTPUT   " + obj);

				if(obj != null){
					try{
						Parcel parcel = (Parcel) obj;
						parcel.setDataPosition(0);
						voOSPCMBufferImpl pcmBuffer = new voOSPCMBufferImpl();
						pcmBuffer.parse(parcel);
						// param1 becomes the PCM timestamp, param2 the buffer size and obj the
						// bytes. EventHandler case 28 rebuilds a VOOSMPPCMBufferImpl from these
						// three.
						param1 = (int)pcmBuffer.getTimestamp();
						param2 = pcmBuffer.getBufferSize();
						obj = pcmBuffer.getBuffer();
					}catch (Exception e) {
						e.printStackTrace();
						voLog.v(TAG, "osmpCallBack, VOOSMP_CB_PCM_OUTPUT arg0 is not Parcel object");
					}
					voLog.v(TAG, "osmpCallBack, VOOSMP_CB_PCM_OUTPUT ok");
				}
				
				break;
			
			case 52: // VOOSMP_CB_THUMBNAILS_REQUEST_UPDATE
				if( obj != null ) {
					try	{
						Parcel parcel = (Parcel) obj;
						VOOSMPThumbnailImpl thumbnail = new VOOSMPThumbnailImpl();
						thumbnail.parse(parcel);
						// The thumbnail timestamp and data size replace both params, and the
						// parsed thumbnail replaces the Parcel.
						param1 = thumbnail.getTimestamp();
						param2 = thumbnail.getDataSize();
						obj = thumbnail;
					} catch (Exception e) {
						e.printStackTrace();
						voLog.v(TAG, "osmpCallBack, VOOSMP_CB_THUMBNAILS_REQUEST_UPDATE arg0 is not Parcel object");
					}
					voLog.v(TAG, "osmpCallBack, VOOSMP_CB_THUMBNAILS_REQUEST_UPDATE ok");
				}
				
				break;
				
			case 64: // VOOSMP_CB_THUMBNAILS_REQUEST_URI_UPDATE
				if( obj != null ) {
					try {
						Parcel parcel = (Parcel) obj;
						VOOSMPThumbnailURIImpl uriThumnail = new VOOSMPThumbnailURIImpl(parcel);
						obj = uriThumnail;
					} catch (Exception e) {
						e.printStackTrace();
						voLog.v(TAG, "osmpCallBack, VOOSMP_CB_THUMBNAILS_REQUEST_URI_UPDATE arg0 is not Parcel object");
					}
					voLog.v(TAG, "osmpCallBack, VOOSMP_CB_THUMBNAILS_REQUEST_URI_UPDATE ok");
				}
				
				break;
				
			case 15: // video size
				// The size is stored and pushed to the view controller, and the event still
				// reaches the handler through the final post below.
				mWidthVideo = (int) param1;
				mHeightVideo = (int) param2;
				
				mVideoViewCtrl.setVideoSize(mWidthVideo, mHeightVideo);
				break;

			case 83886090: // VOOSMP_CB_VIDEO_DEST_BOX
				if( obj != null ) {
					try {
						Parcel parcel = (Parcel) obj;
						voOSRect rect = voOSRectImpl.parse(parcel);
						if(voLog.enablePrintLog())
							voLog.v(TAG, "Rect is l:%d, r:%d, t:%d, b:%d", rect.Left(), rect.Right(), rect.Top(), rect.Bottom());

						// The destination box goes to the view controller along with param2 and is
						// never forwarded to the app.
						mVideoViewCtrl.setVideoDestBox(rect, (int) param2);
					} catch (Exception e) {
						e.printStackTrace();
						voLog.v(TAG, "osmpCallBack, VOOSMP_CB_VIDEO_DEST_BOX arg0 is not a Parcel object");
					}
				}
				return;

			case 33554464: // timed tag
				// Timed tags go to the ID3 container, which posts them back through
				// onSendID3Event.
				mID3Container.onRequest(eventID, (int) param1, (int) param2, obj);
				return;

			case 68:
			{
				// These native IDs are re-posted under their public event IDs, which are the
				// values EventHandler matches.
				Message m1 = mEventHandler.obtainMessage(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_MEDIACODEC_CRYPTOEXCEPTION.getValue(),
					(int)param1, (int) param2, obj);
				mEventHandler.sendMessage(m1);
				return;
			}

			case 33554564:
			{
				// Logs obj as a Long, so this ID needs a Long payload.
				voLog.i(TAG, "VOOSMP_SRC_CB_SERVER_TIMEOFFSET: " + ((Long)obj).longValue());
				Message m2 = mEventHandler.obtainMessage(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_SERVER_TIMEOFFSET.getValue(),
					(int)param1, (int) param2, obj);
				mEventHandler.sendMessage(m2);
				return;
			}

			case 33554566:
			{
				voLog.i(TAG, "eventMsg VOOSMP_SRC_CB_DASH_EVENT_DATA: " + obj.toString());
				Message m6 = mEventHandler.obtainMessage(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DASH_EVENT_DATA.getValue(),
					(int)param1, (int) param2, obj);
				mEventHandler.sendMessage(m6);
				return;
			}

			// Dropped here. For 50331652, CheckCallBackParam has already built the DRM init object
			// before this return.
			case 50331649:
				return;

			case 50331650: // VOOSMP_SRC_CB_IO_HTTP_Start_Download
				Message m3 = mEventHandler.obtainMessage(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_START_DOWNLOAD.getValue(),
					(int)param1, (int) param2, obj);
				mEventHandler.sendMessage(m3);
				return;

			case 50331651: // VOOSMP_SRC_CB_IO_HTTP_Download_Failed
			{
				Message m4;

				// A failure description from CheckCallBackParam is wrapped into the public failure
				// type; any other payload is posted unchanged.
				if(obj instanceof voOSIOFailedDescImpl){
					voOSIOFailedDescImpl failed_desc = ((voOSIOFailedDescImpl)obj);
					int reason = failed_desc.getReason().getValue();
					VOOSMPHTTPDownloadFailure.VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON reasonType = VOOSMPHTTPDownloadFailure.VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON.valueOf(reason);
					// reason 2 is reported as a client error
					if( reason == 2 )
						reasonType = VOOSMPHTTPDownloadFailure.VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON.VO_OSMP_HTTP_CLIENT_ERROR;

					VOOSMPHTTPDownloadFailureImpl failureImpl = new VOOSMPHTTPDownloadFailureImpl(
							reasonType,
							failed_desc.getResponse(), failed_desc.getURL(),
							failed_desc.getResponsePayload() );
					if(voLog.enablePrintLog())
						voLog.w(TAG, "VOOSMP_SRC_CB_IO_HTTP_Download_Failed status code:%d", failureImpl.getResponseStatusCode());

					m4 = mEventHandler.obtainMessage(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL.getValue(),
						(int)param1, (int)param2, failureImpl);
				}else {
					m4 = mEventHandler.obtainMessage(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL.getValue(),
						(int)param1, (int)param2, obj);
				}

				mEventHandler.sendMessage(m4);
				return;
			}
			case 50331654:{ // VOOSMP_SRC_CB_IO_HTTP_ssl_verify
				if(voLog.enablePrintLog())
					voLog.w(TAG, "VOOSMP_SRC_CB_IO_HTTP_ssl_verify ID:%x error:%d", VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_SSL_VERIFY.getValue(), (int)param1);
				Message m5 = mEventHandler.obtainMessage(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_SSL_VERIFY.getValue(),
					(int)param1, (int)param2, obj);
				mEventHandler.sendMessage(m5);
				return;
			}
			case 50331652:
				return;

			default:
				break;
		}

		if(eventID == 33554464){
			voOSTimedTag tag = ((voOSTimedTag)obj);
			if (null != tag) {
				
				Message m = Message.obtain(
					mEventHandler, messageCustomerTag,
					VOCommonPlayerListener.VO_OSMP_SRC_CUSTOMERTAGID.VO_OSMP_SRC_CUSTOMERTAGID_TIMEDTAG.getValue(), 
					(int) tag.TimeStamp(), tag.Data()
				);
				mEventHandler.sendMessage(m);
			}
			return;
		}

		if(voLog.enablePrintLog())
			voLog.v(TAG, "osmpCallBack, nID is 0x%X, param1 is 0x%X, param2 is 0x%X,", eventID, param1, param2);
		
		// Fallback for every ID not returned above: it is posted with its own ID as msg.what.
		Message m = mEventHandler.obtainMessage(eventID, (int) param1, (int) param2, obj);
	    mEventHandler.sendMessage(m);
    }

	/**
	 * Builds a Java object from a Parcel payload for known IDs, or returns null so the caller
	 * keeps the original. For 33554480 and 33554512, param1 chooses the parse: chunk info for
	 * 33554512 with 1 or 3 and 33554480 with 4, 5 or 6. It chooses playlist data for 33554480 with
	 * 7 or 33554512 with 4. SSAI applies to 33554480 with 14, and under either ID 11 means chunk
	 * sample, 13 session data.
	 */
	private Object CheckCallBackParam(int nID, long param1, long param2, Object obj) {
		if (obj == null)
			return null;

		Object result = null;

		if (33554480 == nID
			|| 33554512 == nID)
		{
			if ((33554512 == nID && (1 == param1 || 3 == param1))
				|| (33554480 == nID && (4 == param1 || 5 == param1 || 6 == param1)))
			{
				Parcel parcel = (Parcel) obj;
				voOSChunkInfoImpl chunk_data = new voOSChunkInfoImpl();
				chunk_data.parse(parcel);
				result = chunk_data;
			}
			else if (33554480 == nID && 7 == param1
				|| 33554512 == nID && 4 == param1)
			{
				Parcel parcel = (Parcel) obj;
				parcel.setDataPosition(0);
				voOSPlaylistDataImpl playlist_data = new voOSPlaylistDataImpl();
				playlist_data.parse(parcel);
				result = playlist_data;
			} 
			else if (33554480 == nID && 14 == param1)
			{
				// get new setting from parcel data
				Parcel parcel = (Parcel) obj;
				// The Parcel holds the track URL, then the request type. The SSAI listener may
				// return a request with a different URL, which is pushed to native at once. The
				// event itself still carries the original request.
				parcel.setDataPosition(0);
				String trackUrl = parcel.readString();
				int requestType = parcel.readInt();
				HttpRequest trackRequest = new HttpRequest(trackUrl, null, null, null);
				HttpRequestType requestTypeEnum = HttpRequestType.fromInt(requestType);

				SSAIListener listener = mSSAIListener;
				if(null != listener){
					HttpRequest resultRequest = listener.onSSAIEvent(trackRequest, requestTypeEnum);
					if(null != resultRequest && !resultRequest.getUrl().equals(trackRequest.getUrl()))
					{
						updateSSAIURL(resultRequest.getUrl());
					}
				}

				result = new SSAIInfo(trackRequest, requestTypeEnum);
			}
			else if (param1 == 11) {
				Parcel parcel = (Parcel) obj;
				parcel.setDataPosition(0);
	    			// Reads the chunk sample fields in order: int track, long timestamp, int size,
	    			// long duration, long timescale, int sequence ID. Reading them out of this
	    			// order would misalign every later field.
	    			int nTrackIndex = parcel.readInt();
	    			long nTimeStamp = parcel.readLong();
	    			int nSampleSize = parcel.readInt();
	    			long nDuration = parcel.readLong();
	    			long nTimeScal = parcel.readLong();
	    			int nSequeId = parcel.readInt();
	    			voOSChunkSampleImpl chunkSample = new voOSChunkSampleImpl(nTrackIndex, nTimeStamp, nSampleSize, nDuration, nTimeScal, nSequeId);
	    			result = chunkSample;
			}
			else if(13 == param1) {
				result = voOSSessionDataImpl.parse((Parcel)obj);
			}

		}
		else if(33554464 == nID)
		{
			Parcel parcel = (Parcel) obj;
			parcel.setDataPosition(0);
			// Timed-tag layout: long timestamp, int size, size bytes, int tag type. A size of 0 or
			// less gets an empty 1-byte buffer and skips the byte read, so the type is read right
			// after the size.
			long timeStamp = parcel.readLong();
			int dataSize = parcel.readInt();
			byte[] par = null;

			if (dataSize<=0) {
				par = new byte[1];
			} else {
				par = new byte[dataSize];
			}

			if (dataSize>0)
				parcel.readByteArray(par);
			int tagType = parcel.readInt();

			voOSTimedTagImpl data = new voOSTimedTagImpl(timeStamp, dataSize, par, tagType, null);
			result = data;
		}
		else if (50331652 == nID)
		{
			Parcel parcel = (Parcel) obj;
			parcel.setDataPosition(0);

			byte[] dt = null;
			// Layout: int size, then that many bytes. A size of 0 or less leaves the data null.
			// param1 becomes the first argument of voOSDRMInit.
			int uSize = parcel.readInt();
			if(uSize > 0)
			{
				dt = new byte[uSize];
				parcel.readByteArray(dt);
				if (voLog.enablePrintLog())
					voLog.d(TAG, "CheckCallBackParam  uSize = " + uSize + "  dt = " + new String(dt));
			}

			voOSDRMInit drmInit = new voOSDRMInit(param1, dt);
			result = drmInit;
		}
		else if (50331651 == nID
			|| 50331650 == nID)
		{
			// Both HTTP IDs parse the same description. For start-download the event object is
			// reduced to the URL string; for a failure it is the whole description.
			Parcel parcel = (Parcel) obj;
			voOSIOFailedDescImpl desc = new voOSIOFailedDescImpl();
			result = desc;
			if (parcel != null){
				desc.parse(parcel);
			}

			if (nID == 50331651)
			{
				if(voLog.enablePrintLog())
					voLog.w(TAG, "DataSource handleRequest, VOOSMP_SRC_CB_IO_HTTP_Download_Failed, ID is %s, reason is %s, response is %s, url is %s",
							Integer.toHexString(nID), voOSIOFailedDesc.VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON.valueOf(desc.getReason().name()),
							desc.getResponse(), desc.getURL());
			}
			else
			{
				result = desc.getURL();
				if(voLog.enablePrintLog())
					voLog.v(TAG, "DataSource handleRequest, VOOSMP_SRC_CB_IO_HTTP_Start_Download, ID is %s, url is %s",
							Integer.toHexString(nID), desc.getURL());
			}
		}

		return result;
	}

	/**
	 * Waits up to 100 ms for the lock destroy holds. On timeout it returns OUT_OF_TIME without
	 * calling the listener; an interrupt returns NONE.
	 */
	private VOOSMPType.VO_OSMP_RETURN_CODE trylockAndSendSyncEvent(VOCommonPlayerListener.VO_OSMP_CB_SYNC_EVENT_ID eventID,
												   int param1, int param2, Object obj){
		try {
			if (mutex_.tryLock(100, TimeUnit.MILLISECONDS) )
			try {
				return mEventListener.onVOSyncEvent(eventID, param1, param2, obj);
			}finally {
				mutex_.unlock();
			}else {
				if(voLog.enablePrintLog())
					voLog.w(TAG, "Lock for event %d fail", eventID);

				return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_OUT_OF_TIME;
			}
		}
		catch(InterruptedException e){
			e.printStackTrace();
		}

		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}
 
	/**
	 * The native result is ignored, and NONE is always returned.
	 */
	public int setVideoAspectRatio(VOOSMPType.VO_OSMP_ASPECT_RATIO ratioMode) {
		setParameter(48, ratioMode.getValue());
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
	}

	/**
	 * Only the manual and automatic modes write their own values; any other mode writes 0. If the
	 * system-setting write throws, the fixed negative code is returned.
	 */
	public int setScreenBrightnessMode(VOOSMPType.VO_OSMP_SCREEN_BRIGHTNESS_MODE brightnessMode) {
		if (!isFroyoOrAbove()) {
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT.getValue();
		}

		int nBrightnessMode = 0;
		if (brightnessMode == VOOSMPType.VO_OSMP_SCREEN_BRIGHTNESS_MODE.VO_OSMP_SCREEN_BRIGHTNESS_MODE_MANUAL)
			nBrightnessMode = brightnessMode.getValue();
		else if (brightnessMode == VOOSMPType.VO_OSMP_SCREEN_BRIGHTNESS_MODE.VO_OSMP_SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
			nBrightnessMode = brightnessMode.getValue();

		try {
			Settings.System.putInt(mContext.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE, nBrightnessMode);
		} catch (Exception e) {
			return -2147483634;
		}

		return 0;
	}

	/**
	 * Needs mView to be set with an Activity as its Context. Converts a percentage to the window
	 * fraction: 50 gives 0.5, and 0 becomes 0.1 instead of 0.
	 */
	public int setScreenBrightness(int nBrightness) {
		Activity activity = ((Activity)mView.getContext());
		Window window = activity.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		float screenBrightness = (float) (nBrightness * 0.01);
		if (screenBrightness == 0.0f)
			screenBrightness = 0.1f;

		params.screenBrightness = screenBrightness;
		window.setAttributes(params);

		return 0;
	}

	/**
	 * With bInternalDrm, the plugin is a String and the DRM wrapper is created once. On success
	 * its handle goes to native under 50331679, and a second internal call returns UNKNOWN.
	 * Otherwise the plugin object itself is set under 50331679.
	 */
	public int setDRMAdapter(Object drmPlugin, boolean bInternalDrm) {
		int ret = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_PARAMID.getValue();

		if(true == bInternalDrm){
			if(null == mDRMWrap){
				voLog.i(TAG, "Initlize DRM Wrap setDRMAdapter ");
				mDRMWrap = new voOSMPDRM();
				ret = mDRMWrap.creatDRM(mLibPath, (String)drmPlugin);
				if(ret == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue()) {
					m_bCreateDRMSuccess = true;
					if(voLog.enablePrintLog())
						voLog.i(TAG, "Initlize DRM Wrap setDRMAdapter , handle is %d", mDRMWrap.getmDrmHandle());
					ret = setParameter(50331679, mDRMWrap.getmDrmHandle()).getValue();
				}
			} else{
				voLog.e(TAG, "ERROR! Call setDRMAdapter twice.");
				ret = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN.getValue();
			}
		} else{
			ret = setParameter(50331679, drmPlugin).getValue();
		}

		return ret;
	}

	/**
	 * Each step overwrites ret, so the last applied step decides the result. With a zero function
	 * handle and no init data, PARAMID is returned.
	 */
	public int setDRMInitData(VOOSMPDRMInit drmInit) {
		int ret = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_PARAMID.getValue();

		long functionHandle = drmInit.getThirdPartyFunctionSet();
		if( functionHandle != 0 )
		{
			ret = setParameter(50331654, functionHandle).getValue();
		}
		
		if( drmInit.getDRMInitData() != null && drmInit.getDRMInitDataHandle() != 0 )
		{
			ret = setParameter(50331683, new voOSDRMInit(drmInit.getDRMInitDataHandle(),drmInit.getDRMInitData())).getValue();
		}
		
		return ret;
	}
	
	/**
	 * Wraps the single language in a one-element array for the preferred-language setter.
	 */
	public int setDefaultAudioLanguage(String defaultLanguage) {
		return setPreferredAudioLanguage( new String[]{ defaultLanguage } );
	}
	
	public int setDefaultSubtitleLanguage(String defaultLanguage) {
		return setPreferredSubtitleLanguage( new String[]{ defaultLanguage } );
	}
	
	public int setPreferredAudioLanguage(String[] languages) {
		return setParameter(50331697, languages).getValue();
	}

	public int setPreferredSubtitleLanguage(String[] languages) {
		return setParameter(50331698, languages).getValue();
	}
	
	public int setSubtitleTrim(String subStr) {
		VOSubtitleRender render = mSubtitleRender;
		if(null != render) {
			render.setSubtitleTrim(subStr);
		}
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
	}

	public int setSubtitleTypeface(Typeface typeface) {
		VOSubtitleRender render = mSubtitleRender;
		if(null != render) {
			render.setTypeface(typeface);
		}
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
	}
	
	/**
	 * Accepts a SurfaceView, Surface or TextureView. Views go through setView and a Surface
	 * through setSurface. The controller then receives the object under 59, native resumes, and 0
	 * is returned.
	 */
	public int resume(Object obj) {
		if (!(obj instanceof SurfaceView) && 
				!(obj instanceof Surface) &&
				!(obj instanceof TextureView)) {
			voLog.e(TAG, "parameter should be SurfaceView or Surface");
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_ARGUMENT.getValue();
		}

		if (null == mPlayer) {
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE.getValue();
		}

		if (obj instanceof View) {
			setView((View) obj);
		} else if(obj instanceof Surface) {
			setSurface((Surface)obj);
		}

		mVideoViewCtrl.SetParam(59L, obj);
		mJNI.nativeResume();

		return 0;
	}
	
	/**
	 * Ignores both arguments and makes no call.
	 */
	public int resume(VOOSMPType.VO_OSMP_AD_RESUME_MODE resumeMode, long seekTimeMS) {
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
	}

	/**
	 * An invalid surface is replaced with null, so native is cleared rather than given it. mView
	 * and the holder are also cleared, so the TextureView handling in open and setView no longer
	 * applies.
	 */
	public int setSurface(Surface surface){
		if (false == VOCommonPlayerJNI.mJNILoaded)
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();

		if(null != surface) {
		    if (false == surface.isValid()) {
			    voLog.e(TAG, "@@@Surface voOnStreamSDK::SetSurface surface is inValid");
			    surface = null;
		    }
		}
		mSurface = surface;
		mView = null;
		mSurfaceHolder = null;
		if(voLog.enablePrintLog())
			voLog.i(TAG,"@@@setDisplay surface is " + mSurface);

		return mJNI.nativeSetView(mSurface);
    }
    

	public int enableAnalyticsFoundationLocation(boolean isEnable){
		if(voLog.enablePrintLog()){
			voLog.i(TAG, "VOCommonPlayerImpl enableAnalyticsFoundationLocation("+isEnable+")");
		}

		return setParameter(132, isEnable?1:0).getValue();
	}


	/**
	 * Returns 0 at once if analytics already exist. The analytics subtitle render is created once,
	 * bound to the current view, and given to native under 69637 before analytics init.
	 */
	private int CreateAnalytics() {
		if (mAnalytics != null){
			return 0;
		}

		mAnalytics = new VOOSAnalytics();
		if (null == mAnaRender) {
			mAnaRender = new VOSubtitleRender();
			
			mAnaRender.setSurfaceView(mView);
			setParameter(69637, mAnaRender);
		}

		return mAnalytics.Init(mJNI, mContext);
	}
	
	/**
	 * This getter and the cache-dir one below read from mContext, so they need init to have set
	 * it.
	 */
	private Object GetConnectivityManager() {
		return mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private String GetAnalyticsUUID() {
		return VOOSAnalytics.getUUID();
	}

	private String GetCacheDir() {
		return mContext.getCacheDir().getAbsolutePath();
	}
    

	/**
	 * Returns UNINITIALIZE when analytics have not been created.
	 */
	private int FirstReport() {
		VOOSAnalytics analytics = mAnalytics;
		if(null == analytics) {
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE.getValue();
		}

		return analytics.FirstReport();
	}
	
	/**
	 * Holds mutex_ throughout, so trylockAndSendSyncEvent cannot reach the listener during
	 * teardown. The native destroy runs after the view and audio controllers are released and
	 * before the remaining Java helpers. The DRM wrapper is destroyed only if its creation had
	 * succeeded, and sync playback is stopped last.
	 */
	public VOOSMPType.VO_OSMP_RETURN_CODE destroy() {
        mutex_.lock();

		try {
			if (null != mVideoViewCtrl) {
				mVideoViewCtrl.destroy();
				mVideoViewCtrl = null;
			}
			if(null != mAudioCtrl){
				mAudioCtrl.destroy();
				mAudioCtrl = null;
			}

			int nRC = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE.getValue();
			if (null != mJNI) {
				if (!VOCommonPlayerJNI.mJNILoaded)
					return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI;
				nRC = mJNI.nativeDestroy();
			}

			if (null != mPlayer) {
				mPlayer = null;
			}

			if (null != mDRMWrap )
			{
				if(m_bCreateDRMSuccess)
				{
					mDRMWrap.destoryDRM();
				}

				mDRMWrap = null;
			}

			mUnifyDecoderManager.setListener(null);
			if(null != mOutputControlServer){
				mOutputControlServer.stopDisplayListener();
				mOutputControlServer = null;
			}
			if(null != mEventHandler){
				// Drops queued messages, so events already posted are not delivered after
				// teardown.
				mEventHandler.removeCallbacksAndMessages(null);
				mEventHandler = null;
			}
			if(voLog.enablePrintLog())
				voLog.i(TAG, "VOCommonPlayerImpl destroy, return " + Integer.toHexString(nRC));

			VOOSMPDrmLicenseManager voDrmRobot = mUnifiedDrmLicMgr;
			if (null != voDrmRobot && mUnifiedDrmLicMgr instanceof VOOSMPLicenseManager){
				((VOOSMPLicenseManager) voDrmRobot).uninit();
				mUnifiedDrmLicMgr = null;
			}

            if(null != mVSyncHelper) {
                mVSyncHelper.uninit();
                mVSyncHelper = null;
            }

            if(null != mBluetoothManager) {
                mBluetoothManager.uninit();
                mBluetoothManager = null;
            }

            if(null != mHdmiMgr){
				voLog.i(TAG, "destroy VOHdmiCapableChangeListener object "+ mHdmiMgr);
				mHdmiMgr.unregister();
				mHdmiMgr = null;
			}

			resetID3();

			if(null != mAudioRender) {
				mAudioRender.unInit();
				mAudioRender = null;
			}

			VOSubtitleRender anaRender = mAnaRender;
			if (null != anaRender) {
				anaRender.unInit();	
				mAnaRender = null;					
			}

			VOSubtitleRender subRender = mSubtitleRender;
			if (null != subRender) {
				subRender.unInit();
				mSubtitleRender = null;
			}

			mContext = null;
			mEventListener = null;
			mOverWritedView = null;

			voID3Container id3Container = mID3Container;
			if(null != id3Container) {
				id3Container.setID3Listener(null);
			}
			
			stopSynchronousPlayback();

			return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(nRC);
		}finally{
			mutex_.unlock();
		}
	}
	
	/**
	 * Returns 0 when no analytics exist; otherwise returns Uninit's result and drops the object.
	 */
	private int DestroyAnalytics() {
        if (null == mAnalytics) {
            return 0;
        }

        int ret = mAnalytics.Uninit();
        mAnalytics = null;
        
        return ret;
    }
	/**
	 * Sends 1 or 0 under 139 and returns the native result.
	 */
	public int enableAnalyticsExport(boolean enabled){
		return setParameter(139, enabled?1:0).getValue();
	}
	
	/**
	 * Stores the listener, then enables native analytics export events. Those events arrive as
	 * message 83886084 with arg1 0 and are sent to this listener.
	 */
	public int setAnalyticsExportListener( VOOSMPAnalyticsExportListener listener ) {
		if (false == VOCommonPlayerJNI.mJNILoaded)
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();
		
		mAnalyticsExportListener = listener;
		return
			mJNI.nativeEnableAnalyticsExportEvent();
	}
	
	/**
	 * The flag changes only when an audio render exists. Before init the call does nothing and
	 * still returns 0.
	 */
	public int enableAudioRenderExport(boolean bEnable) {
        voAudioRender render = mAudioRender;
        if (null != render) {
            render.enableAudioRenderExport(bEnable);
            mEnableAudioRenderExport = bEnable;
        }
        
        return 0;
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE setAudioRenderListener(VOOSMPAudioRenderListener listener) {
        if (false == VOCommonPlayerJNI.mJNILoaded)
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI;
        
        mAudioRenderListener = listener;
        
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }
    
	/**
	 * Events for this listener arrive as message 83886084 with arg1 1.
	 */
	public int setAnalyticsVoExportListener( VOOSMPAnalyticsExportListener listener ) {
		if (false == VOCommonPlayerJNI.mJNILoaded)
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();

		mAnalyticsVoExportListener = listener;
		return
				mJNI.nativeEnableAnalyticsVoExportEvent();
	}

	@Override
	public int onSetParam(long nId, Object value) {
		if (false == VOCommonPlayerJNI.mJNILoaded)
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();

		return mJNI.nativeSetParam(nId,value);
	}
	@Override
    public void onHdmiDisconnect(){

        voAudioRender ar = mAudioRender;
        if(null != ar) {
            ar.hdmiDisConnect();
        }

    }
	@Override
    public int onUnifyDecoderSetParam(long id, Object param){

        if (false == VOCommonPlayerJNI.mJNILoaded)
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();

		return mJNI.nativeSetParam(id, param);
    }
	/**
	 * Decoder events are posted with their own IDs and reach the listener through EventHandler.
	 */
	@Override
	public void onUnifyDecoderEvent(int eventID, int param1, int param2, Object obj) {
		Message m = mEventHandler.obtainMessage(eventID, param1, param2, obj);
	    mEventHandler.sendMessage(m);
	}

	/**
	 * Runs on the looper chosen in the constructor. Private message codes and some IDs are handled
	 * here and return. Others do side work first, then fall through to the final forward, which
	 * maps msg.what back to an event ID.
	 */
	private class EventHandler extends Handler {


		public EventHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Drops every message once the JNI object reports it is unavailable or the library is not
		 * loaded.
		 */
		@Override
		public void handleMessage(Message msg) {
			if (!mJNI.isAvailable()) {
				voLog.w(TAG, "vomeplayer went away with unhandled events");
				return;
			}
			
			if (false == VOCommonPlayerJNI.mJNILoaded) {
				voLog.e(TAG, "Fail to load JNI library");
				return;
			}

			if (voLog.enablePrintLog()){
				voLog.v(TAG, "handleMessage id:0x%08x", msg.what);
			}

			if (msg.what == messageCustomerTag) {
				
				sendVOEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CUSTOMER_TAG, msg.arg1, msg.arg2, msg.obj);
				
				// Only for logging: timed tags carry bytes, and EMSG boxes carry a String.
				String szInfo = "";

				if (msg.arg1 == VOCommonPlayerListener.VO_OSMP_SRC_CUSTOMERTAGID.VO_OSMP_SRC_CUSTOMERTAGID_TIMEDTAG.getValue())
					szInfo = new String((byte[])(msg.obj));
				else if (msg.arg1 == VOCommonPlayerListener.VO_OSMP_SRC_CUSTOMERTAGID.VO_OSMP_SRC_CUSTOMERTAG_DASH_EMSG_BOX.getValue())
					szInfo = (String) msg.obj;
				
				if (voLog.enablePrintLog()){
				    voLog.v(TAG, "messageCustomerTag sendVOEvent VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CUSTOMER_TAG timestamp is %d, %s", msg.arg2, szInfo);
				}
				return;
			}else if(msg.what==VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_START_DOWNLOAD.getValue()){
				sendVOEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_START_DOWNLOAD, msg.arg1, msg.arg2, msg.obj);
				return;
			}else if(msg.what==VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL.getValue()){
				sendVOEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL, msg.arg1, msg.arg2, msg.obj);
				return;
			}else if (msg.what == messageSetView) {
				setViewInMainThread((View)msg.obj);
				return;
			} else if (msg.what == messageBluetooth) {
				// Pushes the debounced status to the audio render. It then seeks to the current
				// position on the flagged manufacturers, or whenever the DSP clock is off.
				mAudioRender.setBluetoothStatus((Boolean)msg.obj);
				if((IS_FORCE_SEEK_BLUETOOTH_DISCONNECTED || !mAudioRender.DSPClockEnable()) && null != mPlayer) {
					long currentPos = mPlayer.getPosition();
					mPlayer.setPosition(currentPos);
				}
				return;
			} else if(msg.what == -2147483622) {
				// audio render failed
				if(m_bForcePureVideo || msg.arg1 != 0) {
                    setParameter(65618, 0);
                    voLog.e(TAG, "OnAudioRenderFailed , VOOSMP_CB_Audio_Render_Failed ");
                    m_bForcePureVideo = false;
                    return;
                }
                else {
					voLog.e(TAG, "OnAudioRenderFailed ,m_bForcePureVideo : false ");
				}
            } else if ((msg.what == -2147483621)
					|| (msg.what == 72 && (IS_DNA_TV || msg.arg2 != 0)))
			{
				// Forward seek: arg1 is added to the current position, for example 10000 + 250
				// gives 10250. For 72 this happens only on the flagged model or when arg2 is
				// non-zero; any other 72 is forwarded.
				long currentPos = mPlayer.getPosition();
				currentPos = currentPos + msg.arg1;
				mPlayer.setPosition(currentPos);
				voLog.e(TAG, "OnPlaybackHeadPosError , notify VOMP_CB_NeedToForceSeek !  SeekOffset :" + msg.arg1);
				return;
			} else if (msg.what == messageCCSetView){
				return;
			} else if (msg.what == 8193) {
				return;
			}else if(msg.what == 83886084){
				// analytics info
				if (mAnalyticsExportListener != null && msg.arg1 == 0) {
					// arg1 selects the listener: 0 for the export listener, 1 for the VO export
					// listener.
					mAnalyticsExportListener.onVOAnalyticsEvent();
				}
				if (mAnalyticsVoExportListener != null && msg.arg1 == 1) {
					mAnalyticsVoExportListener.onVOAnalyticsEvent();
				}
				return;
			}
			else if(msg.what == 15){
				voVideoViewController controller = mVideoViewCtrl;

				if(controller != null){
					controller.handleExternalMessage(msg);
				}
			}
			else if(msg.what == 50331653){
				setParameter(96,msg.obj);
				voLog.v(TAG, "Receive VOOSMP_SRC_CB_Output_Control_Settings, SetParam VOOSMP_PID_OUTPUT_CONTROL_SETTINGS.");
				return;
			}else if(msg.what == 37) {
				if(voLog.enablePrintLog())
					voLog.v(TAG, "Receive VOOSMP_CB_Block_Output, output control type is 0x%X, value is %d", msg.arg1, msg.arg2);
				// For example, an arg1 with only the anti-mirroring bit and arg2 0 closes
				// Miracast. An arg1 with the all-display or HDCP bit and arg2 0 lays one reused
				// black full-size view over the video in its RelativeLayout or FrameLayout parent,
				// or brings it to front if already there. arg2 1 removes it, and the event is
				// forwarded afterwards.
				if( ((msg.arg1&voOSType.VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_ANTI_MIRRORING.getValue())>0)
						&& ((msg.arg1 &voOSType.VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_ALL_DISPLAY.getValue())==0)){
					if(mOutputControlServer != null && msg.arg2==0)
						mOutputControlServer.closeMiracast();
				}else if( ((msg.arg1&voOSType.VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_ALL_DISPLAY.getValue())>0)
						||(((msg.arg1&voOSType.VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_HDCP.getValue())>0))){
					if(mView != null && msg.arg2==0){
						if(mOverWritedView == null){
							mOverWritedView = new View(mContext);
							mOverWritedView.setBackgroundColor(Color.BLACK);
						}
						ViewParent overParent = mOverWritedView.getParent();
						ViewGroup.LayoutParams relativeParams = new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.MATCH_PARENT);
						ViewParent parent1 = mView.getParent();
						if ((parent1 instanceof RelativeLayout) || (parent1 instanceof FrameLayout)){
							if(parent1.equals(overParent)){
								mOverWritedView.bringToFront();
							}else{
								if(overParent != null){
									((ViewGroup)overParent).removeView(mOverWritedView);
								}
								((ViewGroup)parent1).addView(mOverWritedView, relativeParams);
							}
						}else {
							voLog.e(TAG, "Receive VOOSMP_CB_Block_Output, Current playback view's parent layout isn't RelativeLayout or FrameLayout, don't implement block all display function.");
						}
					}else if(mView != null && msg.arg2==1 ){
						removeView();
					}
				}
			} else if (msg.what == 42 || msg.what == 46) {
				voVideoViewController controller = mVideoViewCtrl;

				if(controller != null){
					controller.handleExternalMessage(msg);
				}
			} else if (msg.what == 33) {
			    // Sets native 114 to 1, then falls through and the event is forwarded.
			    mJNI.nativeSetParam(114, 1);
			} else if (msg.what == 18) {
				sendVOEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO, VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_MEDIATYPE_CHANGE.getValue(), msg.arg1, msg.obj);
				return;
			} else if(msg.what == 33554480) {
                // Chunk, playlist and session payloads are converted from internal to public
                // types. Any other arg1 falls through and is forwarded with its raw object.
                switch(msg.arg1)
                {
                    case 6:
                    {
						voLog.d(TAG, "VOOSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_DOWNLOADOK");
                        if(msg.obj != null){
                            voOSChunkInfo chunkData = ((voOSChunkInfo)msg.obj);
                            msg.obj = new VOOSMPChunkInfoImpl(
                                chunkData.Type(),chunkData.RootUrl(), chunkData.Url(), 
								chunkData.StartTime(), chunkData.Duration(), chunkData.TimeScale(),
								chunkData.ErrorType().getValue(), chunkData.ErrorCode(), chunkData.ChunkID(),
								chunkData.DownloadTime(), chunkData.DownloadSize(), chunkData.Bitrate()
							);
                        }
                        sendVOEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO, VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_DOWNLOADOK.getValue(), 0, msg.obj);
                        return;
                    }
                    case 5:
                    {
						voLog.d(TAG, "VOOSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_DROPPED");
                        if(msg.obj != null){
                            voOSChunkInfo chunkData = ((voOSChunkInfo)msg.obj);
                            msg.obj = new VOOSMPChunkInfoImpl(
                                chunkData.Type(),chunkData.RootUrl(), chunkData.Url(), 
								chunkData.StartTime(),chunkData.Duration(), chunkData.TimeScale(), 
								chunkData.ErrorType().getValue(), chunkData.ErrorCode(), chunkData.ChunkID(),
								chunkData.DownloadTime(), chunkData.DownloadSize(), chunkData.Bitrate()
							);
                        }
                        sendVOEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO, VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_DROPPED.getValue(), 0, msg.obj);
                        return;
                    }
					case 13:
					{
						if (null != msg.obj){
							msg.obj = new VOOSMPSessionDataImpl( ((voOSSessionDataImpl)msg.obj).getItems() );
						}
						sendVOEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO, VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_SESSION_DATA.getValue(), 0, msg.obj);
						return;
					}
                    case 7:
                    {
                        if(msg.obj != null){
                            voOSPlaylistDataImpl downloadData = ((voOSPlaylistDataImpl)msg.obj);
                            msg.obj = new VOOSMPPlaylistDataImpl(
                                downloadData.getSZRootUrl(), downloadData.getSZUrl(), 
								downloadData.getSZNewUrl(), downloadData.getData(),
								downloadData.getDataSize(), 
								downloadData.getPlaylistType().getValue(), 
								downloadData.getErrorType().getValue(),
								downloadData.getErrorCode()
							);
                        }
                        sendVOEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO, VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_PLAYLIST_DOWNLOADOK.getValue(), 0, msg.obj);
                        return;
                    }
                }

            } else if(msg.what == 33554512) {

                switch(msg.arg1)
                {
                    case 1:
                    case 2:
                    case 3:
                    {
						if(voLog.enablePrintLog())
							voLog.d(TAG,"VOOSMP_SRC_CB_Adaptive_Stream_Warning :%d", msg.arg1);
                        if(msg.obj != null){
                                voOSChunkInfo chunkData = ((voOSChunkInfo)msg.obj);
                                msg.obj = new VOOSMPChunkInfoImpl(
                                        chunkData.Type(),chunkData.RootUrl(), chunkData.Url(), 
										chunkData.StartTime(), chunkData.Duration(),
										chunkData.TimeScale(), chunkData.ErrorType().getValue(),
										chunkData.ErrorCode(), chunkData.ChunkID(),
										chunkData.DownloadTime(),chunkData.DownloadSize(),
										chunkData.Bitrate()
									);
                        }

                        sendVOEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING, msg.arg1, 0, msg.obj );
                        return;
                    }
                    case 4:
                    {
                        if(msg.obj != null){
                            voOSPlaylistDataImpl downloadData = ((voOSPlaylistDataImpl)msg.obj);
                            msg.obj = new VOOSMPPlaylistDataImpl(
                                downloadData.getSZRootUrl(), downloadData.getSZUrl(), 
								downloadData.getSZNewUrl(), downloadData.getData(), 
								downloadData.getDataSize(), 
								downloadData.getPlaylistType().getValue(), 
								downloadData.getErrorType().getValue(), 
								downloadData.getErrorCode()
							);
                        }
                        sendVOEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING, msg.arg1, 0, msg.obj );
                        return;
                    }
                }

            } else if (msg.what == 28) {
                // Rebuilds the buffer from the timestamp, size and bytes that onVOEventInternal
                // placed in arg1, arg2 and obj.
                VOOSMPPCMBufferImpl pcmBuffer = new VOOSMPPCMBufferImpl(msg.arg1, msg.arg2, (byte[])msg.obj);
                sendVOEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PCM_OUTPUT, 0, 0, pcmBuffer);
                return;
            } 
            else if(msg.what == 68)
            {
            	sendVOEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_MEDIACODEC_CRYPTOEXCEPTION, msg.arg1, msg.arg2,msg.obj);
            	return;
            }
            else if(msg.what == 70)
            {
            	sendVOEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_MEDIACODEC_ILLEGAL_STATE_EXCEPTION, msg.arg1, msg.arg2,msg.obj);
            	return;
            } else if (msg.what == 25) {

				// Pic-timing and user-data SEI payloads are wrapped in public types; a null
				// payload is sent as null. Any other flag falls through to the generic forward.
				if(msg.arg1 == voOSType.VOOSMP_SEI_EVENT_FLAG.VOOSMP_FLAG_SEI_EVENT_PIC_TIMING.getValue()) {
					if (voLog.enablePrintLog())
						voLog.v(TAG, "VO_OSMP_CB_SEI_INFO event, SEI type, param1 is %d", msg.arg1);

					VOOSMPSEIPicTimingImpl sei_pic = null;
					if (msg.obj != null)
						sei_pic = new VOOSMPSEIPicTimingImpl((voOSSEIPicTiming) msg.obj);

					sendVOEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_SEI_INFO, msg.arg1, 0, sei_pic);
					return;
				} else if (msg.arg1 == voOSType.VOOSMP_SEI_EVENT_FLAG.VOOSMP_FLAG_SEI_USER_DATA_UNREGISTERED.getValue()) {
					VOOSMPSEIUserDataUnregisteredImpl sei_user = null;
					if (msg.obj != null) {
						sei_user = new VOOSMPSEIUserDataUnregisteredImpl();
						sei_user.setData((voOSSEIUserDataImpl) msg.obj);
					}
					if (sei_user == null) {
						if (voLog.enablePrintLog())
							voLog.v(TAG, "VO_OSMP_CB_SEI_INFO event, SEI type, param1 is %d", msg.arg1);
					}else {
						if (voLog.enablePrintLog())
							voLog.v(TAG, "VO_OSMP_CB_SEI_INFO event, SEI type, param1 = %d,FieldCount = %d, FieldLength = %d", msg.arg1, sei_user.getFieldCount(), sei_user.getFieldLength(0));

					}
					sendVOEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_SEI_INFO, msg.arg1, 0, sei_user);
					return;
				}
			}
            else if (msg.what == 13)
            {
                // seek complete
                voLog.e(TAG, "mbSeeking  mAudioRender " + String.valueOf(mAudioRender));
                // Marks seek complete on the audio render, then the event is still forwarded.
                if (mAudioRender != null) {
                    mAudioRender.setSeekComplete();
                }
                if (voLog.enablePrintLog())
                    voLog.v(TAG, "java VOOSMP_CB_SeekComplete, param1 is %d, param2 is :%d vo_ads_manager", msg.arg1, msg.arg2);
            }
            else if (msg.what == 6 || msg.what == 4)
            {
                // Events 6 and 4 stop audio buffering and are still forwarded.
                if (mAudioRender != null) {
                    mAudioRender.stopBuffering();
                }
            }
            else if (msg.what == 5 || msg.what == 3)
            {
                // Events 5 and 3 start buffering and reset the DSP clock, and are still forwarded.
                if (mAudioRender != null) {
                    mAudioRender.startBuffering();
                    mAudioRender.resetAudioDSPClock();
                }
            }
            else if (msg.what == 33554448)
            {
                // A non-zero arg1 closes the native source, and the event is still forwarded.
                if (msg.arg1 != 0) {
                    mJNI.nativeClose();
                }
            }
            else if (msg.what == 71)
            {
                sendVOEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_RECOVER_NORMALPLAYBACK, msg.arg1, msg.arg2,msg.obj);
                return;
            }
			else if (msg.what == VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_SERVER_TIMEOFFSET.getValue()){
			    voLog.i(TAG, "VO_OSMP_SRC_CB_SERVER_TIMEOFFSET: " + ((Long)msg.obj).longValue());
			}
			else if (msg.what == 8195) {
				// audio write error
				if (msg.arg1 == 0) {
					// With arg1 0, playback jumps 500 ahead of the current position, for example
					// 8000 to 8500. The error is not forwarded.
					long currentPos = mPlayer.getPosition();
					mPlayer.setPosition(currentPos + 500);
				}
				voLog.e(TAG, "VOOSMP_CB_Auido_Write_Error , msg.arg1: " + msg.arg1);
				return;
			}

			// check null value for VOCommonPlayer
			if (null != mEventListener) {
			    // Generic forward for everything that did not return above.
			    sendVOEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.valueOf(msg.what), msg.arg1, msg.arg2, msg.obj);
			}
        }        
	}

	/**
	 * Applied to the decoder manager, then the view controller, then native; only the native
	 * result is returned.
	 */
	public VOOSMPType.VO_OSMP_RETURN_CODE enableCardBoardVideo( boolean bEnable ) {
		mUnifyDecoderManager.enableCardBoardVideo(bEnable);
		mVideoViewCtrl.setCardBoardEnable(bEnable);
		return
			VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeEnableCardBoardVideo(bEnable));
	}
	
	public VOOSMPType.VO_OSMP_RETURN_CODE enableSphericalVideo( boolean bEnable ) {
        mUnifyDecoderManager.enableSphericalVideo(bEnable);
        mVideoViewCtrl.setSphericalEnable(bEnable);
		return
			VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeEnableSphericalVideo(bEnable));
	}
	
	public VOOSMPType.VO_OSMP_RETURN_CODE enableCubemapVideo( boolean bEnable ) {
	    mUnifyDecoderManager.enableCubemapVideo(bEnable);
	    mVideoViewCtrl.setCubemapEnable(bEnable);
		return
			VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeEnableCubemapVideo(bEnable));
	}

	public VOOSMPType.VO_OSMP_RETURN_CODE enableRecording( boolean bEnable ) {
		// Recording enabled means a non-secure view, and disabled means secure.
		mVideoViewCtrl.setSecure(!bEnable);
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}
	
	public VOOSMPType.VO_OSMP_RETURN_CODE setLowBacklightEnhanceLevel( float[] ratios ) {
        // Only the first ratio reaches the GL renderer, and only for a voGLSurfaceView; native
        // gets the whole array.
        if (mView instanceof voGLSurfaceView) {
            ((voGLSurfaceView) mView).mRenderer.setEnhancementLevel(ratios[0]);
        }
        return
            VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeSetLowBacklightEnhanceLevel(ratios));
	}
	
	/**
	 * Needs the subtitle render that init creates.
	 */
	public VOOSMPType.VO_OSMP_RETURN_CODE resetSubtitleParameter() {
	    mSubtitleRender.reset();
	    return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	public VOOSMPType.VO_OSMP_RETURN_CODE enableDSPClock( boolean bEnable ) {

		voLog.i(TAG, "try enableDSPClock: " + bEnable);
		if( null != mAudioRender )
		{
			mAudioRender.setEnableDSPClock(bEnable);
		}
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	/**
	 * True only when both the maximum width and the maximum height are reported.
	 */
	public boolean isSupportMaxResolution(){
		if(mCheckInfo.getSupportMaxWidth() != null && mCheckInfo.getSupportMaxHeight() != null){
			return true;
		}else
			return false;
	}

	/**
	 * Disabling skips the license check and returns NONE.
	 */
	private VOOSMPType.VO_OSMP_RETURN_CODE enableTunnelingModeByCheckingLicense( boolean bEnable ) {
		VOOSMPType.VO_OSMP_RETURN_CODE nRet = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		if(bEnable) {
			nRet = VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeEnableTunnelingModeByCheckingLicense());
		}
		return nRet;
	}

	/**
	 * The license check runs first, even before the JNI check. Enabling generates the session ID
	 * once, forces the DSP clock on and sends the session to the render and to native 65606.
	 * Disabling sends 0 to both and leaves the DSP clock as it was.
	 */
	public VOOSMPType.VO_OSMP_RETURN_CODE enableTunneling(boolean bEnable) {
		voLog.i(TAG, "try enableTunneling: " + bEnable);

		VOOSMPType.VO_OSMP_RETURN_CODE nRet = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;

		/* check tunneling license first */
		nRet = enableTunnelingModeByCheckingLicense(bEnable);
		if (VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE != nRet) {
			voLog.w(TAG, "fail to check Tunneling mode from license!!" + nRet);
			return nRet;
		}

		if( !VOCommonPlayerJNI.mJNILoaded ) {
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI;
		}

		if(null == mAudioRender) {
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;
		}

		if(bEnable) {
			if(0 == mAudioSessionID){
				mAudioSessionID=((AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE)).generateAudioSessionId();
			}

			voLog.i(TAG, "Enable Tunneling , Force enable DSP Clock!");
			mAudioRender.setEnableDSPClock(true);
			mAudioRender.SetAudioSessionID(mAudioSessionID);
			mJNI.nativeSetParam(65606, mAudioSessionID);
		} else {
			voLog.i(TAG, "Disable Tunneling");
			mAudioRender.SetAudioSessionID(0);
			mJNI.nativeSetParam(65606, 0);
		}

		return  VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	/**
	 * Only stores the flag; SetParam, start and stop consult it.
	 */
	VOOSMPType.VO_OSMP_RETURN_CODE enableAudioFocusManagement(boolean bEnable){
		audioFocusManagement = bEnable;

		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}
	
	/**
	 * Only stores the values; they take effect when start next calls startSynchronousPlayback.
	 */
	public VOOSMPType.VO_OSMP_RETURN_CODE configureSynchronousPlayback(VOSynchronousType type, String serverIP) {
		voSynchronousType = type;
		syncServerIP = serverIP;
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}
	
	/**
	 * Stops any previous handler first, so at most one exists, and needs mContext from init.
	 * CLIENT targets the server IP, SERVER listens, and NOSYNC creates none. The handler runs on a
	 * new thread, and initRequest is then called from the current thread.
	 */
	public void startSynchronousPlayback() {
	    stopSynchronousPlayback();
	    
		final ConnectivityManager con =  (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		switch(voSynchronousType) {
		case CLIENT:
			syncUDPHandler = new ClientUDPHandler(SYNC_CLIENT_PORT, syncServerIP, SYNC_SERVER_PORT, mPlayer, con);
			break;
		case SERVER:
			syncUDPHandler = new ServerUDPHandler(SYNC_SERVER_PORT, mPlayer, con);
			break;
		case NOSYNC:
		default:
			stopSynchronousPlayback();
			break;
		}

		if( null != syncUDPHandler )
		{
			Thread thr = new Thread(syncUDPHandler);
			thr.start();
			syncUDPHandler.initRequest();
		}
		
	}
	
	/**
	 * Safe to repeat: it does nothing when no handler exists.
	 */
	public void stopSynchronousPlayback() {
	    if( null != syncUDPHandler )
	    {
	        syncUDPHandler.close();
	        syncUDPHandler = null;
	    }
	}

	/**
	 * Only stores the flag, which open copies into a newly created license manager.
	 */
	VOOSMPType.VO_OSMP_RETURN_CODE enablePersistentDrmLicense(boolean enabled) {
		mEnablePersistentDrmLcs = enabled;
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}
	
	/**
	 * Updates the audio render, then sends 1 or 0 to native under 337.
	 */
	public VOOSMPType.VO_OSMP_RETURN_CODE enableSpatialAudio(boolean enable) {
		if (!VOCommonPlayerJNI.mJNILoaded) {
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI;
		}
			
		if (null == mAudioRender) {
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;
		}
		
		voLog.i(TAG, "enableSpatialAudio: " + enable);
		
		if (enable) {
			mAudioRender.setEnableSpatialAudio(true);
			mJNI.nativeSetParam(337, 1);
		} else {
			mAudioRender.setEnableSpatialAudio(false);
			mJNI.nativeSetParam(337, 0);
		}

		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	/**
	 * The position array is passed to native under 338 as given.
	 */
	public VOOSMPType.VO_OSMP_RETURN_CODE setSpatialAudioPosition(float[] position) {
		if (!VOCommonPlayerJNI.mJNILoaded) {
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI;
		}
		
		mJNI.nativeSetParam(338, position);
		
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}
	
	public void setSSAIListener(SSAIListener listener) {
		mSSAIListener = listener;
	}
	
	/**
	 * Called when the SSAI listener returns a request with a changed URL.
	 */
	private VOOSMPType.VO_OSMP_RETURN_CODE updateSSAIURL(String url) {
		if (!VOCommonPlayerJNI.mJNILoaded) {
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI;
		}
		
		mJNI.nativeUpdateSSAIURL(url);

        if(voLog.enablePrintLog()) {
            voLog.i(TAG, "updateSSAIURL: " + url);
        }

		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	public boolean canBePaused() {
		return true;
	}

    /**
     * Audio-render events that are posted to the app even when no audio render listener handled
     * them.
     */
    public boolean checkIfAudioRenderEventNeedToBeSent(int what)
    {
        switch (what)
        {
        case -2147483632:
        case -2147483622:
        case -2147483621:
        case 33:
        case 8195:
            return true;
        default:
            return false;
        }
    }

    public int  refreshSubtitle(){
        return 0;
    }
	public int setColorType(int colorType ){
		return 0;
	}

	/**
	 * No-op default, so both analytics listener fields start non-null. The setters can still store
	 * null, which EventHandler checks before calling.
	 */
	private static final class NullAnalyticsExportListener implements VOOSMPAnalyticsExportListener {
		@Override
		public void onVOAnalyticsEvent() {
		}
	}
}
