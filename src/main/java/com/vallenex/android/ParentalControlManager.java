/*
 * Keeps the parental lock state for a session, decides whether a rated unit such as a program,
 * recording, VOD item or channel may be shown, and broadcasts lock changes to the app. Lock state
 * changes only through setParentalUnlocked, which unlock, lock and setEnabled all route through,
 * and a disabled manager is held unlocked. The user's rating limits, parsed into UserParentalData,
 * feed getPermissions and AssetParentalData, which turns an asset's JSON into a restriction flag
 * and a display rating string. Results travel as parcelable Response objects.
 */
package com.vallenex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.interfaces.ParentallyRestrictedUnit;
import com.vallenex.android.interfaces.Singleton;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.utils.ItvLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentalControlManager implements Singleton {
    private static final String TAG = "ParentalControlManager";

    // broadcast action
    public static final String PARENTAL_CONDITION_ACTION = "com.vallenex.itvfusion.tv.yourtv.PARENTAL_CHANGE";

    // intent extras
    public static final String EXTRA_PARENTAL_CONDITION_LOCKED = "PARENTAL_LOCKED";


    private final Context mContext;
    /**
     * The user's rating limits; replaced wholesale by resync.
     */
    private UserParentalData userRating;
    private final SessionDataManager sessionDataManager;
    private boolean mParentalUnlocked;
    /**
     * Fixed at construction; when true an unlocked manager treats nothing as adult, and adult
     * channels are not blocked by getPermissions.
     */
    private final boolean mAllowAdultChannels;
    private boolean mDisabled;
    private final ItvSession mSession;
    /**
     * Records who last locked; starts as AUTO and changes only in lock, not on unlock.
     */
    private int lockSource = LockSource.AUTO;

    public ParentalControlManager(Context context, ItvSession session, SessionDataManager sessionDataManager, boolean allowAdultChannels) {
        mContext = context;
        this.sessionDataManager = sessionDataManager;
        mAllowAdultChannels = allowAdultChannels;
        mSession = session;
        userRating = new UserParentalData(sessionDataManager.isDefaultParentalControl(), getUnlockTimeout(), sessionDataManager.getParentalData());
        // Seeding with true makes the next call a real change, so the manager starts locked
        // without sending a broadcast.
        mParentalUnlocked = true;
        setParentalUnlocked(false, false);

        // When default parental control is off the manager is disabled, which also unlocks it
        // silently.
        if (!sessionDataManager.isDefaultParentalControl()) {
            ItvLog.i(TAG, "parental control is disabled");
            disable();
        }
    }

    @Override
    public void cleanup() {}

    @Override
    public Class<? extends Singleton> hashClass() {
        return getClass();
    }

    public boolean isNotRatedAllowed() {
        return !userRating.blockUnrated;
    }

    private void disable() {
        setEnabled(false);
    }

    /**
     * The assignment inside the call sets mDisabled and passes the same value as the unlock state,
     * so disabling unlocks and enabling relocks; neither change broadcasts.
     */
    private void setEnabled(boolean enable) {
        // a disabled parental control is always unlocked
        setParentalUnlocked(mDisabled = !enable, false);
    }

    public boolean isDisabled() {
        return mDisabled;
    }

    public Response getPermissions(ParentallyRestrictedUnit pcu) {
        // Uses the current lock state; the two-argument overload lets callers ask what would
        // happen when locked or unlocked.
        return getPermissions(pcu, isLocked());
    }

    public Response getPermissions(ParentallyRestrictedUnit pcu, boolean locked) {
        boolean resultPermissions = true;
        long expireTime = -1;
        // With no unit only the unrated rule applies: blocked just when unrated content is blocked
        // and the lock is on, with no expiry.
        if (pcu == null) {
            resultPermissions = !userRating.blockUnrated || !locked;
            return new Response(resultPermissions, -1);
        }
        // Types not listed stay allowed with no expiry. Schedules, recordings and series are
        // blocked when restricted and locked or when isAdult holds, while VOD, bundle and asset
        // types check only restriction under lock.
        switch (pcu.getType()) {
            case SINGLE_RECORDING:
            case SEASON_RECORDING:
                if ((pcu.getRatingData().isRestricted() && locked) || isAdult(pcu, locked))
                    resultPermissions = false;
                break;
            case TV_SCHEDULE:
                if ((pcu.getRatingData().isRestricted() && locked) || isAdult(pcu, locked))
                    resultPermissions = false;
                if (pcu instanceof TvProgram) {
                    TvProgram tp =  (TvProgram) pcu;
                    // The duration is multiplied by 1000 before adding to the start time; a
                    // program starting at 1,000,000 with duration 1800 expires at 2,800,000. A
                    // program already ended keeps -1.
                    long expire = tp.getStartDateTime() + (tp.getDuration() * 1000);
                    if (expire >= System.currentTimeMillis()) {
                        expireTime = expire;
                    }
                }
                break;
            case SINGLE_SCHEDULE:
            case SERIES_SCHEDULE:
            case SERIES:
                if ((pcu.getRatingData().isRestricted() && locked) || isAdult(pcu, locked))
                    resultPermissions = false;
                break;
            case SEASON:
            case EPISODE:
            case MOVIE:
                if ((pcu.getRatingData().isRestricted() && locked))
                    resultPermissions = false;
                break;
            case VOD_SERIES:
            case VOD_SEASON:
                if ((pcu.getRatingData().isRestricted() && locked))
                    resultPermissions = false;
                break;
            case BUNDLE:
            case ASSET:
                if ((pcu.getRatingData().isRestricted() && locked))
                    resultPermissions = false;
                break;
            case TV_CHANNEL:
                // Channels ignore the lock: an adult channel is blocked only when adult channels
                // are not allowed.
                if (!mAllowAdultChannels && pcu.getAdult() == 1)
                    resultPermissions = false;
                break;
        }
        // The unit's own response object is filled in and returned rather than a new one built.
        Response response = pcu.getParentalResponseObject();
        response.allowed = resultPermissions;
        response.expireTime = expireTime;
        return response;
    }

    public boolean isAdult(ParentallyRestrictedUnit pcu) {
            return isAdult(pcu, isLocked());
    }

    public boolean isAdult(ParentallyRestrictedUnit pcu, boolean locked) {
        // Adult status is ignored only when adult channels are allowed and the lock is off;
        // otherwise the checks below apply even when unlocked.
        if (mAllowAdultChannels && !locked) return false;

        if (pcu.getAdult() == 1) {
            // definitely adult
            return true;
        }
        // Adult value 3 on a program defers to its channel; when the program has no channel object
        // it is looked up in the EPG by id, and a missing EPG or channel means not adult.
        if (pcu.getAdult() == 3 && pcu instanceof TvProgram) {
            // relative, see channel adult status
            TvProgram prog = (TvProgram)pcu;
            TvChannel chan = prog.getChannel();
            if (chan == null) {
                EpgDataManager epg = mSession.getEpg();
                if (epg != null) {
                    chan = epg.getChannelWithId(prog.getChannelId());
                }
            }
            if (chan != null && chan.getAdult() == 1)
                return true;
        }
        return false;
    }

    /**
     * User entered a PIN, compare against the parental unlock PIN code
     * @param code the entered PIN
     * @return true if the PIN code is correct
     */
    public boolean unlock(String code) {
        // A disabled manager accepts any code, including null.
        if (mDisabled) {
            ItvLog.i(TAG, "disabled");
            return true;
        }
        // A wrong or null code leaves the state as it is; the returned value is the lock state
        // after the attempt.
        if (code != null && code.equals(sessionDataManager.getParentalUnlockString())) {
            setParentalUnlocked(true, true);
        }
        ItvLog.d(TAG, mParentalUnlocked ? "unlock successful" : "wrong PIN, locked");
        return mParentalUnlocked;
    }

    public void lock(@LockSource int source) {
        // The source is recorded before the disabled check, so isLockedAutomatically reflects the
        // last lock request even when disabled.
        lockSource = source;
        if (mDisabled) {
            ItvLog.i(TAG, "disabled");
            return;
        }
        // Broadcasts only when this actually changes the state from unlocked to locked.
        setParentalUnlocked(false, true);
        ItvLog.d(TAG, "explicitly locked");
    }

    public void lock() {
        lock(LockSource.MANUAL);
    }

    /**
     * @return true if channels and programs with adult parental control status should be blocked from the user
     */
    public boolean isLocked() {
        return !mParentalUnlocked;
    }

    /**
     * @return time to automatically lock on inactivity
     */
    public int getUnlockTimeout() {
        // Read from the customer result on each call; it is also captured once into
        // UserParentalData at construction.
        return sessionDataManager.getCustomerResult().getPcUnlockTimeout();
    }

    /**
     * @return true if adult channels are allowed.
     */
    public boolean isAdultChannelsAllowed() {
        return mAllowAdultChannels;
    }

    private void setParentalUnlocked(boolean parentalUnlocked, boolean notify) {
        // Calls that don't change the state do nothing, so repeated lock or unlock calls send one
        // broadcast per actual change.
        if (mParentalUnlocked != parentalUnlocked) {
            mParentalUnlocked = parentalUnlocked;
            if (notify) {
                Intent i = new Intent();
                i.setAction(PARENTAL_CONDITION_ACTION);
                // The extra carries the locked state, the inverse of the stored unlocked flag.
                i.putExtra(EXTRA_PARENTAL_CONDITION_LOCKED, !mParentalUnlocked);
                mContext.sendBroadcast(i);
            }
        }
    }

    public void resync(ParentalControlManager pcm) {
        // Takes the other manager's rating limits; enablement is touched only when it differs,
        // because setEnabled also resets the lock and would relock an enabled manager that stayed
        // enabled.
        userRating = pcm.userRating;
        if (mDisabled != pcm.mDisabled) {
            setEnabled(!pcm.mDisabled);
        }
    }

    public boolean isRatingsChanged(ParentalControlManager pcm) {
        // Only the TV and movie rating ids are compared; a change to the unrated setting alone is
        // not reported.
        return userRating.tvRatingId != pcm.userRating.tvRatingId
                || userRating.movieRatingId != pcm.userRating.movieRatingId;
    }

    public boolean isLockedAutomatically() {
        return lockSource == LockSource.AUTO;
    }

    private static class UserParentalData {
        final boolean blockUnrated;
        final int unlockTimeout;
        final int tvRatingId;
        final int movieRatingId;

        UserParentalData(boolean isDefaultParentalControlOn, int pcUnlockTimeout, JSONObject data) {
            // Unrated content is blocked only when default parental control is on and the data
            // doesn't turn it off, a missing key counting as true. Missing rating ids read as 0.
            blockUnrated = isDefaultParentalControlOn && data.optBoolean("blockUnrated", true);
            unlockTimeout = pcUnlockTimeout;
            tvRatingId = data.optInt("tvRatingId");
            movieRatingId = data.optInt("movieRatingId");
        }

        @Override
        public String toString() {
            // Only the unrated flag and timeout are printed; the rating ids are left out.
            JSONObject json = new JSONObject();
            try {
                json.put("blockUnrated", blockUnrated);
                json.put("unlockTimeout", unlockTimeout);
            } catch (JSONException e) {
                ItvLog.w(TAG, "Cannot construct string for user parental data");
            }
            return "UserParentalData: " + json.toString();
        }
    }

    /**
     * Contains asset's restriction inside.
     */
    public static class AssetParentalData implements Parcelable {
        private boolean violence;
        private boolean fantasyViolence;
        private boolean sexRating;
        private boolean language;
        private boolean suggestiveDialog; // suggestive dialog :o
        private boolean restricted;
        /**
         * Starts empty so hasFlags and the rating suffix work even for objects built from null
         * JSON or the empty constructor.
         */
        private String flags = "";
        private String rating;
        private String ratingRaw;
        private int tvRating;
        private int movieRating;
        private int ratingId;
        private RatingType ratingType = RatingType.OTHER;

        public AssetParentalData(JSONObject jsonObject, boolean isIntelliParentalControl, ParentalControlManager parentalControlManager) {
            this();
            // With null JSON every field keeps its default: not restricted, empty flags, type
            // OTHER and a null rating.
            if (jsonObject == null) {
                return;
            }

            violence = jsonObject.optBoolean("violence");
            fantasyViolence = jsonObject.optBoolean("fantasyViolence");
            sexRating = jsonObject.optBoolean("sexRating");
            language = jsonObject.optBoolean("language");
            suggestiveDialog = jsonObject.optBoolean("suggestiveDialog");
            tvRating = jsonObject.optInt("tvRatingId");
            movieRating = jsonObject.optInt("movieRatingId");
            ratingId = jsonObject.optInt("ratingId");

            // In intelli mode the restriction is computed from the user's limits instead of read:
            // NR follows the unrated rule, otherwise the asset's ratingId is compared with the
            // user's movie or TV limit by ratingType. A user TV limit of 3 with an asset ratingId
            // of 5 gives restricted, 3 does not.
            if (isIntelliParentalControl && parentalControlManager != null) {
                String rating = jsonObject.optString("rating");
                UserParentalData userParentalData = parentalControlManager.userRating;
                if ("NR".equals(rating)) {
                    restricted = userParentalData.blockUnrated;
                } else if ("MOVIE".equals(jsonObject.optString("ratingType"))) {
                    restricted = userParentalData.movieRatingId < jsonObject.optInt("ratingId");
                } else {
                    restricted = userParentalData.tvRatingId < jsonObject.optInt("ratingId");
                }
            } else {
                restricted = jsonObject.optBoolean("restricted", false);
            }

            this.ratingType = RatingType.getRating(jsonObject.optString("ratingType", "OTHER"));
            // Content flags are built only for TV and channel TV ratings, in the fixed order S, L,
            // V, F, D; sexRating plus violence gives "SV".
            if (this.ratingType == RatingType.TV || this.ratingType == RatingType.CHANNEL_TV) {
                if (sexRating) flags += "S";
                if (language) flags += "L";
                if (violence) flags += "V";
                if (fantasyViolence) flags += "F";
                if (suggestiveDialog) flags += "D";
            }

            // A TV rating with id 0 or a movie rating with id 1 shows no rating text.
            if (this.ratingType == RatingType.TV && this.ratingId == 0 || this.ratingType == RatingType.MOVIE && this.ratingId == 1) {
                ratingRaw = "";
            } else {
                ratingRaw = jsonObject.optString("rating");
            }

            this.rating = this.ratingRaw;

            // Flags are appended after a space, so a rating of TV-14 with flags LV reads "TV-14
            // LV".
            if (hasFlags()) {
                this.rating += " " + this.flags;
            }
        }

        /**
         * Reads fields in the exact order writeToParcel writes them; rating text, raw rating and
         * rating id are not in the parcel, so an unparcelled copy has them unset.
         */
        public AssetParentalData(Parcel in) {
            violence = in.readByte() != 0;
            fantasyViolence = in.readByte() != 0;
            sexRating = in.readByte() != 0;
            language = in.readByte() != 0;
            suggestiveDialog = in.readByte() != 0;
            restricted = in.readByte() != 0;
            tvRating = in.readInt();
            movieRating = in.readInt();
            flags = in.readString();
            // The type travels as its ordinal, so reordering the RatingType constants changes how
            // parcelled values are read.
            ratingType = RatingType.values()[in.readInt()];
        }

        public AssetParentalData() {
        }

        public boolean isRestricted() {
            return restricted;
        }

        boolean hasFlags() {
            return !flags.equals("");
        }

        public String getFlags() {
            return flags;
        }

        public String getRating() {
            return rating;
        }

        public boolean isAdultRating() {
            // Matches the raw rating without flags, ignoring case.
            return "x".equalsIgnoreCase(ratingRaw) || "xx".equalsIgnoreCase(ratingRaw) || "xxx".equalsIgnoreCase(ratingRaw);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (violence ? 1 : 0));
            dest.writeByte((byte) (fantasyViolence ? 1 : 0));
            dest.writeByte((byte) (sexRating ? 1 : 0));
            dest.writeByte((byte) (language ? 1 : 0));
            dest.writeByte((byte) (suggestiveDialog ? 1 : 0));
            dest.writeByte((byte) (restricted ? 1 : 0));
            dest.writeInt(tvRating);
            dest.writeInt(movieRating);
            dest.writeString(this.flags);
            dest.writeInt(ratingType.ordinal());
        }

        public static final Creator<AssetParentalData> CREATOR = new Creator<AssetParentalData>() {
            @Override
            public AssetParentalData createFromParcel(Parcel in) {
                return new AssetParentalData(in);
            }

            @Override
            public AssetParentalData[] newArray(int size) {
                return new AssetParentalData[size];
            }
        };

        private enum RatingType {
            TV,
            MOVIE,
            CHANNEL_TV,
            CHANNEL_MOVIE,
            OTHER;

            public static RatingType getRating(String rating) {
                RatingType result = OTHER;
                // Matches the exact, case-sensitive constant name; any other string gives OTHER.
                for (int i = 0; i < RatingType.values().length; i++) {
                    if (rating.equals(RatingType.values()[i].toString())) {
                        result = RatingType.values()[i];
                        break;
                    }
                }
                return result;
            }
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject jsonObject = new JSONObject();

            // Writes the display rating with flags, and uses the keys tvRating and movieRating
            // rather than the id keys the JSON constructor reads.
            jsonObject.put("rating", rating);
            jsonObject.put("ratingType", ratingType.name());
            jsonObject.put("restricted", restricted);
            jsonObject.put("violence", violence);
            jsonObject.put("fantasyViolence", fantasyViolence);
            jsonObject.put("sexRating", sexRating);
            jsonObject.put("language", language);
            jsonObject.put("suggestiveDialog", suggestiveDialog);
            jsonObject.put("tvRating", tvRating);
            jsonObject.put("movieRating", movieRating);

            return jsonObject;
        }

        @Override
        public String toString() {
            JSONObject json = null;
            try {
                // If building the JSON fails, the string ends in null.
                json = toJSON();
            } catch (JSONException e) {
                ItvLog.w(TAG, "Cannot construct string for asset parental data");
            }
            return "AssetParentalData: " + json;
        }
    }

    public static class Response implements Parcelable {
        private boolean allowed;
        /**
         * -1 means no expiry; getPermissions sets a current program's end time here.
         */
        private long expireTime;

        public Response(boolean allowed, long expireTime) {
            this.allowed = allowed;
            this.expireTime = expireTime;
        }

        /**
         * Reads in the order writeToParcel writes: the allowed flag as a byte, then the expiry.
         */
        public Response(Parcel in) {
            allowed = in.readByte() != 0;
            expireTime = in.readLong();
        }

        public boolean isAllowed() {
            return allowed;
        }

        public long getExpireTime() {
            return expireTime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (allowed ? 1 : 0));
            dest.writeLong(expireTime);
        }

        public static final Creator<Response> CREATOR = new Creator<Response>() {
            @Override
            public Response createFromParcel(Parcel in) {
                return new Response(in);
            }

            @Override
            public Response[] newArray(int size) {
                return new Response[size];
            }
        };
    }

    /**
     * Represents a possible source of parental control lock.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LockSource {
        /**
         * Locked automatically.
         */
        int AUTO = 0;
        /**
         * Locked explicitly.
         */
        int MANUAL = 1;
    }
}
