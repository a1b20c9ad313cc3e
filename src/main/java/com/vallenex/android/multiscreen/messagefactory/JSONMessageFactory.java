/*
 * Builds JSON command strings for multiscreen messaging. The pull, push, remote-key, notification
 * and transcode messages each carry a Command name, ProtocolVersion "2.0", CustomerID from
 * StbManager, DeviceID from the session and RandomNum, plus fields for their own command. Pull,
 * remote-key and notification messages reuse static JSONObject templates whose fixed keys the
 * static block sets once. Each call to those overwrites the same per-call keys and then serializes
 * the shared object. Push and transcode messages are built on a new object per call.
 */
package com.vallenex.android.multiscreen.messagefactory;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.constants.ExternalSourceType;
import com.vallenex.android.constants.ItvScreenRemoteKey;
import com.vallenex.android.multiscreen.StbManager;
import com.vallenex.android.utils.ItvLog;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONMessageFactory extends AbsMessageFactory {
    public static final String URI_TAG = "URI";
    public static final String POSITION_TAG = "Position";
    public static final String CONTENT_TYPE_TAG = "ContentType";
    public static final String RESPONDING_CAPABILITY_TAG = "RespondingCapability";

    private static final String TAG = "JSONMessageFactory";
    private static final String PROTOCOL_VERSION = "2.0";
    private static final String PULL = "PullContent";
    private static final String PUSH = "PushContent";
    private static final String REMOTE = "RemoteKey";
    private static final String NOTIFICATION = "Notification";
    private static final String CONTENT_AVAILABLE = "ContentAvailable";
    private static final String GET_CONTENT = "GetContent";
    private static final String KEY_CODE_TAG = "KeyCode";
    private static final String CUSTOMER_ID_TAG = "CustomerID";
    private static final String DEVICE_ID_TAG = "DeviceID";
    private static final String COMMAND_TAG = "Command";
    private static final String RANDOM_NUM_TAG = "RandomNum";
    private static final String PLAY_STATUS_TAG = "PlayStatus";
    private static final String PROTOCOL_VERSION_TAG = "ProtocolVersion";
    private static final String REQUESTED_CAPABILITY_TAG = "RequestCapability";
    private static final String TRANSCODING_CAPABILITY = "Transcoding";

    /**
     * Shared templates. A key set by one call stays until a later call replaces or removes it, so
     * the returned string shows the latest values.
     */
    private static final JSONObject  mPullMessage         = new JSONObject();
    private static final JSONObject  mRemoteKeyMessage    = new JSONObject();
    private static final JSONObject  mNotificationMessage = new JSONObject();
    private static final JSONObject  mTranscodeMessage = new JSONObject();

    static {
        // A JSONException here is only logged, and the templates keep whatever keys were set
        // before it.
        try {
            mPullMessage.put(COMMAND_TAG, PULL);
            mPullMessage.put(PROTOCOL_VERSION_TAG, PROTOCOL_VERSION);

            mRemoteKeyMessage.put(COMMAND_TAG, REMOTE);
            mRemoteKeyMessage.put(PROTOCOL_VERSION_TAG, PROTOCOL_VERSION);
            mNotificationMessage.put(COMMAND_TAG, NOTIFICATION);
            mNotificationMessage.put(PROTOCOL_VERSION_TAG, PROTOCOL_VERSION);
            mTranscodeMessage.put(COMMAND_TAG, CONTENT_AVAILABLE);
            mNotificationMessage.put(PROTOCOL_VERSION_TAG, PROTOCOL_VERSION);
        } catch (JSONException e) {
            ItvLog.w(TAG, "JSON2 objects creation failed");
        }
    }

    /**
     * Fills the per-call keys of the shared pull template and serializes it. randomNum goes in as
     * a string, so 7 becomes "7" and null becomes "null".
     */
    public static String newPullMessage(final Integer randomNum) {
        try {
            mPullMessage.put(CUSTOMER_ID_TAG, StbManager.customerId);
            mPullMessage.put(DEVICE_ID_TAG, ItvSession.getInstance().getSessionData().getDeviceId());
            mPullMessage.put(RANDOM_NUM_TAG, String.valueOf(randomNum));
        } catch (JSONException e) {

        }

        return mPullMessage.toString();
    }

    /**
     * Returns null when there is no session data. Putting null into an org.json JSONObject removes
     * the key, so the DeviceID field is then left out of the message.
     */
    private static String getDeviceId() {
        final SessionDataManager sdm = ItvSession.getInstance().getSessionData();

        return sdm != null ? sdm.getDeviceId() : null;
    }

    /**
     * A fresh object per call means nothing carries over between push messages. Position and
     * randomNum are stored as strings: position 1500 becomes "1500", and null becomes "null". A
     * null uri or contentType leaves that key out.
     */
    public static String newPushMessage(final String uri, Integer position, final Integer randomNum, final String contentType) {
        JSONObject pushMessage = new JSONObject();

        // Any JSONException is ignored, and the object is serialized with the keys set so far.
        try {
            pushMessage.put(COMMAND_TAG, PUSH);
            pushMessage.put(PROTOCOL_VERSION_TAG, PROTOCOL_VERSION);

            pushMessage.put(CUSTOMER_ID_TAG, StbManager.customerId);
            pushMessage.put(DEVICE_ID_TAG, getDeviceId());
            pushMessage.put(CONTENT_TYPE_TAG, contentType);
            pushMessage.put(URI_TAG, uri);
            pushMessage.put(POSITION_TAG, String.valueOf(position));
            pushMessage.put(RANDOM_NUM_TAG, String.valueOf(randomNum));

        } catch (JSONException e) {

        }

        return pushMessage.toString();
    }

    public static String newStopCommand(final Integer randomNum) {
        return "";
    }

    public static String newHelloMessage() {
        return "";
    }

    /**
     * key must not be null, because its remote key value is read and stored as a string under
     * KeyCode on the shared template.
     */
    public static String newRemoteKeyMessage(final ItvScreenRemoteKey key, final Integer randomNum) {
        try {
            mRemoteKeyMessage.put(CUSTOMER_ID_TAG, StbManager.customerId);
            mRemoteKeyMessage.put(DEVICE_ID_TAG, getDeviceId());
            mRemoteKeyMessage.put(KEY_CODE_TAG, String.valueOf(key.getRemoteKey()));
            mRemoteKeyMessage.put(RANDOM_NUM_TAG, String.valueOf(randomNum));
        } catch (JSONException e) {

        }

        return mRemoteKeyMessage.toString();
    }

    /**
     * playStatus and randomNum are stored as strings on the shared notification template; for
     * example, 2 becomes "2".
     */
    public static String newNotificationMessage(final Integer playStatus, final Integer randomNum) {
        try {
            mNotificationMessage.put(CUSTOMER_ID_TAG, StbManager.customerId);
            mNotificationMessage.put(DEVICE_ID_TAG, getDeviceId());
            mNotificationMessage.put(PLAY_STATUS_TAG, String.valueOf(playStatus));
            mNotificationMessage.put(RANDOM_NUM_TAG, String.valueOf(randomNum));
        } catch (JSONException e) {

        }

        return mNotificationMessage.toString();
    }

    /**
     * Builds a GetContent request that names the Transcoding capability under RequestCapability.
     * contentType must not be null, because its getType() result fills ContentType. A new object
     * is built per call, so earlier requests leave nothing behind.
     */
    public static String newTranscodeMessage(final String uri, final ExternalSourceType contentType, final Integer randomNum) {
        JSONObject transcodeMessage = new JSONObject();

        try {
            transcodeMessage.put(COMMAND_TAG, GET_CONTENT);
            transcodeMessage.put(PROTOCOL_VERSION_TAG, PROTOCOL_VERSION);

            transcodeMessage.put(CUSTOMER_ID_TAG, StbManager.customerId);
            transcodeMessage.put(DEVICE_ID_TAG, getDeviceId());
            transcodeMessage.put(URI_TAG, uri);
            transcodeMessage.put(CONTENT_TYPE_TAG, contentType.getType());
            transcodeMessage.put(RANDOM_NUM_TAG, String.valueOf(randomNum));

            transcodeMessage.put(REQUESTED_CAPABILITY_TAG, TRANSCODING_CAPABILITY);
        } catch (JSONException e) {

        }

        return transcodeMessage.toString();
    }
}
