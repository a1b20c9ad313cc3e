/*
 * Builds the set of service features a user is subscribed to from a JSON array and answers, per
 * device type, which capabilities the app should enable. Known server names are resolved through
 * getByKey to the shared static Feature constants, and those constants take on the id and
 * parameter from the JSON; names that match no constant become standalone Feature objects. Each
 * construction, add and remove passes through filterDependencies. That step drops SOFT_REMOTE when
 * MSE is absent and saves the parameters of CAST and CONCURRENT_STREAM_LIMIT to default
 * SharedPreferences. The has* queries read the device type from the ItvSession and choose which
 * feature decides the answer.
 */
package com.vallenex.android.backoffice.session;

import android.content.Context;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.vallenex.android.ItvSession;
import com.vallenex.android.R;
import com.vallenex.android.utils.Functions;
import com.vallenex.android.utils.ItvLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServicePackage {

        private static final String TAG = ServicePackage.class.getSimpleName();

        /**
         * Features that need a parameter: FeatureList.add rejects them when their parameter is
         * empty, and filterDependencies persists their parameter. Lookups go through
         * Feature.hashCode and equals, so the static constants match themselves even after their
         * id or parameter is set.
         */
        private static final Set<ServicePackage.Feature> FEATURES_WITH_PARAMETERS = new HashSet<>();

        static {
                FEATURES_WITH_PARAMETERS.add(ServicePackage.Feature.CAST);
                FEATURES_WITH_PARAMETERS.add(ServicePackage.Feature.CONCURRENT_STREAM_LIMIT);
        }

        /**
         * A closed set of known features kept as static instances, plus ad hoc instances for
         * unknown server names. mId and mParameter are mutable on the shared constants, so a value
         * set while parsing one package is seen by every holder of that constant.
         */
        public static class Feature {
                /**
                 * Must stay declared above the constants: static initializers run in textual
                 * order, and each two-argument constructor adds to this set, which would still be
                 * null if it were declared later.
                 */
                private static final Set<Feature> mStaticFeatures = new HashSet<>();

                public static final Feature EPG = new Feature("EPG", "EPG");
                public static final Feature VOD = new Feature("VOD Catalog", "VOD");
                public static final Feature PLAYBACK = new Feature("Video playback", "PLAYBACK");
                public static final Feature MSE = new Feature("Multiscreen Experience", "MSE");
                public static final Feature SOFT_REMOTE = new Feature("Soft Remote Control", "SOFT_REMOTE");

                public static final Feature RECOMMENDATIONS = new Feature("Recommendations", "RECOMMENDATIONS");

                public static final Feature CONCURRENT_STREAM_LIMIT = new Feature("CONCURRENT_STREAM_LIMIT", "CONCURRENT_STREAM_LIMIT");
                public static final Feature DISABLE_STOPSTREAM = new Feature("DISABLE_STOPSTREAM", "DISABLE_STOPSTREAM");

                public static final Feature LAUNCH_FULLSCREEN = new Feature("LAUNCH_FULLSCREEN", "LAUNCH_FULLSCREEN");
                public static final Feature ONE_SIGNAL_ANONYMOUS = new Feature("EnableOneSignalwithAnonymousMode", "EnableOneSignalwithAnonymousMode");
                public static final Feature WATCH_WITH_ME = new Feature("Watch With Me", "Watch With Me");
                public static final Feature BACK_EXITS_APP = new Feature("BACKExitsApp", "BACKExitsApp");
                public static final Feature SKIP_12HR_IN_EPG = new Feature("SKIP_12h_skip_msg_in_EPG", "SKIP_12h_skip_msg_in_EPG");

                /**
                 * capabilities for mobile devices <br/>
                 */
                public static final Feature MOBILE_REMOTE_SCHEDULER = new Feature("Remote Scheduling Mobile", "MOBILE_REMOTE_SCHEDULER");
                public static final Feature MOBILE_CATCHUP_TV = new Feature("Mobile CatchUp TV", "MOBILE_CATCHUP_TV");
                public static final Feature MOBILE_RESTART_TV = new Feature("Mobile Restart TV", "MOBILE_RESTART_TV");
                public static final Feature MOBILE_REVERSE_EPG = new Feature("Mobile Reverse EPG", "MOBILE_REVERSE_EPG");
                public static final Feature MOBILE_WATCH_TOGETHER = new Feature("Mobile Watch Together", "MOBILE_WATCH_TOGETHER");
                public static final Feature MOBILE_SMART_HIGHLIGHTS = new Feature("Mobile Smart Highlights", "MOBILE_SMART_HIGHLIGHTS");
                public static final Feature MOBILE_NETWORK_PAUSE_LIVE_TV = new Feature("Mobile Network Pause Live TV", "MOBILE_NETWORK_PAUSE_LIVE_TV");

                /**
                 * stationary capabilities
                 */
                public static final Feature STATIONARY_REMOTE_SCHEDULER = new Feature("Stationary Remote Scheduling", "STATIONARY_REMOTE_SCHEDULER");
                public static final Feature STATIONARY_CATCHUP_TV = new Feature("Stationary CatchUp TV", "STATIONARY_CATCHUP_TV");
                public static final Feature STATIONARY_RESTART_TV = new Feature("Stationary Restart TV", "STATIONARY_RESTART_TV");
                public static final Feature STATIONARY_REVERSE_EPG = new Feature("Stationary Reverse EPG", "STATIONARY_REVERSE_EPG");
                public static final Feature STATIONARY_EPG = new Feature("Stationary EPG", "STATIONARY_EPG");
                public static final Feature STATIONARY_VOD_CATALOG = new Feature("Stationary VOD Catalog", "STATIONARY_VOD_CATALOG");
                public static final Feature STATIONARY_VIDEO_PLAYBACK = new Feature("Stationary Video playback", "STATIONARY_VIDEO_PLAYBACK");
                public static final Feature STATIONARY_RECOMMENDATIONS = new Feature("Stationary Recommendations", "STATIONARY_RECOMMENDATIONS");
                public static final Feature STATIONARY_NETWORK_PAUSE_LIVE_TV = new Feature("Stationary Network Pause Live TV", "STATIONARY_NETWORK_PAUSE_LIVE_TV");
                public static final Feature STATIONARY_SMART_HIGHLIGHTS = new Feature("Stationary Smart Highlights", "STATIONARY_SMART_HIGHLIGHTS");
                public static final Feature STATIONARY_REMOTE_ERROR_LOGGING = new Feature("Stationary Remote Error Logging", "STATIONARY_REMOTE_ERROR_LOGGING");

                public static final Feature CAST = new Feature("OTT Chromecast", "CAST");
                public static final Feature MXRECOMMENDATIONS = new Feature("MXRecommendations", "MXRECOMMENDATIONS");

                public static final Feature BRANDING = new Feature("Runtime Branding", "BRANDING");

                public static final Feature APP_LIBRARY = new Feature("App Library", "APP_LIBRARY");
                public static final Feature TOP_10 = new Feature("Top 10", "TOP_10");
                public static final Feature AI_COMPANION = new Feature("AI Companion", "AI_COMPANION");

                /**
                 * Remote features for stb and tv devices
                 */
                public static final Feature CATCHUP_TV = new Feature("CatchUp TV", "CATCHUP_TV");
                public static final Feature RESTART_TV = new Feature("Restart TV", "RESTART_TV");
                public static final Feature REMOTE_SCHEDULER = new Feature("Remote Scheduling", "REMOTE_SCHEDULER");
                public static final Feature NETWORK_PAUSE_LIVE_TV = new Feature("Network Pause Live TV", "NETWORK_PAUSE_LIVE_TV");


                public static final Feature PURCHASE_ALLOWED = new Feature("Purchase Allowed", "PURCHASE_ALLOWED");

                /**
                 * capabilities for GA tracking key value.
                 */
                public static final Feature UX_ANALYTICS_ATV_V1 = new Feature("UX_ANALYTICS_ATV_V1", "UX_ANALYTICS_ATV_V1");
                public static final Feature UX_ANALYTICS_ATV_V2 = new Feature("UX_ANALYTICS_ATV_V2", "UX_ANALYTICS_ATV_V2");
                public static final Feature UX_ANALYTICS_ATV_V3 = new Feature("UX_ANALYTICS_ATV_V3", "UX_ANALYTICS_ATV_V3");
                public static final Feature UX_ANALYTICS_ATV_V4 = new Feature("UX_ANALYTICS_ATV_V4", "UX_ANALYTICS_ATV_V4");

                public static final Feature UX_ANALYTICS_MOBILE_V1 = new Feature("UX_ANALYTICS_MOBILE_V1", "UX_ANALYTICS_MOBILE_V1");
                public static final Feature UX_ANALYTICS_MOBILE_V2 = new Feature("UX_ANALYTICS_MOBILE_V2", "UX_ANALYTICS_MOBILE_V2");
                public static final Feature UX_ANALYTICS_MOBILE_V3 = new Feature("UX_ANALYTICS_MOBILE_V3", "UX_ANALYTICS_MOBILE_V3");
                public static final Feature UX_ANALYTICS_MOBILE_V4 = new Feature("UX_ANALYTICS_MOBILE_V4", "UX_ANALYTICS_MOBILE_V4");


                private final String mKey;
                private final String mCodeName;
                /**
                 * Left null on the static constants until a parsed JSON entry assigns them. mId is
                 * assigned directly from ServicePackage, and mParameter through setParameter.
                 */
                private String mId;
                private String mParameter;

                /**
                 * Registers the new instance in mStaticFeatures, so only features built with this
                 * constructor are visible to values() and getByKey.
                 */
                Feature(String key, String codeName) {
                        mKey = key;
                        mCodeName = codeName;
                        mStaticFeatures.add(this);
                }

                /**
                 * Used for server features with no matching constant. The code name equals the
                 * key, and the instance is not registered, so getByKey never returns it.
                 */
                Feature(String key, String id, String parameter) {
                        mKey = key;
                        mCodeName = key;
                        mId = id;
                        mParameter = parameter;
                }

                /**
                 * Returns the live registry set, not a copy. Iteration order follows the HashSet,
                 * not declaration order.
                 */
                public static Collection<Feature> values() {
                        return mStaticFeatures;
                }

                public String getKey() {
                        return mKey;
                }

                public String getCodeName() {
                        return mCodeName;
                }

                public String getParameter() {
                        return mParameter;
                }

                public String getId() {
                        return mId;
                }

                /**
                 * Matches the JSON "name" against the key, which is the first constructor
                 * argument, not the code name. For example, "VOD Catalog" returns VOD, while "VOD"
                 * returns null. The key must not be null, because the prefix check dereferences
                 * it.
                 */
                public static Feature getByKey(final String key) {
                        for (Feature feature : values()) {
                                if (feature.getKey().equals(key)) {
                                        return feature;
                                }
                        }

                        // Concurrent Stream Limit features may carry a per-profile suffix,
                        // so match them by prefix.
                        if (key.startsWith(Feature.CONCURRENT_STREAM_LIMIT.mKey)) {
                                // Example: "CONCURRENT_STREAM_LIMIT_2" has no exact match, passes
                                // the prefix test, and resolves to the shared
                                // CONCURRENT_STREAM_LIMIT constant.
                                return Feature.CONCURRENT_STREAM_LIMIT;
                        }

                        return null;
                }

                @Override
                public String toString() {
                        return super.toString();
                }

                public void setParameter(String parameter) {
                        mParameter = parameter;
                }

                /**
                 * Two distinct instances are equal only when id, key, code name and parameter all
                 * match by Functions.equals. A constant is always equal to itself through the
                 * identity check, whatever its id or parameter.
                 */
                @Override
                public boolean equals(Object obj) {
                        if (this == obj) {
                                return true;
                        }

                        if (obj == null || getClass() != obj.getClass()) {
                                return false;
                        }

                        Feature cmp = (Feature) obj;
                        return Functions.equals(mId, cmp.mId) &&
                                Functions.equals(mKey, cmp.mKey) &&
                                Functions.equals(mCodeName, cmp.mCodeName) &&
                                Functions.equals(mParameter, cmp.mParameter);
                }

                @Override
                public int hashCode() {
                        // Uses the two final fields that equals also compares, so equal features
                        // hash alike and the hash stays stable when id or parameter is set.
                        return Functions.hash(mKey, mCodeName);
                }

        }

        private final ItvSession session;

        /**
         * apply() updates the in-memory preferences at once and writes to disk in the background,
         * so a read right after this call already sees the new value.
         */
        private void saveFeatureParamToSharedPrefs(Feature feature, String parameter) {
                PreferenceManager.getDefaultSharedPreferences(session.getContext()).edit().putString(getFeatureSharedPrefsKey(feature), parameter).apply();
        }

        /**
         * Static so callers can read a saved parameter with only a Context and no ServicePackage.
         * Returns null when nothing was ever saved for this feature.
         */
        public static String getFeatureParamFromSharedPrefs(final Context context, Feature feature) {
                return PreferenceManager.getDefaultSharedPreferences(context).getString(getFeatureSharedPrefsKey(feature), null);
        }

        /**
         * The key is built from the code name, for example "ServicePackage_CAST". For an
         * unregistered feature the code name is its server name.
         */
        private static String getFeatureSharedPrefsKey(Feature feature) {
        return "ServicePackage_" + feature.getCodeName();
    }


        /**
         * An ArrayList that can hold duplicates, with an add that checks for required parameters.
         */
        public static class FeatureList extends ArrayList<ServicePackage.Feature> {
                private static final long serialVersionUID = 1L;

                FeatureList() {
                }

                FeatureList(FeatureList features) {
                        super(features);
                }

                FeatureList(int initialCapacity) {
                        super(initialCapacity);
                }

                @Override
                public boolean equals(Object o) {
                        return o instanceof FeatureList && hashCode() == o.hashCode();
                }

                /**
                 * Sums the element hashes, so the result ignores order: [EPG, VOD] and [VOD, EPG]
                 * give the same value. int overflow wraps silently.
                 */
                @Override
                public int hashCode() {
                        int ret = 0;
                        for (Feature feature : this) {
                                ret += feature.hashCode();
                        }
                        return ret;
                }

                /**
                 * Returns false and logs instead of adding when a feature from
                 * FEATURES_WITH_PARAMETERS has a null or empty parameter. For example, CAST with
                 * parameter "" is refused, while CAST with "abc" is accepted. All other features
                 * are appended, duplicates included.
                 */
                @Override
                public boolean add(Feature object) {
                        if (FEATURES_WITH_PARAMETERS.contains(object) && TextUtils.isEmpty(object.getParameter())) {
                                ItvLog.e(ServicePackage.TAG, "Feature " + object + " is missing required parameter");
                                return false;
                        }
                        return super.add(object);
                }
        }

        /**
         * Never null once a constructor finishes, because setFeatures replaces null with an empty
         * list. It is rebuilt by setFeatures and changed in place by add and remove.
         */
        private FeatureList mCurrentFeatureSet;

        /**
         * Copies the list but not the Feature objects inside it, so both packages share the same
         * constants and their ids and parameters. setFeatures also runs filterDependencies again,
         * which saves the parameters to preferences once more.
         */
        public ServicePackage(ServicePackage servicePackage) {
                session = servicePackage.session;
                setFeatures(servicePackage.mCurrentFeatureSet);
        }

        /**
         * Uses the process-wide ItvSession, whose context and device type all later queries rely
         * on.
         */
        public ServicePackage(JSONArray features) {
                this(features, ItvSession.getInstance());
        }

        /**
         * features may be null, which gives an empty package. Entries that are not JSON objects
         * are skipped.
         */
        public ServicePackage(JSONArray features, ItvSession session) {
                this.session = session;

                final FeatureList servicesSet = new FeatureList();
                if (features != null) {
                        final int masterFeatures = features.length();
                        for (int i = 0; i < masterFeatures; i++) {
                                final JSONObject featureObj = features.optJSONObject(i);
                                if (null != featureObj) {

                                        // optString returns "" rather than null when "name" is
                                        // missing, so getByKey never receives null from here.
                                        final String name = featureObj.optString("name");
                                        Feature feature = Feature.getByKey(name);

                                        final String id = featureObj.optString("id");
                                        // Surrounding whitespace is trimmed, so a parameter of "
                                        // " becomes "" and FeatureList.add rejects it for
                                        // parameterized features.
                                        final String parameter = featureObj.optString("parameter", "").trim();

                                        // This writes onto the shared static constant. If the same
                                        // name appears twice, the same instance is added twice,
                                        // and the id and parameter of the later entry win for
                                        // both.
                                        if (feature != null) {
                                                feature.mId = id;
                                                feature.setParameter(parameter);
                                        } else {
                                                // An unknown name is still kept, so its id counts in
                                                // hasFeatureWithId and getSubscribedServicesIdList.
                                                feature = new Feature(name, id, parameter);
                                        }
                                        // The return value is ignored. A rejected CAST entry is
                                        // simply left out, although the constant has already taken
                                        // the id and parameter set above.
                                        servicesSet.add(feature);
                                }
                        }
                }
                // Copies the parsed list into mCurrentFeatureSet and runs filterDependencies. The
                // log below therefore shows the list after SOFT_REMOTE filtering.
                setFeatures(servicesSet);

                ItvLog.d(TAG, mCurrentFeatureSet.toString());
        }

        /**
         * if the current user has remote scheduler service
         */
        boolean hasRemoteScheduler() {
                // Every switch on the device type needs a non-null value, because switching on a
                // null String throws NullPointerException. The case labels are case-sensitive:
                // "mobile" is not "MOBILE".
                String deviceType = session.getServiceDeviceType();

                // Any unrecognized device type falls back to the mobile feature.
                switch (deviceType) {
                        case "MOBILE":
                                return has(ServicePackage.Feature.MOBILE_REMOTE_SCHEDULER);
                        case "stationary":
                                return has(ServicePackage.Feature.STATIONARY_REMOTE_SCHEDULER);
                        case "STB":
                                return has(ServicePackage.Feature.REMOTE_SCHEDULER);
                        default:
                                return has(ServicePackage.Feature.MOBILE_REMOTE_SCHEDULER);
                }
        }

        /**
         * if the current user has catchup tv service
         */
        boolean hasCatchUp() {
                String deviceType = session.getServiceDeviceType();
                switch (deviceType) {
                        case "MOBILE":
                                return has(ServicePackage.Feature.MOBILE_CATCHUP_TV);
                        case "stationary":
                                return has(ServicePackage.Feature.STATIONARY_CATCHUP_TV);
                        case "STB":
                                return has(ServicePackage.Feature.CATCHUP_TV);
                        default:
                                return has(ServicePackage.Feature.MOBILE_CATCHUP_TV);
                }
        }

        /**
         * if the current user has restart tv service
         */
        boolean hasRestartTV() {
                String deviceType = session.getServiceDeviceType();
                switch (deviceType) {
                        case "MOBILE":
                                return has(ServicePackage.Feature.MOBILE_RESTART_TV);
                        case "stationary":
                                return has(ServicePackage.Feature.STATIONARY_RESTART_TV);
                        case "STB":
                                return has(ServicePackage.Feature.RESTART_TV);
                        default:
                                return has(ServicePackage.Feature.MOBILE_RESTART_TV);
                }
        }

        /**
         * if the current user has reverse epg service
         */
        boolean hasReverseEPG() {
                String deviceType = session.getServiceDeviceType();
                switch (deviceType) {
                        case "MOBILE":
                                return has(ServicePackage.Feature.MOBILE_REVERSE_EPG);
                        case "stationary":
                                return has(ServicePackage.Feature.STATIONARY_REVERSE_EPG);
                        case "STB":
                                return has(ServicePackage.Feature.CATCHUP_TV);
                        default:
                                return has(ServicePackage.Feature.MOBILE_REVERSE_EPG);
                }

        }

        /**
         * @return if the current user has epg service
         */
        boolean hasEPG() {
                String deviceType = session.getServiceDeviceType();

                switch (deviceType) {
                        case "MOBILE":
                                return has(ServicePackage.Feature.EPG);
                        case "stationary":
                                return has(ServicePackage.Feature.STATIONARY_EPG);
                        case "STB":
                                // On "STB" the answer is true whatever the feature list holds. The
                                // same rule applies in hasVODCatalog, hasPlayback and
                                // hasRecommendations.
                                return true;
                        default:
                                return has(ServicePackage.Feature.EPG);
                }
        }

        boolean hasGoogleAnalyticFeature(Feature feature) {
                // Both the subscribed feature and the R.bool.enable_google_analytics_reporting
                // build resource must be true. The resource is read again on every call.
                return has(feature) && session.getContext().getResources().getBoolean(R.bool.enable_google_analytics_reporting);
        }


        boolean hasVODCatalog() {
                String deviceType = session.getServiceDeviceType();

                switch (deviceType) {
                        case "MOBILE":
                                return has(ServicePackage.Feature.VOD);
                        case "stationary":
                                return has(ServicePackage.Feature.STATIONARY_VOD_CATALOG);
                        case "STB":
                                return true;
                        default:
                                return has(ServicePackage.Feature.VOD);
                }
        }

        boolean hasPlayback() {
                String deviceType = session.getServiceDeviceType();

                switch (deviceType) {
                        case "MOBILE":
                                return has(ServicePackage.Feature.PLAYBACK);
                        case "stationary":
                                return has(ServicePackage.Feature.STATIONARY_VIDEO_PLAYBACK);
                        case "STB":
                                return true;
                        default:
                                return has(ServicePackage.Feature.PLAYBACK);
                }

        }

        boolean hasRecommendations() {
                String deviceType = session.getServiceDeviceType();

                switch (deviceType) {
                        case "MOBILE":
                                return has(ServicePackage.Feature.RECOMMENDATIONS);
                        case "stationary":
                                return has(ServicePackage.Feature.STATIONARY_RECOMMENDATIONS);
                        case "STB":
                                return true;
                        default:
                                return has(ServicePackage.Feature.RECOMMENDATIONS);
                }
        }

        /**
         * if the user has network pause live tv service.
         */
        boolean hasNPLT() {
                // Unlike the methods above, an unrecognized device type gives false here rather
                // than a mobile fallback.
                String deviceType = session.getServiceDeviceType();

                switch (deviceType) {
                        case "MOBILE":
                                return has(Feature.MOBILE_NETWORK_PAUSE_LIVE_TV);
                        case "stationary":
                                return has(Feature.STATIONARY_NETWORK_PAUSE_LIVE_TV);
                        case "STB":
                                return has(Feature.NETWORK_PAUSE_LIVE_TV);
                }
                // Reached for any device type outside the three cases above.
                return false;
        }

        boolean hasSmartHighlights() {
                // A build-time resource switch is checked first. When it is false, the feature
                // list is not consulted at all.
                if (!session.getContext().getResources().getBoolean(R.bool.enable_smart_highlights_feature)) {
                        return false;
                }
                return hasSmartHighlightsService();
        }

        /**
         * if the current user has smart highlight service
         */
        boolean hasSmartHighlightsService() {
                String deviceType = session.getServiceDeviceType();

                switch (deviceType) {
                        case "MOBILE":
                                return has(Feature.MOBILE_SMART_HIGHLIGHTS);
                        // Every non-"MOBILE" type, STB included, is decided by
                        // STATIONARY_SMART_HIGHLIGHTS.
                        default:
                                return has(Feature.STATIONARY_SMART_HIGHLIGHTS);
                }
        }

        /**
         * if the current user has enabled logging remote exceptions on STB or stationary devices.
         */
        boolean hasRemoteErrorLogging() {
                String deviceType = session.getServiceDeviceType();

                // "STB" and "stationary" share the stationary feature. "MOBILE" and unknown types
                // always give false.
                switch (deviceType) {
                        case "MOBILE":
                                return false;
                        case "STB":
                        case "stationary":
                                return has(Feature.STATIONARY_REMOTE_ERROR_LOGGING);
                }
                return false;
        }

        boolean hasOldStreamManagement() {
                if (has(Feature.CONCURRENT_STREAM_LIMIT)) {
                        try {
                                // Reads the parameter on the shared constant. For example, "3"
                                // gives true, while "0" gives false. An empty string, null or
                                // non-numeric text throws NumberFormatException, which also ends
                                // in false.
                                return java.lang.Integer.parseInt(Feature.CONCURRENT_STREAM_LIMIT.mParameter) > 0;
                        } catch (NumberFormatException e) {
                                // nothing to do
                        }
                }
                return false;
        }

        boolean hasStreamsaverDisable() {
                return has(Feature.DISABLE_STOPSTREAM);
        }

        boolean hasPurchaseAllowed() {
                return has(Feature.PURCHASE_ALLOWED);
        }

        boolean hasTop10() {
                return has(Feature.TOP_10);
        }

        boolean hasLaunchFullscreen() {
                return has(Feature.LAUNCH_FULLSCREEN);
        }

        boolean hasOneSignalService() {
                return has(Feature.ONE_SIGNAL_ANONYMOUS);
        }

        boolean hasBackExitsApp() {
                return has(Feature.BACK_EXITS_APP);
        }

        /**
         * Runs after every setFeatures, add and remove, so the dependency rule and the saved
         * parameters follow each change to the list. When SOFT_REMOTE is removed, remove calls
         * back into this method; the second pass finds SOFT_REMOTE gone and ends.
         */
        private void filterDependencies() {
                // The removal happens before the loop below, so the list is not changed while it
                // is being iterated.
                if (!has(Feature.MSE)) {
                        // SOFT_REMOTE feature is dependent on MSE and must be present
                        // only along with it
                        remove(Feature.SOFT_REMOTE);
                }
                // take care of features that carry a parameter
                for (Feature feature : mCurrentFeatureSet) {
                        // For example, a list holding CAST with parameter "abc" stores "abc" under
                        // "ServicePackage_CAST".
                        if (FEATURES_WITH_PARAMETERS.contains(feature)) {
                                // save the feature parameter to preferences
                                saveFeatureParamToSharedPrefs(feature, feature.getParameter());
                        }
                }
        }

        boolean has(Feature feature) {
                // Looks up the feature with ArrayList.contains, which uses Feature.equals. A
                // static constant is therefore found by identity, and an ad hoc feature is found
                // only when all four of its fields match.
                return mCurrentFeatureSet.contains(feature);
        }

        boolean remove(Feature feature) {
                // ArrayList.remove drops only the first equal element, so a feature added twice by
                // the JSON constructor stays listed once. filterDependencies runs only when
                // something was actually removed.
                if (mCurrentFeatureSet.remove(feature)) {
                        filterDependencies();
                        return true;
                }
                return false;
        }

        boolean add(Feature feature) {
                // The has check prevents duplicates here. FeatureList.add may still reject a
                // parameterized feature with an empty parameter, yet this method returns true and
                // runs filterDependencies either way.
                if (!has(feature)) {
                        mCurrentFeatureSet.add(feature);
                        filterDependencies();
                        return true;
                }
                return false;
        }

        /**
         * checks whether any feature in the current list has the given id
         */
        public boolean hasFeatureWithId(String ids) {
                // A null id, an empty list or no match gives false. The id is compared exactly, so
                // "12" does not match "012".
                if (mCurrentFeatureSet != null && !mCurrentFeatureSet.isEmpty()) {
                        for (final Feature feature : mCurrentFeatureSet) {
                                if (ids != null && ids.equals(feature.mId)) {
                                        return true;
                                }
                        }
                }
                return false;
        }


        /**
         * The incoming list is copied, so later changes to the caller's list do not affect this
         * package.
         */
        private void setFeatures(final List<Feature> features) {
                // A null argument is turned into an empty FeatureList, which keeps
                // mCurrentFeatureSet non-null for every query method.
                if (null == features) {
                        setFeatures(new FeatureList());
                } else {
                        /* hold on to a copy of the incoming data */
                        mCurrentFeatureSet = new FeatureList(features.size());
                        // filterDependencies must run after the copy, because it reads and may
                        // shrink mCurrentFeatureSet.
                        mCurrentFeatureSet.addAll(features);
                        filterDependencies();
                }
        }

        private void setFeatures(final Feature... features) {
                setFeatures(Arrays.asList(features));
        }


        /**
         * Returns the internal list itself, so changes made through it skip filterDependencies and
         * the saved parameters.
         */
        public FeatureList getAssignedFeatures() {
                return mCurrentFeatureSet;
        }

        /**
         * Joins each feature's id with commas, in list order. For example, ids "12" and "40" give
         * "12,40", and an empty list gives "".
         */
        public String getSubscribedServicesIdList() {
                final StringBuilder sb = new StringBuilder();
                for (Feature feature : mCurrentFeatureSet) {
                        if (sb.length() > 0) {
                                sb.append(",");
                        }
                        // An entry whose JSON had no "id" contributes an empty segment, as in
                        // "12,,40". A constant whose id was never set appends "null".
                        sb.append(feature.mId);
                }
                return sb.toString();
        }


        /**
         * Two packages compare only by their feature lists. The session is not taken into account.
         */
        @Override
        public boolean equals(Object other) {
                if (other == this) {
                        return true;
                }
                if (other instanceof ServicePackage) {
                        ServicePackage o = (ServicePackage) other;
                        return o.mCurrentFeatureSet.equals(mCurrentFeatureSet);
                }
                return false;
        }

        boolean hasWatchWitMe() {
                return has(Feature.WATCH_WITH_ME);
        }

        boolean hasGoogleAnalytic() {
                // The literal is the receiver of equals, so a null device type takes the ATV
                // branch without an exception. Any non-"MOBILE" type checks the four ATV features,
                // and the checks stop at the first one that is true.
                if (("MOBILE").equals(session.getServiceDeviceType())) {
                        return (hasGoogleAnalyticFeature(Feature.UX_ANALYTICS_MOBILE_V1) || hasGoogleAnalyticFeature(Feature.UX_ANALYTICS_MOBILE_V2)
                                || hasGoogleAnalyticFeature(Feature.UX_ANALYTICS_MOBILE_V3)
                                || hasGoogleAnalyticFeature(Feature.UX_ANALYTICS_MOBILE_V4));
                } else {
                        return (hasGoogleAnalyticFeature(Feature.UX_ANALYTICS_ATV_V1) || hasGoogleAnalyticFeature(Feature.UX_ANALYTICS_ATV_V2)
                                || hasGoogleAnalyticFeature(Feature.UX_ANALYTICS_ATV_V3)
                                || hasGoogleAnalyticFeature(Feature.UX_ANALYTICS_ATV_V4));
                }
        }

        boolean hasSKIP_12HR_IN_EPG() {
                return has(Feature.SKIP_12HR_IN_EPG);
        }

        /**
         * A checked exception that only carries a message string.
         */
        public static class ChangeException extends Exception {
                public ChangeException(final String error) {
                        super(error);
                }
        }

}
