/*
 * Holds, in one process-wide instance, the state of the current cast session: media URI and source
 * type, content and device parental flags, parental status, chosen audio and subtitle tracks, and
 * concurrency and bookmark data. When the cast media changes, parentalStatusUpdated sets the
 * status to LOADING and asks the registered message listener to load the item. Its callback then
 * settles the status to LOCKED or UNLOCKED. Each status change goes through
 * onParentalStatusUpdated, which tells every registered parental consumer. Most other members are
 * plain getters and setters over this shared state.
 */
package com.vallenex.android.itvfusion.devices.shared.cast;

import androidx.core.util.Pair;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastSession;
import com.vallenex.android.backoffice.tv.ItvChannelObject;
import com.vallenex.android.constants.ExternalSourceType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.itvfusion.devices.shared.cast.interfaces.CastManagerDataListener;
import com.vallenex.android.itvfusion.devices.shared.cast.interfaces.CastManagerMessageListener;
import com.vallenex.android.itvfusion.devices.shared.cast.interfaces.CastManagerParentalUpdateListener;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.Triple;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public class CastManager {
    public static final String TAG = "CastManager";
    public static final String EXTRA_MEDIA = "media";

    /**
     * Created lazily by getInstance and dropped by clearInstance; the next getInstance then builds
     * a new object with every field at its default.
     */
    private static CastManager instance;
    private ExternalSourceType mExternalSourceType;
    private String mUri;
    /**
     * Held weakly, so the manager does not keep the listener alive; get() returns null once it has
     * been collected.
     */
    public WeakReference<CastManagerMessageListener> mListener;

    private boolean isContentParentalRestricted = false;
    private boolean isDeviceParentalRestricted = false;
    private boolean showCastActivity = false;

    private ParentalCheckThread parentalCheckThread;

    private CommonInfo mCommonInfo;

    /**
     * -1 means no audio or subtitle track choice has been stored yet.
     */
    private int lastSelectedAudioIndex = -1;
    private int lastSelectedSubtitleIndex = -1;

    /**
     * Notification iterates a snapshot, so a consumer may add or remove consumers inside
     * onParentalUpdate, and adding the same consumer twice keeps one entry.
     */
    private final Set<CastManagerParentalUpdateListener> parentalConsumersList = new CopyOnWriteArraySet<>();

    /**
     * Stays LOADING until a data callback or caller settles it.
     */
    private CastParentalStatus castParentalStatus = CastParentalStatus.LOADING;

    private Triple<String, String, JSONObject> concurrencyCheckData = null;
    private Pair<String, String> bookmarkData = null;

    public enum CastParentalStatus {
        LOCKED, UNLOCKED, LOADING
    }

    private CastManager() {
    }

    /**
     * Synchronized so that concurrent first calls build a single instance.
     */
    public static synchronized CastManager getInstance() {
        if (instance == null) {
            instance = new CastManager();
        }
        return instance;
    }

    public void clearInstance() {
        instance = null;
    }

    public boolean isContentParentalRestricted() {
        return isContentParentalRestricted;
    }

    public void setContentParentalRestricted(boolean contentParentalRestricted) {
        isContentParentalRestricted = contentParentalRestricted;
    }

    public boolean isDeviceParentalRestricted() {
        return isDeviceParentalRestricted;
    }

    public void setDeviceParentalRestricted(boolean deviceParentalRestricted) {
        isDeviceParentalRestricted = deviceParentalRestricted;
    }

    public boolean isShowCastActivity() {
        return showCastActivity;
    }

    public void setShowCastActivity(boolean showCastActivity) {
        this.showCastActivity = showCastActivity;
    }

    public void setCastListener(CastManagerMessageListener mListener) {
        // Each call replaces the previous listener; passing null stores a reference whose get()
        // returns null, so no data is requested afterwards.
        this.mListener = new WeakReference<>(mListener);
    }

    public void removeParentalConsumers(CastManagerParentalUpdateListener consumer) {
        parentalConsumersList.remove(consumer);
    }

    public void addParentalConsumers(CastManagerParentalUpdateListener consumer) {
        parentalConsumersList.add(consumer);
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        this.mUri = uri;
    }

    public void setExternalSourceType(ExternalSourceType externalSourceType) {
        this.mExternalSourceType = externalSourceType;
    }

    public CastParentalStatus getCastParentalStatus() {
        return castParentalStatus;
    }

    public void setCastParentalStatus(CastParentalStatus castParentalStatus) {
        this.castParentalStatus = castParentalStatus;
    }

    public CommonInfo getCommonInfo() {
        return mCommonInfo;
    }

    public void parentalStatusUpdated(MediaInfo info) {
        try {
            // Expects the custom data to carry "uri" and "type" strings; a missing key, null
            // custom data or a listener never set raises an exception that the catch below only
            // logs.
            JSONObject jsonObj = info.getCustomData();
            String uri = jsonObj.getString("uri");
            String externalSource = jsonObj.getString("type");

            // A new URI means new content, so consumers see LOADING before the listener is asked,
            // and never the previous item's lock state.
            if (!uri.equals(mUri)) {
                onParentalStatusUpdated(CastParentalStatus.LOADING);
                mUri = uri;
                mExternalSourceType = ExternalSourceType.parse(externalSource);
                if (mListener.get() != null) {
                    mListener.get().onUpdateReceived(uri, mExternalSourceType, new CastManagerDataListener() {
                        @Override
                        public void receivedData(CommonInfo commonInfo, boolean initialIsLocked, long currentPosition, boolean isDeviceParentalRestricted, String videoUri, CastSession session) {
                            mCommonInfo = commonInfo;
                            setDeviceParentalRestricted(isDeviceParentalRestricted);
                            onParentalStatusUpdated(isDeviceParentalRestricted ? CastParentalStatus.LOCKED : CastParentalStatus.UNLOCKED);
                        }
                    });
                }
            } else if (getCastParentalStatus() != CastParentalStatus.UNLOCKED && isContentParentalRestricted()) {
                onParentalStatusUpdated(getCastParentalStatus());
            }
        } catch (Exception e) {
            ItvLog.e(TAG, "Can't set parental", e);
        }
    }

    public void onParentalStatusUpdated(CastParentalStatus parentalUpdate) {
        ItvLog.d(TAG, "onParentalStatusUpdated - " + parentalUpdate);
        // Stored before notifying, so a consumer calling getCastParentalStatus inside the callback
        // reads the new value.
        this.castParentalStatus = parentalUpdate;
        for (CastManagerParentalUpdateListener consumer : parentalConsumersList) {
            consumer.onParentalUpdate(parentalUpdate);
        }
    }

    public void createParentalCheckThread(String title, ExternalSourceType source) {
        // Overwrites any earlier thread reference; the new thread starts at once.
        parentalCheckThread = new ParentalCheckThread(title, source);
        parentalCheckThread.start();
    }

    public void clearParentalCheckThread() {
        // Only drops this reference.
        parentalCheckThread = null;
    }

    public static boolean isChannel() {
        // getInstance never returns null here, so the result is true only when the CommonInfo
        // stored by the data callback is an ItvChannelObject, and false before any callback.
        if (getInstance() != null && getInstance().getCommonInfo() != null) {
            return getInstance().getCommonInfo() instanceof ItvChannelObject;
        }
        return false;
    }

    public Triple<String, String, JSONObject> getConcurrencyCheckData() {
        return concurrencyCheckData;
    }

    public void setConcurrencyCheckData(Triple<String, String, JSONObject> concurrencyCheckData) {
        this.concurrencyCheckData = concurrencyCheckData;
    }

    public Pair<String, String> getBookmarkData() {
        return bookmarkData;
    }

    public void setBookmarkData(Pair<String, String> bookmarkData) {
        this.bookmarkData = bookmarkData;
    }

    public int getLastSelectedAudioIndex() {
        return lastSelectedAudioIndex;
    }

    public void setLastSelectedAudioIndex(int lastSelectedAudioIndex) {
        this.lastSelectedAudioIndex = lastSelectedAudioIndex;
    }

    public int getLastSelectedSubtitleIndex() {
        return lastSelectedSubtitleIndex;
    }

    public void setLastSelectedSubtitleIndex(int lastSelectedSubtitleIndex) {
        this.lastSelectedSubtitleIndex = lastSelectedSubtitleIndex;
    }
}
