/*
 * Turns server error replies into an error object with an integer return code, and turns failures
 * into string resource ids for display. Constructors take either an HTTP status with response
 * text, a JSON error whose "code" string is looked up in CODE_MAP, or, in the new flow, a JSON
 * object keyed by provisionStatus or errorCode. getReturnCode reports SERVER_UNREACHABLE whenever
 * the lookup left no code. The static getMessageForError reaches an instance through
 * EdgeCommException.getError and switches on that code to pick the resource id. getMigrationData
 * reparses the message text as JSON.
 */
package com.vallenex.android.throwables;

import android.text.TextUtils;

import com.vallenex.android.R;
import com.vallenex.android.backoffice.MigrationData;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class EdgeCommError {

    // Error codes

    public static final int SERVER_UNREACHABLE = -1;
    public static final int UNKNOWN = -2;
    public static final int CONFLICT = 409;


    public static final int PURCHASE_CAS_ERROR = 1122;
    public static final int UNAVAILABLE_MAC_ADDRESS = 1307;

    public static final int LOGIN_STATUS_AUTO_PROVISION_DISABLED = 1109;
    public static final int LOGIN_STATUS_GEO_BLOCKED = 1112;
    public static final int LOGIN_STATUS_MSG_PROVISION_PROBLEM = 1105;
    public static final int CREATE_USER_EXIST = 1106;
    public static final int MAX_DEVICES_REACHED = 1108;
    public static final int SUBSCRIBED_TO_ANOTHER_CUSTOMER = 1103;
    public static final int PURCHASE_NOT_EXISTING_CONTENT = 1110;
    public static final int DEVICE_UNASSIGNED = 1113;

    public static final int BILLING_MODULE_NOT_ENABLED = 1201;
    public static final int BILLING_SERVICE_NOT_CONFIGURED = 1202;

    public static final int INVALID_PRICE_ERROR = 1301;
    public static final int MISSING_PRICE_ERROR = 1102;
    public static final int DIFFERENT_PRICE_ERROR = 1303;
    public static final int PURCHASE_LIMIT_EXCEEDED = 1304;
    public static final int INTERNAL_PAYMENT_ERROR = 1305;
    public static final int CONTENT_NO_MATCH = 1306;

    public static final int DEVICE_INACTIVE = 1111;
    public static final int DEVICE_NOT_FOUND = 9001;
    public static final int ACCOUNT_INACTIVE = 460;
    public static final int ACCOUNT_INACTIVE_TIME_AFTER = 9002;
    public static final int ACCOUNT_INACTIVE_TIME_BEFORE = 9003;

    public static final int FORBIDDEN = 403;                               // permission issue
    public static final int UNAUTHORIZED = 401;                            // login seems to have failed
    public static final int CUSTOMER_NOT_RECOGNIZED = 458;
    public static final int EXTERNAL_AUTH_SERVER_UNREACHABLE = 457;
    public static final int EXTERNAL_ACCOUNT_NOT_SUBSCRIBED_FOR_MINERVA = 459;
    public static final int CRITICAL_SERVER_ERROR = 500;
    public static String USERNAME_ALREADY_EXIST = "User with this name already exists."; //used for additional info check
    public static final int APP_UPDATE_REQUIRED = 1118;

    public static final String MINERVA_ERROR = "MinervaError";

    public static final String NEW_LOGIN_ERROR_CODE = "errorCode";
    public static final String NEW_LOGIN_PROVISION_STATUS = "provisionStatus";
    /**
     * Maps server code strings to the int constants. Prefixed keys such as "0002-1108" give
     * MAX_DEVICES_REACHED, and bare digit keys are the new status codes. The null key gives
     * SERVER_UNREACHABLE, so a JSON error without a code resolves to -1. Keys absent from the map
     * make get return null.
     */
    private static final HashMap<String, Integer> CODE_MAP = new HashMap<>();

    static {
        CODE_MAP.put("0002-" + SUBSCRIBED_TO_ANOTHER_CUSTOMER, SUBSCRIBED_TO_ANOTHER_CUSTOMER);
        CODE_MAP.put("0002-" + MAX_DEVICES_REACHED, MAX_DEVICES_REACHED);
        CODE_MAP.put("0004-" + CREATE_USER_EXIST, CREATE_USER_EXIST);
        // Code 1107 under this prefix is reported as MAX_DEVICES_REACHED, not as a constant of its
        // own; likewise 1123 below is reported as PURCHASE_CAS_ERROR.
        CODE_MAP.put("0004-1107", MAX_DEVICES_REACHED);
        CODE_MAP.put("0001-" + PURCHASE_LIMIT_EXCEEDED, PURCHASE_LIMIT_EXCEEDED);
        CODE_MAP.put("0003-" + PURCHASE_NOT_EXISTING_CONTENT, PURCHASE_NOT_EXISTING_CONTENT);
        CODE_MAP.put("0001-" + BILLING_MODULE_NOT_ENABLED, BILLING_MODULE_NOT_ENABLED);
        CODE_MAP.put("0001-" + BILLING_SERVICE_NOT_CONFIGURED, BILLING_SERVICE_NOT_CONFIGURED);
        CODE_MAP.put("0001-" + MISSING_PRICE_ERROR, MISSING_PRICE_ERROR);
        CODE_MAP.put("0001-" + INVALID_PRICE_ERROR, INVALID_PRICE_ERROR);
        CODE_MAP.put("0001-" + DIFFERENT_PRICE_ERROR, DIFFERENT_PRICE_ERROR);
        CODE_MAP.put("0001-" + INTERNAL_PAYMENT_ERROR, INTERNAL_PAYMENT_ERROR);
        CODE_MAP.put("0001-" + INTERNAL_PAYMENT_ERROR, INTERNAL_PAYMENT_ERROR);
        CODE_MAP.put("0001-" + CONTENT_NO_MATCH, CONTENT_NO_MATCH);
        CODE_MAP.put("0004-" + LOGIN_STATUS_MSG_PROVISION_PROBLEM, LOGIN_STATUS_MSG_PROVISION_PROBLEM);
        CODE_MAP.put("0004-" + LOGIN_STATUS_GEO_BLOCKED, LOGIN_STATUS_GEO_BLOCKED);
        CODE_MAP.put("0003-" + DEVICE_INACTIVE, DEVICE_INACTIVE);
        CODE_MAP.put("0003-" + DEVICE_UNASSIGNED, DEVICE_UNASSIGNED);
        CODE_MAP.put("0004-" + APP_UPDATE_REQUIRED, APP_UPDATE_REQUIRED);

        // purchase restriction error codes
        CODE_MAP.put("0002-" + PURCHASE_CAS_ERROR, PURCHASE_CAS_ERROR);
        CODE_MAP.put("0002-1123", PURCHASE_CAS_ERROR);

        // available new status codes
        CODE_MAP.put(String.valueOf(0), 404);
        CODE_MAP.put(String.valueOf(1), DEVICE_NOT_FOUND);
        CODE_MAP.put(String.valueOf(2), DEVICE_INACTIVE);
        CODE_MAP.put(String.valueOf(3), ACCOUNT_INACTIVE_TIME_AFTER);
        CODE_MAP.put(String.valueOf(4), ACCOUNT_INACTIVE_TIME_AFTER);
        CODE_MAP.put(String.valueOf(5), ACCOUNT_INACTIVE_TIME_BEFORE);
        CODE_MAP.put(String.valueOf(6), ACCOUNT_INACTIVE_TIME_BEFORE);
        CODE_MAP.put(String.valueOf(7), ACCOUNT_INACTIVE);
        CODE_MAP.put(String.valueOf(8), MAX_DEVICES_REACHED);
        CODE_MAP.put(String.valueOf(10), SUBSCRIBED_TO_ANOTHER_CUSTOMER);
        CODE_MAP.put(null, SERVER_UNREACHABLE);
    }

    // Instance stuff

    // error fields
    private static final String NAME = "name";
    private static final String MESSAGE = "message";
    private static final String RETURN_CODE = "code";
    private static final String ADDITIONAL_MESSAGE = "additionalMessage";

    /**
     * Boxed so a CODE_MAP miss can leave it null; getReturnCode turns null into
     * SERVER_UNREACHABLE. UNKNOWN remains only when no constructor assigns it, as with a null JSON
     * object.
     */
    private Integer returnCode = UNKNOWN;
    private String message = "";
    private String name = "";
    private String additionalMessage = null;

    private EdgeCommError() {
        // Do nothing
    }

    /**
     * Any 5xx status collapses to 500 so one switch case covers them: 503 becomes
     * CRITICAL_SERVER_ERROR and shows the critical server message. Other statuses, such as 409,
     * are kept as given.
     */
    public EdgeCommError(int httpCode, String responseMessage) {
        if(httpCode >= 500 && httpCode < 600) {
            httpCode = CRITICAL_SERVER_ERROR;
        }
        returnCode = httpCode;
        message = responseMessage;
    }

    public EdgeCommError(JSONObject errObject) {
        if(errObject != null) {
            // A missing code gives null, which CODE_MAP maps to SERVER_UNREACHABLE; a code that is
            // not in the map leaves returnCode null.
            String errCode = errObject.optString(RETURN_CODE, null);
            returnCode = CODE_MAP.get(errCode);
            message = errObject.optString(MESSAGE);
            name = errObject.optString(NAME);
            additionalMessage = errObject.optString(ADDITIONAL_MESSAGE, null);
        }
    }

    /**
     * Runs the plain JSON parsing first, then replaces the code, with provisionStatus taking
     * priority over errorCode when present. For {"errorCode":1118} there is no bare "1118" key, so
     * the lookup yields null; the fallback then reads 1118 as an int, giving APP_UPDATE_REQUIRED.
     * For {"provisionStatus":"2"} the result is DEVICE_INACTIVE.
     */
    public EdgeCommError(JSONObject errObject, boolean newFlow) {
        this(errObject);

        if (errObject != null && newFlow) {
            if (errObject.has(NEW_LOGIN_PROVISION_STATUS)) {
                returnCode = CODE_MAP.get(errObject.optString(NEW_LOGIN_PROVISION_STATUS, null));
            } else {
                returnCode = CODE_MAP.get(errObject.optString(NEW_LOGIN_ERROR_CODE, null));
            }

            // no usable mapped code: fall back to the raw numeric error code, if positive
            if (returnCode == null || returnCode < 0) {
                // With neither field present, the null key gives -1 and optInt's default of -2 is
                // not positive, so the code stays SERVER_UNREACHABLE.
                int newErrCode = errObject.optInt(NEW_LOGIN_ERROR_CODE, UNKNOWN);
                if (newErrCode > 0) {
                    returnCode = newErrCode;
                }
            }

            // Cleared in this flow, so getMigrationData returns null and toString shows empty text
            // for both.
            message = "";
            name = "";

            additionalMessage = errObject.optString(ADDITIONAL_MESSAGE, null);
            // When the reply has no non-empty additionalMessage, the deviceId field, if any,
            // becomes the additional info.
            if (TextUtils.isEmpty(additionalMessage)) {
                additionalMessage = errObject.optString("deviceId", null);
            }
        }
    }

    public String getName() {
        return name;
    }

    public int getReturnCode() {
        return returnCode != null ? returnCode : SERVER_UNREACHABLE;
    }

    public String getMessage() {
        return message;
    }

    public String getAdditionalInfo() {
        return additionalMessage;
    }

    /**
     * Prints the raw field, so an unmapped code shows as null here while getReturnCode reports -1.
     */
    public String toString() {
        return "Code: " + returnCode + " Message: " + message +  " Name: " + name;
    }

    /**
     * Returns null for a null or empty message without parsing. Otherwise the message must itself
     * be JSON, and any parse or MigrationData failure is swallowed and also yields null.
     */
    public MigrationData getMigrationData(){
        if(message == null || message.isEmpty()) return null;

        MigrationData migrationData = null;
        JSONObject json;
        try {
            json = new JSONObject(message);
            migrationData = MigrationData.Companion.parse(json);
        }catch (Exception ignored){

        }
        return migrationData;
    }


    /**
     * True for every resource id except the four server-side messages listed:
     * login_msg_er_login_failed returns true, while generic_msg_er_server_error returns false.
     */
    public static boolean isErrorRequiringClearCredentials(int resId) {
        return resId != R.string.login_msg_er_server_unreachable && resId != R.string.generic_msg_er_critical_server
                && resId != R.string.login_msg_er_force_update && resId != R.string.generic_msg_er_server_error;
    }

    /**
     * Checks types in order and falls back to generic_msg_er_server_error whenever nothing
     * matched. That covers a null throwable and an EdgeCommException holding no error, so the
     * result is never 0.
     */
    public static int getMessageForError(Throwable error) {

        int messageId = 0;

        if (error instanceof EdgeCommException) {
            messageId = getMessageForError(((EdgeCommException) error).getError());
        } else if (error instanceof MissingCredentialsProvider) {
            messageId = R.string.empty_message;
        } else if (error instanceof MigrationException) {
            messageId = R.string.migrating_error_message;
        } else if (error instanceof IOException) {
            messageId = R.string.login_msg_er_server_unreachable;
        }

        // Default message
        if (messageId == 0) {
            messageId = R.string.generic_msg_er_server_error;
        }

        return messageId;
    }

    /**
     * Returns 0 for a null error, which the public overload replaces with the generic message;
     * codes without a case also get the generic message.
     */
    private static int getMessageForError(EdgeCommError error) {
        int messageId = 0;

        if (error != null) {
            switch (error.getReturnCode()) {
                case SERVER_UNREACHABLE:
                    messageId = R.string.login_msg_er_server_unreachable;
                    break;
                case UNAUTHORIZED:
                case FORBIDDEN:
                    messageId = R.string.login_msg_er_login_failed;
                    break;
                case DEVICE_INACTIVE:
                case DEVICE_UNASSIGNED:
                    messageId = R.string.login_msg_er_inactive_device;
                    break;
                case DEVICE_NOT_FOUND:
                    messageId = R.string.login_msg_device_not_found;
                    break;
                case ACCOUNT_INACTIVE_TIME_AFTER:
                    messageId = R.string.login_msg_account_active_time_notstarted;
                    break;
                case ACCOUNT_INACTIVE_TIME_BEFORE:
                    messageId = R.string.login_msg_account_deactivated;
                    break;
                case MAX_DEVICES_REACHED:
                    messageId = R.string.login_msg_nt_max_devices_reached;
                    break;
                case SUBSCRIBED_TO_ANOTHER_CUSTOMER:
                    messageId = R.string.login_msg_er_deprovisioned_device;
                    break;
                case PURCHASE_LIMIT_EXCEEDED:
                    messageId = R.string.vod_msg_er_allowance_exceeded;
                    break;
                case CUSTOMER_NOT_RECOGNIZED:
                    messageId = R.string.login_msg_er_not_recognized_customer;
                    break;
                case ACCOUNT_INACTIVE:
                    messageId = R.string.login_msg_wr_customer_inactive;
                    break;
                case LOGIN_STATUS_MSG_PROVISION_PROBLEM:
                    messageId = R.string.login_msg_er_provision_problem;
                    break;
                case LOGIN_STATUS_AUTO_PROVISION_DISABLED:
                    messageId = R.string.email_login_required;
                    break;
                case LOGIN_STATUS_GEO_BLOCKED:
                    messageId = R.string.login_msg_er_geo_blocked;
                    break;
                case CRITICAL_SERVER_ERROR:
                    messageId = R.string.generic_msg_er_critical_server;
                    break;
                case CREATE_USER_EXIST:
                    // Only an exact match of the additional info against USERNAME_ALREADY_EXIST
                    // selects the username-taken text; any other or missing info gives the
                    // creation-failed text.
                    if (error.getAdditionalInfo() != null && error.getAdditionalInfo().equals(USERNAME_ALREADY_EXIST)) {
                        messageId = R.string.profiles_msg_descrp_username_taken;
                    } else {
                        messageId = R.string.profiles_msg_descrp_creation_failed;
                    }
                    break;
                case EXTERNAL_AUTH_SERVER_UNREACHABLE:
                    messageId = R.string.login_msg_er_auth_server_unreachable;
                    break;
                case EXTERNAL_ACCOUNT_NOT_SUBSCRIBED_FOR_MINERVA:
                    messageId = R.string.login_msg_er_account_not_subscribed;
                    break;

                case APP_UPDATE_REQUIRED:
                    messageId = R.string.login_msg_er_force_update;
                    break;

                // A 409 code, such as an HTTP conflict status passed to the status constructor,
                // shares the username-taken text with CREATE_USER_EXIST.
                case CONFLICT:
                    messageId = R.string.profiles_msg_descrp_username_taken;
                    break;
                case UNAVAILABLE_MAC_ADDRESS:
                    messageId = R.string.login_msg_er_missing_mac;
                    break;

                case PURCHASE_CAS_ERROR:
                    messageId = R.string.playback_msg_er_purchase_restriction;
                    break;
                default:
                    messageId = R.string.generic_msg_er_server_error;
                    break;
            }
        }

        return messageId;
    }

    /**
     * Returns null unless the throwable is an EdgeCommException that holds a non-null error.
     */
    public static String getAdditionalInfo(Throwable error) {
        if (error instanceof EdgeCommException) {
            final EdgeCommError commError = ((EdgeCommException) error).getError();
            if (commError != null) {
                return commError.getAdditionalInfo();
            }
        }
        return null;
    }

}
