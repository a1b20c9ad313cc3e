/*
 * Holds one user account's profile, PIN, avatar, parental settings and language preferences, and
 * moves it between three forms: the local JSON written by toJSON, the server JSON written by
 * toServerJsonObject, and an Android Parcel. The JSON constructor reads both JSON forms, switching
 * on isServerVersion for the name, password and avatar keys, and turns language codes into
 * three-letter ones that also fill the preferredAudio and preferredSubtitles arrays. The rating,
 * flag and unlock timeout accessors read and write keys inside the parentalData object, so they
 * need it to be non-null. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.vallenex.android.backoffice;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vallenex.android.ItvObject;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.JSONSerializable;
import com.vallenex.android.utils.Functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAccountObject extends ItvObject implements JSONSerializable, Parcelable {
    
    /**
     * Key of the nested object that holds ratings, rating ids, tv rating flags and the unlock
     * timeout.
     */
    private static final String PARENTAL_DATA_KEY = "parentalData";

    private static final String TV_RATING_KEY = "tvRating";
    private static final String MOVIE_RATING_KEY = "movieRating";

    private static final String TV_RATING_ID_KEY = "tvRatingId";
    private static final String MOVIE_RATING_ID_KEY = "movieRatingId";

    private static final String LOGIN_REQUIRED = "loginRequired";

    /**
     * Local-form key for the user name; the server form uses userName instead.
     */
    private static final String USERNAME_KEY = "login";
    /**
     * Written by toJSON; the JSON constructor tries this key first and falls back to accountId
     * when it is missing or empty.
     */
    private static final String ID_KEY = "id";
    /**
     * Server key the pin is sent under; the add-account request also sends it under pin.
     */
    protected static final String NEW_PIN_KEY = "accountPin";
    private static final String PIN_KEY = "pin";
    private static final String SAVED_PASSWORD_KEY = "userEnteredPassword";
    private static final String PASSWORD_KEY = "password";
    private static final String ACCOUNT_ID_KEY = "accountId";
    /**
     * Server key for the master password passed into toServerJsonObject.
     */
    private static final String MASTER_PIN = "masterPin";
    /**
     * Sent as the unfocused image id minus one; see toServerJsonObject.
     */
    private static final String IMAGE_ID_FOCUSED = "imageIdFocused";
    private static final String IMAGE_ID_UNFOCUSED = "imageIdUnfocused";
    /**
     * Read only when isPrimary is absent: an accountType equal to MAIN_ACCOUNT_TYPE marks the
     * primary account.
     */
    private static final String ACCOUNT_TYPE = "accountType";
    private static final String IS_PRIMARY = "isPrimary";
    private static final String PASSWORD_SAVE_PREFERENCE = "passwordSavePreference";
    private static final String REQUIRES_PIN = "requiresPin";
    private static final String RECORD_PRIVATE = "recordPrivate";
    protected static final String ACCOUNT_LOGIN_REQUIRED = "accountLoginRequired";
    private static final String UNLOCK_TIMEOUT = "unlockTimeout";
    private static final String PRIMARY_AUDIO_LANGUAGE = "primaryAudioLanguage";
    private static final String SECONDARY_AUDIO_LANGUAGE = "secondaryAudioLanguage";
    private static final String PRIMARY_SUBTITLE_LANGUAGE = "primarySubtitleLanguage";
    private static final String SECONDARY_SUBTITLE_LANGUAGE = "secondarySubtitleLanguage";
    private static final String NOTIFICATION_TIMEOUT = "notificationTimeout";
    private static final String LEGACY_ID = "legacyId";
    protected String name;
    protected String accountId;
    protected String password;
    protected String pin;
    private String userEnteredPassword;
    private String urlUserAvatar;
    /**
     * Tri-state: null means no choice is recorded; stored as -1/0/1 in JSON and as 0/1/2 in a
     * Parcel.
     */
    private Boolean passwordSavePreference;
    private boolean isPrimaryAcc;
    /**
     * Not read from JSON or a Parcel and not written out; every constructor sets it false, and
     * only setIsNewlyCreated changes it.
     */
    private boolean isNewlyCreated;
    /**
     * Parental settings kept as raw JSON; may be null, in which case the rating, flag and unlock
     * timeout accessors cannot work.
     */
    private JSONObject parentalData;
    private boolean requiresPin;
    private boolean recordPrivate;
    private boolean loginRequired;
    /**
     * After the JSON constructor these hold three-letter codes when conversion succeeded; toJSON,
     * equals and the preferred arrays are built from them.
     */
    private String primaryAudio;
    private String secondaryAudio;
    private String primarySubtitles;
    private String secondarySubtitles;

    private static final String MAIN_ACCOUNT_TYPE = "P";

    /**
     * Zero when the JSON has no notificationTimeout, since optInt defaults to 0.
     */
    private int notificationTimeout;
    private String legacyId;
    

    /**
     * Starts with empty strings rather than null, and with no parental data or password-save
     * choice.
     */
    public UserAccountObject() {
        super(null, null);
        isNewlyCreated = false;
        name = "";
        accountId = "";
        password = "";
        pin = "";
        userEnteredPassword = "";
        urlUserAvatar = "";
        passwordSavePreference = null;
        isPrimaryAcc = false;
        parentalData = null;
        requiresPin = false;
        recordPrivate = false;
        loginRequired = false;
    }
    
    
    /**
     * Reads fields in the same order writeToParcel writes them; adding or moving a field in one
     * must be mirrored in the other.
     */
    protected UserAccountObject(Parcel in) {
        isNewlyCreated = false;
        
        name = in.readString();
        accountId = in.readString();
        password = in.readString();
        pin = in.readString();
        userEnteredPassword = in.readString();
        urlUserAvatar = in.readString();
        //reconstructing the Boolean object corresponding to its byte value
        final byte passwordSavePreferenceValue = in.readByte();
        // Byte 0 gives null, 1 gives true, and any other value (writeToParcel uses 2) gives false.
        passwordSavePreference = (passwordSavePreferenceValue == 0) ? null : (passwordSavePreferenceValue == 1);
        isPrimaryAcc = in.readByte() != 0;
        requiresPin = in.readByte() != 0;
        recordPrivate = in.readByte() != 0;
        // The preferred arrays are restored as written, not rebuilt from the language fields.
        preferredAudio = in.createStringArray();
        preferredSubtitles = in.createStringArray();
        loginRequired = in.readByte() != 0;
        primaryAudio = in.readString();
        secondaryAudio = in.readString();
        primarySubtitles = in.readString();
        secondarySubtitles = in.readString();
        notificationTimeout = in.readInt();
        legacyId = in.readString();
        // parentalData travels last as its JSON text; null text leaves the field null, and
        // unparsable text is logged and also leaves it null.
        final String parentalDataValue = in.readString();
        if (parentalDataValue != null) {
            try {
                parentalData = new JSONObject(parentalDataValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deep-copies parentalData by reparsing its text and clones the preferred arrays, so later
     * edits to the copy don't reach the original.
     */
    public UserAccountObject(UserAccountObject org, boolean clonePreferred) {
        isNewlyCreated = false;

        name = org.name;
        accountId = org.accountId;
        password = org.password;
        pin = org.pin;
        userEnteredPassword = org.userEnteredPassword;
        urlUserAvatar = org.urlUserAvatar;
        passwordSavePreference = org.passwordSavePreference;
        isPrimaryAcc = org.isPrimaryAcc;
        if (org.parentalData != null) {
            try {
                parentalData = new JSONObject(org.parentalData.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        requiresPin = org.requiresPin;
        recordPrivate = org.recordPrivate;
        preferredAudio = org.preferredAudio != null ? org.preferredAudio.clone() : null;
        preferredSubtitles = org.preferredSubtitles != null ? org.preferredSubtitles.clone() : null;
        loginRequired = org.loginRequired;
        primaryAudio = org.primaryAudio;
        secondaryAudio = org.secondaryAudio;
        primarySubtitles = org.primarySubtitles;
        secondarySubtitles = org.secondarySubtitles;
        notificationTimeout = org.notificationTimeout;
        legacyId = org.legacyId;
    }

    /**
     * Reads either JSON form; a missing pin, a missing password or imageIdUnfocused in the server
     * form, or a missing imageUnfocused.URLsuffix in the local form throws JSONException.
     */
    @SuppressWarnings("WeakerAccess")
    public UserAccountObject(JSONObject jsonObject, boolean isServerVersion) throws JSONException {
        // account object obtained from server has a different key for id
        isNewlyCreated = false;

        // An empty result from both keys leaves the id as an empty string.
        accountId = jsonObject.optString(ID_KEY);
        if (TextUtils.isEmpty(accountId)) {
            accountId = jsonObject.optString(ACCOUNT_ID_KEY);
        }
        pin = jsonObject.getString(PIN_KEY);
        // An explicit isPrimary wins; otherwise only accountType "P" means primary, and a missing
        // accountType means not primary.
        if (jsonObject.has(IS_PRIMARY)) {
            isPrimaryAcc = jsonObject.optBoolean(IS_PRIMARY, false);
        } else {
            isPrimaryAcc = jsonObject.optString(ACCOUNT_TYPE).equals(MAIN_ACCOUNT_TYPE);
        }

        if (parentalData == null) {
            // A missing or non-object parentalData leaves the field null.
            parentalData = jsonObject.optJSONObject(PARENTAL_DATA_KEY);
        }

        recordPrivate = jsonObject.optBoolean(RECORD_PRIVATE);
        requiresPin = jsonObject.optBoolean(REQUIRES_PIN);

        // Absent language keys give null, which the next block treats as no preference.
        primaryAudio = jsonObject.optString(PRIMARY_AUDIO_LANGUAGE, null);
        secondaryAudio = jsonObject.optString(SECONDARY_AUDIO_LANGUAGE, null);
        primarySubtitles = jsonObject.optString(PRIMARY_SUBTITLE_LANGUAGE, null);
        secondarySubtitles = jsonObject.optString(SECONDARY_SUBTITLE_LANGUAGE, null);

        // Convert the preferred languages to ISO 639-2 codes
        try {
            // Each present code becomes its three-letter form and the array lists primary before
            // secondary, e.g. "en" and "fr" give {"eng","fra"}; one present code gives a one-entry
            // array, none gives null. A code with no three-letter form throws
            // MissingResourceException, which ends the whole block: later codes stay unconverted
            // and any array not yet assigned stays null.
            if (primaryAudio != null && secondaryAudio != null) {
                primaryAudio = new Locale(primaryAudio).getISO3Language();
                secondaryAudio = new Locale(secondaryAudio).getISO3Language();

                preferredAudio = new String[]{primaryAudio, secondaryAudio};
            } else if (primaryAudio != null) {
                primaryAudio = new Locale(primaryAudio).getISO3Language();

                preferredAudio = new String[]{primaryAudio};
            } else if (secondaryAudio != null) {
                secondaryAudio = new Locale(secondaryAudio).getISO3Language();

                preferredAudio = new String[]{secondaryAudio};
            } else {
                preferredAudio = null;
            }

            // Same rule for subtitles; reached only if the audio step did not throw.
            if (primarySubtitles != null && secondarySubtitles != null) {
                primarySubtitles = new Locale(primarySubtitles).getISO3Language();
                secondarySubtitles = new Locale(secondarySubtitles).getISO3Language();

                preferredSubtitles = new String[]{primarySubtitles, secondarySubtitles};
            } else if (primarySubtitles != null) {
                primarySubtitles = new Locale(primarySubtitles).getISO3Language();

                preferredSubtitles = new String[]{primarySubtitles};
            } else if (secondarySubtitles != null) {
                secondarySubtitles = new Locale(secondarySubtitles).getISO3Language();

                preferredSubtitles = new String[]{secondarySubtitles};
            } else {
                preferredSubtitles = null;
            }
        } catch (MissingResourceException ignore) {
        }

        // Server form: the name comes from userName and the password is required.
        if (isServerVersion) {
            name = jsonObject.optString("userName");
            password = jsonObject.getString(PASSWORD_KEY);
            userEnteredPassword = jsonObject.optString(SAVED_PASSWORD_KEY);

            // The avatar is stored as its "unfocused" image id.
            urlUserAvatar = jsonObject.getString(IMAGE_ID_UNFOCUSED);
        } else {
            // Local form, as written by toJSON: name under login and avatar under
            // imageUnfocused.URLsuffix; password and userEnteredPassword are not set here and stay
            // null.
            name = jsonObject.optString(USERNAME_KEY);
            JSONObject unfocus = jsonObject.getJSONObject("imageUnfocused");
            urlUserAvatar = unfocus.getString("URLsuffix");
        }
        // -1 is the result when the key is missing; 0 and 1 map to false and true, and any other
        // number to null, matching toJSON's encoding.
        switch (jsonObject.optInt(PASSWORD_SAVE_PREFERENCE, -1)) {
            case 0:
                passwordSavePreference = false;
                break;
            case 1:
                passwordSavePreference = true;
                break;
            default:
                passwordSavePreference = null;
                break;
        }
        // These default to false, 0 and an empty string when absent.
        loginRequired = jsonObject.optBoolean(LOGIN_REQUIRED);
        notificationTimeout = jsonObject.optInt(NOTIFICATION_TIMEOUT);
        legacyId = jsonObject.optString(LEGACY_ID);
    }

    public String getUrlUserAvatar() {
        return urlUserAvatar;
    }

    public void setUrlUserAvatar(String urlUserAvatar) {
        this.urlUserAvatar = urlUserAvatar;
    }

    public boolean isPrimaryAcc() {
        return isPrimaryAcc;
    }

    public boolean isNewlyCreated() {
        return isNewlyCreated;
    }

    public void setIsNewlyCreated(boolean isNewlyCreated) {
        this.isNewlyCreated = isNewlyCreated;
    }

    public String getName() {
        return name;
    }

    @SuppressWarnings("unused")
    public void setName(String name) {
        this.name = name;
    }

    public String getAccountId() {
        return accountId;
    }

    /*package*/ void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @SuppressWarnings("unused")
    public String getPIN() {
        return pin;
    }

    public void setPIN(String pin) {
        this.pin = pin;
    }

    @SuppressWarnings("unused")
    public String getUserEnteredPassword() {
        return userEnteredPassword;
    }

    @SuppressWarnings("unused")
    public void setUserEnteredPassword(String userEnteredPassword) {
        this.userEnteredPassword = userEnteredPassword;
    }

    public Boolean getPasswordSavePreference() {
        return passwordSavePreference;
    }

    public void setPasswordSavePreference(Boolean passwordSavePreference) {
        this.passwordSavePreference = passwordSavePreference;
    }

    /**
     * The account id serves as the identity the base class asks for.
     */
    @Override
    protected String getUniqueId() {
        return getAccountId();
    }

    /**
     * Writes the local form that the JSON constructor reads back with isServerVersion false.
     * Password, userEnteredPassword and the preferred arrays are not written; reading rebuilds the
     * arrays from the language fields. A null value such as a null parentalData leaves its key
     * out.
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(USERNAME_KEY, name);
        json.put(ID_KEY, accountId);
        json.put(PIN_KEY, pin);
        // null gives -1, true gives 1, false gives 0.
        json.put(PASSWORD_SAVE_PREFERENCE, passwordSavePreference == null ? -1 : (passwordSavePreference ? 1 : 0));
        json.put("imageUnfocused", new JSONObject().put("URLsuffix", urlUserAvatar));
        json.put(IS_PRIMARY, isPrimaryAcc);
        json.put(REQUIRES_PIN, requiresPin);
        json.put(PARENTAL_DATA_KEY, parentalData);
        json.put(RECORD_PRIVATE, recordPrivate);
        json.put(LOGIN_REQUIRED, loginRequired);
        json.put(PRIMARY_AUDIO_LANGUAGE, primaryAudio);
        json.put(SECONDARY_AUDIO_LANGUAGE, secondaryAudio);
        json.put(PRIMARY_SUBTITLE_LANGUAGE, primarySubtitles);
        json.put(SECONDARY_SUBTITLE_LANGUAGE, secondarySubtitles);
        json.put(NOTIFICATION_TIMEOUT, notificationTimeout);
        json.put(LEGACY_ID, legacyId);

        return json;
    }

    /**
     * Builds the account update request for the server, with the caller's master password under
     * masterPin and the pin under accountPin.
     */
    public JSONObject toServerJsonObject(String masterPassword) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(ACCOUNT_ID_KEY, accountId);
        jsonObject.put("userName", name);
        jsonObject.put(PASSWORD_KEY, password);
        jsonObject.put(PARENTAL_DATA_KEY, parentalData);
        jsonObject.put(MASTER_PIN, masterPassword);
        jsonObject.put(NEW_PIN_KEY, pin);
        jsonObject.put(REQUIRES_PIN, requiresPin);
        jsonObject.put(ACCOUNT_LOGIN_REQUIRED, loginRequired);

        try {
            // The focused image id is the unfocused one minus one, e.g. "12" gives "11"; a
            // non-numeric or empty avatar sends no focused id.
            jsonObject.put(IMAGE_ID_FOCUSED, String.valueOf(Integer.parseInt(urlUserAvatar) - 1));
        } catch (NumberFormatException ignore) {
        }
        jsonObject.put(IMAGE_ID_UNFOCUSED, urlUserAvatar);
        jsonObject.put(PRIMARY_AUDIO_LANGUAGE, primaryAudio);
        jsonObject.put(SECONDARY_AUDIO_LANGUAGE, secondaryAudio);
        jsonObject.put(PRIMARY_SUBTITLE_LANGUAGE, primarySubtitles);
        jsonObject.put(SECONDARY_SUBTITLE_LANGUAGE, secondarySubtitles);

        return jsonObject;
    }

    /**
     * Builds on toServerJsonObject, removing accountId and adding notificationTimeout, which the
     * update request leaves out.
     */
    public JSONObject toServerJsonObjectAddAccount(String masterPassword) throws JSONException {
        JSONObject jsonObject = toServerJsonObject(masterPassword);

        jsonObject.remove(ACCOUNT_ID_KEY);
        // A new account gets a random password, and its pin is sent as both accountPin and pin.
        jsonObject.put(PASSWORD_KEY, UUID.randomUUID().toString().replaceAll("-", ""));
        jsonObject.put(NEW_PIN_KEY, pin);
        jsonObject.put(PIN_KEY, pin);
        jsonObject.put(NOTIFICATION_TIMEOUT, notificationTimeout);

        return jsonObject;
    }

    /**
     * A null or empty array gives an empty list; one malformed element throws and no list is
     * returned.
     */
    public static List<UserAccountObject> parseFromJSONArray(JSONArray jsonArray, boolean isServerVersion) throws JSONException {
        final List<UserAccountObject> parsedFromXml = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                parsedFromXml.add(new UserAccountObject(jsonArray.getJSONObject(i), isServerVersion));
            }
        }
        return parsedFromXml;
    }

    public boolean requiresPin() {
        return requiresPin;
    }

    public void setRequiresPin(boolean requiresPin) {
        this.requiresPin = requiresPin;
    }

    public boolean isRecordPrivate() {
        return recordPrivate;
    }

    private String[] preferredAudio;
    public String[] getPreferredAudio() {
        return preferredAudio;
    }

    private String[] preferredSubtitles;
    public String[] getPreferredSubtitles() {
        return preferredSubtitles;
    }

    public JSONObject getParentalData() {
        return parentalData;
    }

    public void setParentalData(JSONObject parentalData) {
        this.parentalData = parentalData;
    }

    /**
     * Reads the rating id key for the type from parentalData; throws RuntimeException if the key
     * is missing.
     */
    public String getRatingId(ItvObjectType type) {
        return getParentalData(getRatingIdKey(type));
    }

    /**
     * Any type other than MOVIE_RATING maps to the tv keys.
     */
    private String getRatingKey(ItvObjectType type) {
        return type == ItvObjectType.MOVIE_RATING ? MOVIE_RATING_KEY : TV_RATING_KEY;
    }

    private String getRatingIdKey(ItvObjectType type) {
        return type == ItvObjectType.MOVIE_RATING ? MOVIE_RATING_ID_KEY : TV_RATING_ID_KEY;
    }

    /**
     * Stores the same value under both the rating key and the rating id key, so getRatingId
     * returns it afterwards.
     */
    public void setRating(ItvObjectType type, String rating) {
        setParentalData(getRatingKey(type), rating);
        setParentalData(getRatingIdKey(type), rating);
    }

    /**
     * Throws RuntimeException wrapping JSONException when the flag is missing or not a boolean.
     */
    public boolean getTvRatingFlag(String tvRatingFlag) {
        try {
            return parentalData.getBoolean(tvRatingFlag);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void setTvRatingFlag(String tvRatingFlag, boolean value) {
        setParentalData(tvRatingFlag, value);
    }

    /**
     * Wraps JSONException as unchecked so callers need no try block; a missing key throws.
     */
    private String getParentalData(String key) {
        try {
            return parentalData.getString(key);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * putOpt does nothing when the value is null, so passing null cannot clear a key and the old
     * value stays.
     */
    private void setParentalData(String key, Object value) {
        try {
            parentalData.putOpt(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * There is no default: a missing unlockTimeout throws RuntimeException.
     */
    public int getUnlockTimeout() {
        try {
            return parentalData.getInt(UNLOCK_TIMEOUT);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void setUnlockTimeout(int unlockTimeout) {
        setParentalData(UNLOCK_TIMEOUT, unlockTimeout);
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    public void setLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
    }

    /**
     * Compares identity, pin, avatar, flags, parentalData by content and the four language fields;
     * password, userEnteredPassword, passwordSavePreference, legacyId, isNewlyCreated and the
     * preferred arrays are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o instanceof UserAccountObject) {
            UserAccountObject that = (UserAccountObject) o;

            return Functions.equals(that.name, name)
                    && Functions.equals(that.accountId, accountId)
                    && Functions.equals(that.pin, pin)
                    && Functions.equals(that.urlUserAvatar, urlUserAvatar)
                    && that.isPrimaryAcc == isPrimaryAcc
                    && Functions.areEqualJSON(that.parentalData, parentalData)
                    && that.requiresPin == requiresPin
                    && that.recordPrivate == recordPrivate
                    && that.loginRequired == loginRequired
                    && that.notificationTimeout == notificationTimeout
                    && Functions.equals(that.primaryAudio, this.primaryAudio)
                    && Functions.equals(that.secondaryAudio, this.secondaryAudio)
                    && Functions.equals(that.primarySubtitles, this.primarySubtitles)
                    && Functions.equals(that.secondarySubtitles, this.secondarySubtitles)
                   ;
        }

        return false;
    }

    /**
     * Copies exactly the fields equals compares; the preferred arrays keep their old values, so
     * call updatePreferredAudio and updatePreferredSubtitles afterwards if the languages changed.
     */
    public void updateFrom(UserAccountFullInfo newInfo) {
        name = newInfo.getName();
        accountId = newInfo.getAccountId();
        pin = newInfo.getPIN();
        urlUserAvatar = newInfo.getUrlUserAvatar();
        isPrimaryAcc = newInfo.isPrimaryAcc();
        parentalData = newInfo.getParentalData();
        requiresPin = newInfo.requiresPin();
        recordPrivate = newInfo.isRecordPrivate();
        loginRequired = newInfo.isLoginRequired();
        notificationTimeout = newInfo.getNotificationTimeout();
        primaryAudio = newInfo.getPrimaryAudio();
        secondaryAudio = newInfo.getSecondaryAudio();
        primarySubtitles = newInfo.getPrimarySubtitles();
        secondarySubtitles = newInfo.getSecondarySubtitles();
    }

    public String getPrimaryAudio() {
        return primaryAudio;
    }

    public void setPrimaryAudio(String primaryAudio) {
        this.primaryAudio = primaryAudio;
    }

    public String getSecondaryAudio() {
        return secondaryAudio;
    }

    public void setSecondaryAudio(String secondaryAudio) {
        this.secondaryAudio = secondaryAudio;
    }

    public String getPrimarySubtitles() {
        return primarySubtitles;
    }

    public void setPrimarySubtitles(String primarySubtitles) {
        this.primarySubtitles = primarySubtitles;
    }

    public String getSecondarySubtitles() {
        return secondarySubtitles;
    }

    public void setSecondarySubtitles(String secondarySubtitles) {
        this.secondarySubtitles = secondarySubtitles;
    }

    public int getNotificationTimeout() {
        return notificationTimeout;
    }

    public String getLegacyId() {
        return legacyId;
    }

    /**
     * Rebuilds the array from the stored codes as they are, with no three-letter conversion; e.g.
     * only secondary "fra" set gives {"fra"}.
     */
    public void updatePreferredAudio() {
        if (primaryAudio != null && secondaryAudio != null) {
            preferredAudio = new String[] { primaryAudio, secondaryAudio };
        } else if (primaryAudio != null) {
            preferredAudio = new String[] { primaryAudio };
        } else if (secondaryAudio != null) {
            preferredAudio = new String[] { secondaryAudio };
        } else {
            preferredAudio = null;
        }
    }

    /**
     * Same rule as updatePreferredAudio, applied to the subtitle fields.
     */
    public void updatePreferredSubtitles() {
        if (primarySubtitles != null && secondarySubtitles != null) {
            preferredSubtitles = new String[] { primarySubtitles, secondarySubtitles };
        } else if (primarySubtitles != null) {
            preferredSubtitles = new String[] { primarySubtitles };
        } else if (secondarySubtitles != null) {
            preferredSubtitles = new String[] { secondarySubtitles };
        } else {
            preferredSubtitles = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the contract the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(accountId);
        dest.writeString(password);
        dest.writeString(pin);
        dest.writeString(userEnteredPassword);
        dest.writeString(urlUserAvatar);
        //passwordSavePreference is a Boolean object which can be null, so writing it as a byte
        dest.writeByte((byte) (passwordSavePreference == null ? 0 : passwordSavePreference ? 1 : 2));
        dest.writeByte((byte) (isPrimaryAcc ? 1 : 0));
        dest.writeByte((byte) (requiresPin ? 1 : 0));
        dest.writeByte((byte) (recordPrivate ? 1 : 0));
        dest.writeStringArray(preferredAudio);
        dest.writeStringArray(preferredSubtitles);
        dest.writeByte((byte) (loginRequired ? 1 : 0));
        dest.writeString(primaryAudio);
        dest.writeString(secondaryAudio);
        dest.writeString(primarySubtitles);
        dest.writeString(secondarySubtitles);
        dest.writeInt(notificationTimeout);
        dest.writeString(legacyId);
        // Written last as JSON text, or as null when there are no parental settings.
        dest.writeString(parentalData != null ? parentalData.toString() : null);
    }

    /**
     * Factory Android uses to rebuild instances through the Parcel constructor.
     */
    @SuppressWarnings("unused")
    public static final Creator<UserAccountObject> CREATOR = new Creator<UserAccountObject>() {
        @Override
        public UserAccountObject createFromParcel(Parcel in) {
            return new UserAccountObject(in);
        }

        @Override
        public UserAccountObject[] newArray(int size) {
            return new UserAccountObject[size];
        }
    };
}
