/*
 * Describes one remote error report and serializes it to nested JSON. The top level holds the id,
 * category, type and session id, plus a context with module, content, device and user parts, and
 * an error part. The forPlayer and forMinerva factories share genericError. It copies the content
 * details, adds device and user details when session and device data exist, and sets the error
 * fields; each factory then sets the category and module. Every toJson uses putOpt, so null fields
 * are left out while empty strings are written.
 */
package com.vallenex.android.third_party.loggly;

import android.content.Context;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.backoffice.session.DeviceFollowData;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.utils.SharedUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

public class LogglyModel {

    /**
     * Minerva component
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MinervaComponent {
    }

    public static final String ERROR_TYPE_MINERVA_COMPONENT_MSC = "MSCS";
    public static final String ERROR_TYPE_MINERVA_COMPONENT_PRM = "PRM";
    public static final String ERROR_TYPE_MINERVA_COMPONENT_RSDVR = "RSDVR";
    public static final String ERROR_TYPE_MINERVA_COMPONENT_EDGE = "EDGE";
    public static final String ERROR_TYPE_MINERVA_COMPONENT_ANALYTICS = "ANALYTICS";

    /**
     * Error levels
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorLevel {
    }

    public static final String ERROR_LEVEL_HIGH = "HIGH";
    public static final String ERROR_LEVEL_MEDIUM = "MEDIUM";
    public static final String ERROR_LEVEL_LOW = "LOW";


    public static final String ERROR_CATEGORY_PLAYER = "APP_ERROR_PLAYER";
    public static final String ERROR_CATEGORY_MINERVA = "APP_ERROR_MINERVA";

    /**
     * Default request id for models built directly with the constructor. genericError replaces it
     * with an id built from the device version.
     */
    public String xReqId = "and-1741619218-" + System.currentTimeMillis();
    public String category = ERROR_CATEGORY_PLAYER;
    public LogContext logContext = new LogContext();
    public Error error = new Error();
    public String type = "ERROR";

    /**
     * Stays null unless a caller sets it, and while null putOpt leaves sessionId out of the JSON.
     */
    public String sessionId = null;


    /**
     * The nested parts are serialized again on each call, so field changes made after one call
     * show up in the next.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.putOpt("xReqId", xReqId);
        jsonObject.putOpt("category", category);
        jsonObject.putOpt("context", logContext.toJson());
        jsonObject.putOpt("error", error.toJson());
        jsonObject.putOpt("sessionId", sessionId);
        jsonObject.putOpt("type", type);
        return jsonObject;
    }


    private static LogglyModel genericError(String playerVersion, String encryptionVersion, SessionDataManager dataManager,
                                            String contentId, String contentType, String contentUrl,
                                            String errorCode, String errorType, String errorLevel, String companyUrl, String tag) {

        LogglyModel model = new LogglyModel();
        model.logContext.content.contentId = contentId;
        model.logContext.content.contentType = contentType;
        model.logContext.content.url = contentUrl;

        // Without session data, the model keeps its empty-string defaults for device id, customer
        // id and username. Player and encryption versions are not copied either.
        if (dataManager != null) {
            model.logContext.device.deviceId = dataManager.getDeviceId();
            model.logContext.device.playerVersion = playerVersion;
            model.logContext.device.encryptionVersion = encryptionVersion;

            ItvEdgeManager edgeManager = dataManager.getEdgeManager();
            // Device details beyond the id and versions need the edge manager's device data.
            // Without it, version stays empty and the remaining device fields stay null and are
            // omitted.
            if (edgeManager != null && edgeManager.getDeviceData() != null) {
                DeviceFollowData data = edgeManager.getDeviceData();
                model.logContext.device.version = data.getVersion();

                Context context = ItvSession.getInstance().getContext();
                // The session must hold a context here, because its package name is read directly.
                model.logContext.device.appId = context.getPackageName();
                model.logContext.device.osVersion = data.getPlatformVersion();
                model.logContext.device.deviceType = ItvSession.getInstance().getServiceDeviceType();
                model.logContext.device.connection = SharedUtils.getNwIntefaceType(context);
                model.logContext.device.deviceModel = data.getDeviceModel();
                model.logContext.device.deviceBrand = data.getDeviceBrand();
            }

            model.logContext.user.customerId = dataManager.getCustomerId();
            UserAccountObject accountObject = dataManager.getCurrentAccount();
            if (accountObject != null) {
                model.logContext.user.username = accountObject.getName();
            }
        }

        // The request id is "and-", the device version, a dash, then the current time in
        // milliseconds. For example, version 5.2 at 1700 ms gives and-5.2-1700; with no device
        // data it is and--1700.
        model.xReqId = "and-" + model.logContext.device.version + "-" + System.currentTimeMillis();

        model.error.code = errorCode;
        model.error.level = errorLevel;
        model.error.type = errorType;
        model.error.url = companyUrl;
        model.error.tag = tag;

        return model;
    }

    public static LogglyModel forPlayer(String playerVersion, String encryptionVersion, SessionDataManager dataManager,
                                        CommonInfo info, String contentUrl, String errorCode, String errorType, String errorLevel, String tag) {

        // The content type is the info type turned into text. With null info, both content id and
        // type are null and left out of the JSON. No company URL is passed, so error.url is
        // omitted.
        LogglyModel model = genericError(playerVersion, encryptionVersion, dataManager, info != null ? info.getContentId() : null, info != null ? (info.getType() + "") : null, contentUrl,
                errorCode, errorType, errorLevel, null, tag);

        model.category = ERROR_CATEGORY_PLAYER;
        model.logContext.module = "MinervaPlayerImpl";
        // Player reports always carry the fixed state Initialized.
        model.logContext.device.playerState = "Initialized";//always
        return model;
    }

    public static LogglyModel forMinerva(SessionDataManager dataManager,
                                         String module, CommonInfo info, String errorCode, @MinervaComponent String errorType,
                                         @ErrorLevel String errorLevel, String cmpUrl, String tag) {

        // cmpUrl is used twice, as the content URL and as the error URL. Player and encryption
        // versions are null here, so they are omitted from the device JSON.
        LogglyModel model = genericError(null, null, dataManager, info != null ? info.getContentId() : null, info != null ? (info.getType() + "") : null, cmpUrl,
                errorCode, errorType, errorLevel, cmpUrl, tag);

        model.category = ERROR_CATEGORY_MINERVA;
        model.logContext.module = module;
        return model;
    }

    public static
    @LogglyModel.MinervaComponent
    String getMinervaComponent(String component) {
        // Maps a component name to an error type, case-sensitively. analytics, mscs and rs must
        // match exactly. Any name starting with prm, such as prm-license, gives PRM, and every
        // other name falls through to EDGE. component must be non-null.
        if (component.equals("analytics")) {
            return LogglyModel.ERROR_TYPE_MINERVA_COMPONENT_ANALYTICS;
        } else if (component.equals("mscs")) {
            return LogglyModel.ERROR_TYPE_MINERVA_COMPONENT_MSC;

        } else if (component.startsWith("prm")) {
            return LogglyModel.ERROR_TYPE_MINERVA_COMPONENT_PRM;

        } else if (component.equals("rs")) {
            return LogglyModel.ERROR_TYPE_MINERVA_COMPONENT_RSDVR;
        }

        // handle the edge component
        return LogglyModel.ERROR_TYPE_MINERVA_COMPONENT_EDGE;
    }


    /**
     * Error part of the report. code, level and type default to empty strings and are always
     * written; url and tag start as null and are omitted until set.
     */
    public class Error {
        public String code = "";
        public String level = "";
        public String type = "";
        public String url = null;
        public String tag = null;

        public JSONObject toJson() throws JSONException {
            JSONObject jsonObject = new JSONObject();

            jsonObject.putOpt("code", code);
            jsonObject.putOpt("level", level);
            jsonObject.putOpt("type", type);
            jsonObject.putOpt("url", url);
            jsonObject.putOpt("tag", tag);

            return jsonObject;
        }
    }

    /**
     * Context part. data is an optional free-form JSON object that is omitted while null and
     * written as given once set.
     */
    public class LogContext {
        public String module = "";
        public Content content = new Content();
        public Device device = new Device();
        public User user = new User();
        public JSONObject data = null;

        public JSONObject toJson() throws JSONException {
            JSONObject jsonObject = new JSONObject();

            jsonObject.putOpt("module", module);
            jsonObject.putOpt("content", content.toJson());
            jsonObject.putOpt("device", device.toJson());
            jsonObject.putOpt("user", user.toJson());
            jsonObject.putOpt("data", data);
            return jsonObject;
        }

        /**
         * Content identification. contentId and contentType are written even when empty, while url
         * is written only once set.
         */
        public class Content {
            public String contentId = "";
            public String contentType = "";
            public String url = null;

            public JSONObject toJson() throws JSONException {
                JSONObject jsonObject = new JSONObject();

                jsonObject.putOpt("contentId", contentId);
                jsonObject.putOpt("contentType", contentType);
                jsonObject.putOpt("url", url);

                return jsonObject;
            }
        }

        /**
         * Device description. device defaults to android, and deviceId and version default to
         * empty strings. The other fields start as null and are omitted unless genericError or a
         * factory fills them.
         */
        public class Device {
            public String device = "android";
            public String deviceId = "";
            public String playerState = null;
            public String playerVersion = null;
            public String version = "";
            public String appId = null;
            public String osVersion = null;
            public String deviceType = null;
            public String encryptionVersion = null;
            public String connection = null;
            public String deviceModel = null;
            public String deviceBrand = null;


            public JSONObject toJson() throws JSONException {
                JSONObject jsonObject = new JSONObject();

                jsonObject.putOpt("device", device);
                jsonObject.putOpt("deviceId", deviceId);
                jsonObject.putOpt("playerState", playerState);
                jsonObject.putOpt("playerVersion", playerVersion);
                jsonObject.putOpt("version", version);
                jsonObject.putOpt("appId", appId);
                jsonObject.putOpt("osVersion", osVersion);
                jsonObject.putOpt("deviceType", deviceType);
                jsonObject.putOpt("encryptionVersion", encryptionVersion);
                jsonObject.putOpt("connection", connection);
                jsonObject.putOpt("deviceModel", deviceModel);
                jsonObject.putOpt("deviceBrand", deviceBrand);

                return jsonObject;
            }
        }

        /**
         * User part. Both fields default to empty strings, so they appear in the JSON even without
         * session data.
         */
        public class User {
            public String customerId = "";
            public String username = "";

            public JSONObject toJson() throws JSONException {
                JSONObject jsonObject = new JSONObject();

                jsonObject.putOpt("customerId", customerId);
                jsonObject.putOpt("username", username);

                return jsonObject;
            }
        }
    }
}
