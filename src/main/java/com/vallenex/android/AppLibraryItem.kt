/*
 * Models a configurable external app entry, parsed from a JSON config and passed between Android
 * components as a Parcelable, plus helpers that decide which apps to show and launch and build
 * their deep links. The companion's getApplicationLibrary fetches the config, keeps only "Tab"
 * entries that match the session's region, device and subscribed services, and orders them by
 * stripe order. AppLibraryRoot pages that list into the UI, hiding unlinked items. At launch time
 * needLaunch and findEventByAppItem pick an app and event for a source, and
 * constructLinkWithParams turns them into a URI with merged, sorted query parameters. Each
 * Parcelable class reads fields back in exactly the order it writes them.
 */
package com.vallenex.android

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import androidx.core.util.Pair

import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.backoffice.tv.EpgDataManager
import com.vallenex.android.constants.ItvObjectType
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.interfaces.TvChannel
import com.vallenex.android.interfaces.TvProgram
import com.vallenex.android.throwables.EdgeCommException
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.ListUtils
import com.vallenex.android.utils.async.SyncAdapter

import java.io.IOException
import java.util.Collections
import java.util.TreeMap
import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Besides display data, each item carries launch triggers (channel, program and asset ids with a
 * priority) and events that say how it is opened from each UI source.
 */
class AppLibraryItem : ItvCommonObject, Parcelable {
    val name: String?
    var services: ArrayList<Int>? = ArrayList()
        private set
    var regions: ArrayList<String>? = ArrayList()
        private set
    private val supportedDevices: ArrayList<SupportedDevices> = ArrayList()
    private val events: ArrayList<AppEvents> = ArrayList()
    /**
     * Lower values win in needLaunch; 10000 is used when the config gives no priority.
     */
    private var triggerPriority = 10000
    /**
     * An empty trigger list matches any id in needLaunch.
     */
    private var triggerChannelIds: ArrayList<String> = ArrayList()
    private var triggerProgramIds: ArrayList<String> = ArrayList()
    private var triggerAssetIds: ArrayList<String> = ArrayList()

    /**
     * Compared case-insensitively with a provider id, alongside id, in isAppMatchingProviderId.
     */
    private var externalId: String = ""

    val id: String
    val image: AppImageData?
    val trickplayImage: String?
    val universalLink: String
    /**
     * Used as the link path when the chosen event has no path of its own.
     */
    var defaultPath: String? = null
        private set
    /**
     * Groups and orders items in getApplicationLibrary; values below 1 hide the item from a stripe
     * in AppLibraryRoot.
     */
    val stripeOrder: Int

    val prompt: PromptData
    /**
     * Query parameters applied to every link of this app; event properties are layered on top in
     * constructLinkWithParams.
     */
    private val defaultProperties: MutableMap<String, String>

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Reads fields in the same order writeToParcel writes them; moving any read or write without
     * its partner shifts every later field.
     */
    private constructor(`in`: Parcel) : super(`in`) {
        id = `in`.readString()!!
        externalId = `in`.readString()!!
        name = `in`.readString()
        image = `in`.readParcelable(AppImageData::class.java.classLoader)
        trickplayImage = `in`.readString()
        universalLink = `in`.readString()!!
        defaultPath = `in`.readString()
        stripeOrder = `in`.readInt()
        // The lists are filled in place, so the non-null empty lists created by the field
        // initializers must already exist here.
        `in`.readList(services!!, Int::class.javaPrimitiveType!!.classLoader)
        `in`.readList(supportedDevices, SupportedDevices::class.java.classLoader)
        `in`.readList(regions!!, String::class.java.classLoader)
        `in`.readList(events, AppEvents::class.java.classLoader)
        triggerPriority = `in`.readInt()
        `in`.readList(triggerChannelIds, String::class.java.classLoader)
        `in`.readList(triggerProgramIds, String::class.java.classLoader)
        `in`.readList(triggerAssetIds, String::class.java.classLoader)
        prompt = `in`.readParcelable(PromptData::class.java.classLoader)!!
        // Not part of the parcel, so an item rebuilt from a Parcel starts with no default link
        // parameters.
        defaultProperties = LinkedHashMap()
    }

    /**
     * getString and getInt throw JSONException when id, title or appStripeOrder is missing, which
     * getApplicationLibrary catches per item; every other key is optional.
     */
    constructor(jsonObject: JSONObject) : super(ItvObjectType.APP_LIBRARY_ITEM) {
        id = jsonObject.getString(APP_ID)
        externalId = jsonObject.optString(EXTERNAL_ID)
        name = jsonObject.getString(TITLE)
        // An absent appImage still yields an AppImageData, with defaults and a null url.
        image = AppImageData(jsonObject.optJSONObject(APP_IMAGE))
        trickplayImage = jsonObject.optString(APP_TRICKPLAY_IMAGE)
        universalLink = jsonObject.optString(UNIVERSAL_LINK)
        stripeOrder = jsonObject.getInt(APP_STRIPE_ORDER)

        services = ListUtils.fromJsonArrayToArrayListInt(jsonObject.optJSONArray(APP_SERVICES))
        regions = ListUtils.fromJsonArrayToArrayListString(jsonObject.optJSONArray(APP_REGIONS))

        // A missing properties array is treated as empty, giving an empty map.
        defaultProperties = AppEvents.parseProperties(jsonObject.optJSONArray(EVENT_PROPERTIES) ?: JSONArray())

        jsonObject.optJSONArray(APP_EVENTS)?.let { jsonEvents ->
            for (i in 0 until jsonEvents.length()) {
                events.add(AppEvents(jsonEvents.getJSONObject(i)))
            }
        }

        jsonObject.optJSONArray(APP_SUPPORTED_DEVICES)?.let { jsonDevice ->
            for (i in 0 until jsonDevice.length()) {
                supportedDevices.add(SupportedDevices(jsonDevice.getJSONObject(i)))
            }
        }

        // When the triggers object is absent the three trigger lists keep their empty initial
        // values.
        triggerPriority = jsonObject.optInt(TRIGGER_PRIORITY, 10000)

        jsonObject.optJSONObject(APP_TRIGGERS)?.let {
            triggerChannelIds = ListUtils.fromJsonArrayToArrayListString(it.optJSONArray(TRIGGER_CHANNEL))
            triggerProgramIds = ListUtils.fromJsonArrayToArrayListString(it.optJSONArray(TRIGGER_PROGRAM))
            triggerAssetIds = ListUtils.fromJsonArrayToArrayListString(it.optJSONArray(TRIGGER_ASSET))
        }

        // Reads the prompt timings and skin from the same top-level object, using the title to
        // fill the name placeholder.
        prompt = PromptData(jsonObject, name)
    }

    override fun getExternalId(): String {
        return externalId
    }

    fun getButtonIconCode(): String {
        return trickplayImage!!.replace("font://", "")
    }

    /**
     * True for any trickplay image value starting with "font", meaning the button shows a font
     * glyph instead of an image.
     */
    val isButtonImageIcoFont: Boolean
        get() = trickplayImage!!.startsWith("font")

    /**
     * Order here must stay in step with the Parcel constructor above.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(id)
        dest.writeString(externalId)
        dest.writeString(name)
        dest.writeParcelable(image, flags)
        dest.writeString(trickplayImage)
        dest.writeString(universalLink)
        dest.writeString(defaultPath)
        dest.writeInt(stripeOrder)
        dest.writeList(services)
        dest.writeList(supportedDevices)
        dest.writeList(regions)
        dest.writeList(events)
        dest.writeInt(triggerPriority)
        dest.writeList(triggerChannelIds)
        dest.writeList(triggerProgramIds)
        dest.writeList(triggerAssetIds)
        dest.writeParcelable(prompt, flags)
    }

    /**
     * The app id serves as this item's URI.
     */
    override fun getUri(): String {
        return id
    }

    /**
     * Image reference plus background colour and scale factors for an app tile.
     */
    class AppImageData : Parcelable {
        var url: String? = null
            private set

        private var backgroundColor: String? = null
        private var horizontalScale = 0
        private var verticalScale = 0

        /**
         * A null object leaves every field at its default; scale values default to 0 when the
         * scaleFactor object or its keys are missing.
         */
        constructor(jsonObject: JSONObject?) {
            if (jsonObject != null) {
                url = jsonObject.optString(URL)
                backgroundColor = jsonObject.optString(BACKGROUND_COLOR)

                jsonObject.optJSONObject(SCALE)?.let { jsonScale ->
                    horizontalScale = jsonScale.optInt(SCALE_HORIZONTAL)
                    verticalScale = jsonScale.optInt(SCALE_VERTICAL)
                }
            }
        }

        /**
         * Reads back the four fields in writeToParcel order.
         */
        private constructor(`in`: Parcel) {
            url = `in`.readString()
            backgroundColor = `in`.readString()
            horizontalScale = `in`.readInt()
            verticalScale = `in`.readInt()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(url)
            dest.writeString(backgroundColor)
            dest.writeInt(horizontalScale)
            dest.writeInt(verticalScale)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<AppImageData> {
                override fun createFromParcel(`in`: Parcel): AppImageData {
                    return AppImageData(`in`)
                }

                override fun newArray(size: Int): Array<AppImageData?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Describes how the app is opened from one or more UI sources: the link path, extra query
     * properties, and whether it starts on its own.
     */
    class AppEvents : Parcelable {
        val source: ArrayList<Source>
        var path: String? = null
            private set
        private var type: Type? = null
        var isAutoLaunch: Boolean = false
            private set

        /**
         * Set by both constructors before use, so the lateinit is always initialised once
         * construction ends.
         */
        lateinit var properties: MutableMap<String, String>

        private constructor(`in`: Parcel) {
            source = ArrayList()

            path = `in`.readString()
            // The map is created first so readMap can fill it.
            properties = LinkedHashMap()
            `in`.readMap(properties, String::class.java.classLoader)
            isAutoLaunch = `in`.readByte().toInt() != 0
            val typeInt = `in`.readInt()
            // -1 stands for a null type, matching writeToParcel; any other value is an enum
            // ordinal.
            type = if (typeInt == -1) null else Type.values()[typeInt]

            // Sources travel as a list of ordinals; the enum order must be the same when writing
            // and reading.
            val sourceInt = ArrayList<Int>()
            `in`.readList(sourceInt, Int::class.javaPrimitiveType!!.classLoader)
            for (index in 0 until sourceInt.size) {
                source.add(Source.values()[sourceInt[index]])
            }
        }

        constructor(jsonEvents: JSONObject) {
            source = ArrayList()

            // optString gives "" for a missing key, which parse turns into Unknown.
            type = Type.parse(jsonEvents.optString(EVENT_TYPE))
            isAutoLaunch = jsonEvents.optBoolean(EVENT_AUTO_LAUNCH)

            val strings = ListUtils.fromJsonArrayToArrayListString(jsonEvents.optJSONArray(EVENT_SOURCE))
            for (index in strings.indices) {
                source.add(Source.parse(strings[index]))
            }
            // A missing path becomes "", which constructLinkWithParams treats like no path and
            // falls back to the app's default.
            path = jsonEvents.optString(EVENT_PATH)

            properties = parseProperties(jsonEvents.optJSONArray(EVENT_PROPERTIES) ?: JSONArray())
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(path)
            parcel.writeMap(properties)
            parcel.writeByte((if (isAutoLaunch) 1 else 0).toByte())
            // Encodes type as its ordinal, or -1 when null, so the Parcel constructor can restore
            // null.
            parcel.writeInt(if (type == null) -1 else type!!.ordinal)

            val listOfInt = ArrayList<Int>()
            for (index in source.indices) {
                listOfInt.add(source[index].ordinal)
            }
            parcel.writeList(listOfInt)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Places in the UI from which an app launch can be requested.
         */
        enum class Source {
            EPG,
            AppStripe,
            FullScreen,
            NavPanelItem,
            NavPanelAd,
            Unknown;

            companion object {
                /**
                 * Matches the exact, case-sensitive constant name; any other string, including "",
                 * yields Unknown.
                 */
                fun parse(typeStr: String?): Source {
                    return try {
                        valueOf(typeStr!!)
                    } catch (ignored: IllegalArgumentException) {
                        Unknown
                    }
                }
            }
        }

        /**
         * When an event fires; unrecognised values become Unknown.
         */
        enum class Type {
            Select,
            AfterPlay,
            Unknown;

            companion object {
                fun parse(typeStr: String?): Type {
                    return try {
                        valueOf(typeStr!!)
                    } catch (ignored: IllegalArgumentException) {
                        Unknown
                    }
                }
            }
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<AppEvents> {
                override fun createFromParcel(parcel: Parcel): AppEvents {
                    return AppEvents(parcel)
                }

                override fun newArray(size: Int): Array<AppEvents?> {
                    return arrayOfNulls(size)
                }
            }

            /**
             * Flattens an array of objects into one insertion-ordered map; later keys overwrite
             * earlier ones, so [{"a":"1"},{"a":"2","b":"3"}] gives {a=2, b=3}. Non-object entries
             * are skipped.
             */
            fun parseProperties(jsonProperties: JSONArray): MutableMap<String, String> {
                val map = LinkedHashMap<String, String>()

                for (i in 0 until jsonProperties.length()) {
                    jsonProperties.optJSONObject(i)?.let { prop ->
                        for (key in prop.keys()) {
                            map[key] = prop.optString(key)
                        }
                    }
                }
                return map
            }
        }
    }

    /**
     * Timing and text settings for the launch prompt shown to the user, read from top-level keys
     * and the optional promptSkin object.
     */
    class PromptData : Parcelable {
        var notificationTimeout = 7
            private set
        var retryTimeout = 180
            private set
        var maxRetries = 1
            private set
        var offerDelay = 3
            private set
        private var softExitTimeout = 10
        var errorRetryCount = 3
            private set
        var unlockTimeout = 3600
            private set
        var timeToRegister = 60
            private set
        var offeredTime = 0
            private set
        var title: String? = null
            private set
        var description: String? = null
            private set
        var logoUrl: String? = null
            private set
        private var noWrap = false

        /**
         * The parameter is a Parcel despite its name; fields are read in writeToParcel order, with
         * offeredTime before offerDelay.
         */
        private constructor(jsonObject: Parcel) {
            notificationTimeout = jsonObject.readInt()
            retryTimeout = jsonObject.readInt()
            maxRetries = jsonObject.readInt()
            offeredTime = jsonObject.readInt()
            offerDelay = jsonObject.readInt()
            softExitTimeout = jsonObject.readInt()
            errorRetryCount = jsonObject.readInt()
            unlockTimeout = jsonObject.readInt()
            timeToRegister = jsonObject.readInt()
            title = jsonObject.readString()
            description = jsonObject.readString()
            logoUrl = jsonObject.readString()
            noWrap = jsonObject.readInt() == 1
        }

        constructor(jsonObject: JSONObject, name: String?) {
            // The fallback used here for notificationTimeout is 10000, not the field initializer's
            // 7, so JSON-built objects get 10000 when the key is absent.
            notificationTimeout = jsonObject.optInt(NOTIFICATION_TIMEOUT, 10000)
            retryTimeout = jsonObject.optInt(RETRY_TIMEOUT, 180)
            maxRetries = jsonObject.optInt(MAX_RETRIES, 1)
            offeredTime = jsonObject.optInt(OFFERED_TIME, 0)
            offerDelay = jsonObject.optInt(OFFER_DELAY, 3)
            softExitTimeout = jsonObject.optInt(SOFT_EXIT_TIMEOUT, 10)
            errorRetryCount = jsonObject.optInt(ERROR_RETRY_COUNT, 3)
            unlockTimeout = jsonObject.optInt(UNLOCK_TIMEOUT, 3600)
            timeToRegister = jsonObject.optInt(TIME_TO_REGISTER, 60)

            // Without a promptSkin object title, description and logoUrl stay null and noWrap
            // stays false.
            jsonObject.optJSONObject(PROMPT_SKIN)?.let { jsonSkin ->
                val text = jsonSkin.optString(PROMPT_TEXT)
                logoUrl = jsonSkin.optString(PROMPT_ICON_URL)

                if (!TextUtils.isEmpty(text)) {
                    // Replaces every literal "$name$" with the app name, then splits once on the
                    // first "$newline$". For "Get $name$$newline$Press OK$newline$now" with name
                    // "Foo", title is "Get Foo" and description is "Press OK\nnow".
                    val fullText = "\\\$name\\\$".toRegex().replace(text, name!!)
                    val strings = "\\\$newline\\\$".toRegex().split(fullText, 2)
                    title = strings[0]
                    if (strings.size == 2) {
                        // Any further "$newline$" markers inside the description become real line
                        // breaks.
                        description = "\\\$newline\\\$".toRegex().replace(strings[1], "\n")
                    }
                }
                noWrap = jsonSkin.optBoolean(PROMPT_NO_WRAP, false)
            }
        }

        fun hasNoWrap(): Boolean {
            return noWrap
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(notificationTimeout)
            dest.writeInt(retryTimeout)
            dest.writeInt(maxRetries)
            dest.writeInt(offeredTime)
            dest.writeInt(offerDelay)
            dest.writeInt(softExitTimeout)
            dest.writeInt(errorRetryCount)
            dest.writeInt(unlockTimeout)
            dest.writeInt(timeToRegister)
            dest.writeString(title)
            dest.writeString(description)
            dest.writeString(logoUrl)
            // Boolean written as an int; the reader treats exactly 1 as true.
            dest.writeInt(if (noWrap) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<PromptData> {
                override fun createFromParcel(`in`: Parcel): PromptData {
                    return PromptData(`in`)
                }

                override fun newArray(size: Int): Array<PromptData?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * One device filter entry; a null field acts as a wildcard.
     */
    private class SupportedDevices : Parcelable {
        var deviceType: String? = null
        var deviceOs: String? = null

        constructor(json: JSONObject) {
            // parseWithNull keeps the wildcard meaning, so a missing key or JSON null gives null
            // instead of "".
            deviceOs = json.parseWithNull(DEVICE_OS)
            deviceType = json.parseWithNull(DEVICE_TYPE)
        }

        private constructor(parcel: Parcel) {
            deviceType = parcel.readString()
            deviceOs = parcel.readString()
        }


        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(deviceType)
            parcel.writeString(deviceOs)
        }

        /**
         * Both the OS and the type must match for the entry to count.
         */
        fun isSupported(myDeviceOS: String, type: String): Boolean {
            return isMatching(myDeviceOS, deviceOs)
                    && isMatching(type, deviceType)
        }

        private fun isMatching(myValue: String, configValue: String?): Boolean {
            // Case-insensitive: config "AndroidTV" matches "androidtv"; a null config value
            // matches anything.
            return configValue == null || myValue.equals(configValue, true)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SupportedDevices> {
                override fun createFromParcel(`in`: Parcel): SupportedDevices {
                    return SupportedDevices(`in`)
                }

                override fun newArray(size: Int): Array<SupportedDevices?> {
                    return arrayOfNulls(size)
                }
            }

            /**
             * org.json's isNull is true for both a missing key and a JSON null value.
             */
            private fun JSONObject.parseWithNull(key: String) = if (isNull(key)) null else optString(key)
        }
    }

    /**
     * Category node that exposes the session's app library items as a single page of UI content.
     */
    class AppLibraryRoot : ItvParentObject {
        /**
         * Taken once when the object is created; the pager factory reads sessionData through it at
         * page-load time.
         */
        var session = ItvSession.getInstance()
        /**
         * When set, items with stripeOrder below 1 are excluded as well as unlinked ones.
         */
        var isStripe = false
        /**
         * When set, the list is returned unfiltered.
         */
        var isVod = false

        override fun clone(): Any {
            return super.clone()
        }

        constructor(context: Context) : super(ItvObjectType.CATEGORY) {
            title = context.getString(R.string.default_ui_lbl_stripe_app_library)
        }

        constructor(context: Context, isStripe: Boolean, isVod: Boolean) : super(ItvObjectType.CATEGORY) {
            title = context.getString(R.string.default_ui_lbl_stripe_app_library)
            this.isStripe = isStripe
            this.isVod = isVod
        }

        /**
         * Everything comes back in page 0; later pages are empty, so paging stops after the first
         * load.
         */
        override fun makePagerFactory(): PagerPromise.PageFactory<List<CommonInfo>> {
            val sessionData = ItvSession.getInstance()
            return object : PagerPromise.SuspendPageFactory<List<CommonInfo>>(sessionData, this@AppLibraryRoot) {
                override suspend fun suspendGetPage(page: Int, pageSize: Int, currentContent: List<CommonInfo>?, skippedItemsCount: AtomicInteger): List<CommonInfo> {
                    ItvLog.d(TAG, "AppLibraryRoot.SuspendPageFactory.suspendGetPage (page: $page) (pageSize: $pageSize) (currentContent: $currentContent) (skppedItemsCount: $skippedItemsCount)")

                    // Any page after the first returns nothing.
                    if (page != 0) {
                        return emptyList()
                    }
                    // Suspends until the session's app library promise resolves, then filters
                    // unless isVod is set.
                    return SyncAdapter.suspendValueForPromise(session.sessionData!!.getApplicationLibraryItems())!!.let {
                        if (isVod) it else it.filter { info ->
                            val item = info as AppLibraryItem
                            // Precedence makes the drop rule (isStripe && stripeOrder < 1) || no
                            // link. With isStripe true, an item with order 0 and a link is
                            // dropped, and one with order 2 and a link is kept.
                            val isNotLinked = TextUtils.isEmpty(item.universalLink)
                            (isStripe && item.stripeOrder < 1 || isNotLinked).also { value ->
                                if (value) {
                                    ItvLog.d(TAG, "Ignore AppLibraryItem '%s' (isEmptyUniversalLink: %s) (stripeOrder: %d) (isStripe: %s)", item.name, isNotLinked, item.stripeOrder, isStripe)
                                } else {
                                    ItvLog.d(TAG, "Add AppLibraryItem '%s' (isEmptyUniversalLink: %s) (stripeOrder: %d) (isStripe: %s)", item.name, isNotLinked, item.stripeOrder, isStripe)
                                }
                            }.not()
                        }
                    }
                }

                override fun size(data: List<CommonInfo>): Int = data.size

                // Always reports the same state regardless of request time.
                override fun getState(lastRequestedTime: Long): Any = true

                // Returns the already collected list unchanged rather than appending pageData.
                override fun accumulate(pageData: List<CommonInfo>, collected: List<CommonInfo>) = collected
            }
        }
    }

    /**
     * Maps source_type keys to numeric codes and builds a channel payload for link parameters.
     */
    class NetflixData {
        val paramMapper = HashMap<String, String>()

        init {
            // Only these three source_type values are translated; any other value leaves the
            // parameter as it is.
            paramMapper["channel"] = "18"
            paramMapper["epg"] = "17"
            paramMapper["menu"] = "3"
        }

        /**
         * Returns an empty map when the session has no EPG; otherwise chID, prevChID, nextChID and
         * category.
         */
        fun getNetflixPayload(info: CommonInfo?): HashMap<String, String> {
            val result = HashMap<String, String>()
            ItvSession.getInstance().epg?.let { epg ->
                val epgChannelLineup = epg.getChannelLineup()

                // A program contributes its channel; anything else, or null, falls back to the
                // first channel of the lineup.
                val tvChannel: TvChannel? = when (info) {
                    null -> null
                    is TvProgram -> info.channel
                    is TvChannel -> info
                    else -> null
                }

                // Index of the channel in the lineup, or 0 when there is no channel to look up.
                var index = tvChannel?.let { EpgDataManager.findChannel(it, epgChannelLineup) } ?: 0

                val chId = epgChannelLineup[index].channelIntNumber
                // For lineup numbers [101, 102, 103] at index 1: chID 102, nextChID 103, and the
                // next line gives prevChID 101. At the last index nextChID is -1; at index 0
                // prevChID is -1. The increments and decrements leave index back in step before
                // the previous entry is read.
                val nextChId = if (++index != epgChannelLineup.size) epgChannelLineup[index].channelIntNumber else -1
                val prevChId = if (--index != 0) epgChannelLineup[--index].channelIntNumber else -1

                result["chID"] = chId.toString()
                result["prevChID"] = prevChId.toString()
                result["nextChID"] = nextChId.toString()
                result["category"] = "OTHER"
            }

            return result
        }
    }

    companion object {
        private const val TAG = "AppLibraryItem"
        private const val KEY_SOURCE_TYPE_PAYLOAD = "source_type_payload"
        private const val KEY_SOURCE_TYPE = "source_type"

        /**
         * Reads a bundled app-library.json asset; kept for older callers.
         */
        @Deprecated(message = "")
        fun getAppLibraryFromFile(context: Context): List<CommonInfo> {
            val assets = context.assets
            val apps: MutableList<CommonInfo> = ArrayList()
            try {
                val ims = assets.open("app-library.json")
                // Sizes the buffer from available() and reads it in one call.
                val buffer = ByteArray(ims.available())
                ims.read(buffer)
                val appResponse = String(buffer)
                val json = JSONObject(appResponse)

                val appsJson = json.getJSONArray(APPS)
                for (index in 0 until appsJson.length()) {
                    val jsonApp = appsJson.getJSONObject(index)
                    // Parse errors stop the loop and are logged; apps parsed so far are still
                    // returned.
                    apps += AppLibraryItem(jsonApp)
                }
            } catch (e: IOException) {
                // Failures are logged, not rethrown, so callers get a possibly empty list.
                ItvLog.w(TAG, e.message)
            } catch (e: JSONException) {
                ItvLog.w(TAG, e.message)
            }
            return apps
        }

        @JvmField
        val CREATOR: Parcelable.Creator<AppLibraryItem?> = object : Parcelable.Creator<AppLibraryItem?> {
            override fun createFromParcel(`in`: Parcel): AppLibraryItem {
                return AppLibraryItem(`in`)
            }

            override fun newArray(size: Int): Array<AppLibraryItem?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun constructLinkWithParams(app: AppLibraryItem, event: AppEvents?) = constructLinkWithParams(null, app, event)

        @JvmStatic
        fun constructLinkWithParams(program: CommonInfo?, app: AppLibraryItem, event: AppEvents?): String {
            val appDeepLink = app.universalLink
            // Starts from the app defaults; event properties replace defaults that share a key.
            val allParams = LinkedHashMap(app.defaultProperties).apply {
                event?.properties?.let { eventParams ->
                    if (isEmpty()) {
                        putAll(eventParams)
                    } else {
                        eventParams.forEach { (key, value) -> put(key, value) }
                    }
                }
                get(KEY_SOURCE_TYPE)?.let {
                    val mapper = NetflixData()
                    mapper.paramMapper[it]?.let { source ->
                        if ("epg" == it || ("channel" == it && program != null)) {
                            // The payload is itself an a=b&c=d string, which later becomes one
                            // percent-encoded query value.
                            put(KEY_SOURCE_TYPE_PAYLOAD, mapper.getNetflixPayload(program).entries.joinToString("&") { (key, value) -> "$key=$value" })
                        }
                        put(KEY_SOURCE_TYPE, source)
                    }
                }
            }

            val uri = StringBuilder(appDeepLink).also { stringBuilder ->
                event?.let { appEventItem ->
                    val eventPath = appEventItem.path.let {
                        if (it.isNullOrEmpty()) {
                            app.defaultPath
                        } else {
                            it
                        }
                    }
                    if (!TextUtils.isEmpty(eventPath)) {
                        stringBuilder.append(eventPath)
                    }
                }
                if (allParams.isNotEmpty()) {
                    // The choice of separator looks only at the base link, not at the appended
                    // path.
                    stringBuilder.append(if (appDeepLink.contains("?")) '&' else '?')
                    val entries = allParams.keys.sorted()
                    entries.forEach {
                        // Keys whose value is empty are skipped, so they never appear in the link.
                        allParams[it]?.takeIf { v -> !TextUtils.isEmpty(v) }?.let { value ->
                            stringBuilder.append(Uri.encode(it))
                            stringBuilder.append('=')
                            stringBuilder.append(Uri.encode(value))
                            stringBuilder.append('&')
                        }
                    }
                    // Removes the trailing '&'; if every value was empty it removes the '?' or '&'
                    // separator instead, leaving the bare link and path.
                    stringBuilder.deleteCharAt(stringBuilder.length - 1)
                }
            }.toString()

            ItvLog.d(TAG, "universalLink with all params = $uri")
            return uri
        }

        @JvmStatic
        fun findEventByAppItem(sourceForLaunch: AppEvents.Source, item: AppLibraryItem): AppEvents? {
            var currentEvent: AppEvents? = null
            item.events.forEach { event ->
                event.source.forEach { source ->
                    val shouldOverride = source == sourceForLaunch && (event.isAutoLaunch || currentEvent?.isAutoLaunch != true)
                    if (shouldOverride) {
                        currentEvent = event
                    }
                }
            }
            return currentEvent
        }

        @JvmStatic
        fun needLaunch(
                sourceForLaunch: AppEvents.Source,
                items: List<CommonInfo>?,
                channelId: String?,
                programId: String?,
                assetId: String?
        ): Pair<AppLibraryItem, AppEvents?>? {
            var currentPriority = Int.MAX_VALUE
            var currentItem: Pair<AppLibraryItem, AppEvents?>? = null
            items?.let { apps ->
                apps.forEach {
                    val app = (it as AppLibraryItem)
                    // A check passes when the app has no triggers of that kind, the caller gave no
                    // id, or the id is listed.
                    val isMatchingByChannelId = app.triggerChannelIds.isEmpty() || channelId.isNullOrEmpty() || app.triggerChannelIds.contains(channelId)
                    val isMatchingByProgramId = app.triggerProgramIds.isEmpty() || programId.isNullOrEmpty() || app.triggerProgramIds.contains(programId)
                    val isMatchingByAssetId = app.triggerAssetIds.isEmpty() || assetId.isNullOrEmpty() || app.triggerAssetIds.contains(assetId)

                    // Full-screen launches need at least a channel or program trigger; an app with
                    // neither is skipped for that source.
                    if (sourceForLaunch == AppEvents.Source.FullScreen && app.triggerChannelIds.isEmpty() && app.triggerProgramIds.isEmpty()
                            || !(isMatchingByChannelId && isMatchingByProgramId && isMatchingByAssetId)
                            || app.triggerPriority >= currentPriority) {
                        return@forEach
                    }
                    currentPriority = app.triggerPriority
                    currentItem = Pair(app, findEventByAppItem(sourceForLaunch, app))
                }
            }
            return currentItem
        }


        @JvmStatic
        fun getAppForVodLaunch(items: List<CommonInfo>?, tvnProviderId: String?): AppLibraryItem? {
            items?.forEach {
                val app = (it as AppLibraryItem)
                if (isAppMatchingProviderId(app, tvnProviderId)) {
                    return app
                }
            }
            return null
        }

        private fun isAppMatchingProviderId(app: AppLibraryItem, providerId: String?): Boolean {
            // A null providerId never matches, since a non-null string is never equal to null.
            return listOf(app.id, app.externalId).any { it.equals(providerId, true) }
        }

        @JvmStatic
        fun hasRegionMatch(appItem: AppLibraryItem): Boolean {
            val regionId = ItvSession.getInstance().sessionData!!.getRegionId()!!.trim()
            return appItem.regions?.takeIf { it.isNotEmpty() && regionId != "default" }?.contains(regionId) ?: true
        }

        @JvmStatic
        fun hasDeviceTypeMatch(appItem: AppLibraryItem): Boolean {
            if (appItem.supportedDevices.isEmpty()) {
                return true
            }
            val platform = ItvSession.getInstance().deviceType.platform
            val followArgType = ItvSession.getInstance().deviceType.getFollowArgType()
            return appItem.supportedDevices.any {
                // The platform is checked against deviceOs and the follow-arg type against
                // deviceType.
                it.isSupported(platform!!, followArgType!!)
            }
        }

        @JvmStatic
        fun hasServiceMatch(appItem: AppLibraryItem): Boolean {
            val addons = ItvSession.getInstance().sessionData!!.customerResult!!.subscribedServices
            return appItem.services?.takeIf { it.isNotEmpty() }?.any { addons.hasFeatureWithId(it.toString()) } ?: true
        }

        /**
         * Builds the visible app list from the edge configuration; failures are logged and give an
         * empty or partial list instead of an exception.
         */
        suspend fun getApplicationLibrary(edge: ItvEdgeManager): List<CommonInfo> {
            val applications: MutableList<CommonInfo> = ArrayList()
            // TreeMap keeps the stripeOrder groups in ascending key order.
            val separatedCachedApps: MutableMap<Int, ArrayList<AppLibraryItem>> = TreeMap()

            try {
                // Errors from the fetch or from reading an entry end the loop; items already
                // grouped are still returned.
                val configuration = edge.getAppsConfiguration() as JSONArray
                for (i in 0 until configuration.length()) {
                    val jsonApp = configuration.getJSONObject(i)
                    //Filter out all other apps
                    if (TAB_VALUE == jsonApp.optString(APP_TYPE)) {
                        try {
                            // One bad entry is logged and skipped without stopping the rest.
                            AppLibraryItem(jsonApp)
                        } catch (e: Exception) {
                            ItvLog.w(TAG, "Throw away AppLibraryItem $i. Unable to parse it!", e)
                            null
                        }?.let { item ->
                            val finalApp = item.takeIf { app ->
                                hasRegionMatch(app) && hasDeviceTypeMatch(app) && hasServiceMatch(app)
                            }
                            finalApp?.let {
                                val stripeOrder = finalApp.stripeOrder
                                // Items sharing a stripeOrder keep their configuration order
                                // within the group.
                                val cachedApps = separatedCachedApps.getOrPut(stripeOrder) { ArrayList() }
                                cachedApps += finalApp
                            }
                        }
                    }
                }
            } catch (e: IOException) {
                ItvLog.w(TAG, "Unable to parse external apps config!", e)
            } catch (e: EdgeCommException) {
                ItvLog.w(TAG, "Unable to parse external apps config!", e)
            } catch (e: JSONException) {
                ItvLog.w(TAG, "Unable to parse external apps config!", e)
            }

            // Concatenating the groups yields a list sorted by stripeOrder; for orders 2, 1, 2 in
            // the config the result holds the order-1 item first, then both order-2 items.
            for (entry in separatedCachedApps.entries) {
                applications += entry.value
            }
            // Callers receive a read-only view.
            return Collections.unmodifiableList(applications)
        }

        private const val TAB_VALUE = "Tab"

        private const val APPS = "apps"
        private const val APP_ID = "id"
        private const val TITLE = "title"
        private const val APP_REGIONS = "regions"
        private const val APP_SUPPORTED_DEVICES = "deviceTypes"
        private const val APP_SERVICES = "services"
        private const val APP_STRIPE_ORDER = "appStripeOrder"
        private const val APP_IMAGE = "appImage"
        private const val APP_TRICKPLAY_IMAGE = "trickPlayImage"
        private const val UNIVERSAL_LINK = "universalLink"
        private const val APP_TYPE = "appType"
        private const val APP_TRIGGERS = "triggers"
        private const val APP_EVENTS = "events"
        private const val URL = "url"
        private const val BACKGROUND_COLOR = "bgColour"
        private const val SCALE = "scaleFactor"
        private const val SCALE_HORIZONTAL = "horizontal"
        private const val SCALE_VERTICAL = "vertical"
        private const val NOTIFICATION_TIMEOUT = "notificationTimeout"
        private const val PROMPT_TEXT = "text"
        private const val PROMPT_ICON_URL = "iconURL"
        private const val RETRY_TIMEOUT = "retryTimeout"
        private const val MAX_RETRIES = "maxRetries"
        private const val OFFER_DELAY = "offerDelay"
        private const val OFFERED_TIME = "offeredTime"
        private const val SOFT_EXIT_TIMEOUT = "softExitTimeout"
        private const val ERROR_RETRY_COUNT = "errorRetryCount"
        private const val UNLOCK_TIMEOUT = "unlockTimeout"
        private const val TIME_TO_REGISTER = "timeToRegister"
        private const val EVENT_TYPE = "type"
        private const val EVENT_AUTO_LAUNCH = "autoLaunch"
        private const val EVENT_SOURCE = "source"
        private const val EVENT_PATH = "path"
        private const val EVENT_PROPERTIES = "properties"
        private const val TRIGGER_PROGRAM = "program"
        private const val TRIGGER_CHANNEL = "channel"
        private const val TRIGGER_ASSET = "asset"
        private const val DEVICE_OS = "deviceOs"
        private const val DEVICE_TYPE = "deviceType"
        private const val TRIGGER_PRIORITY = "priority"
        private const val EXTERNAL_ID = "externalId"
        private const val PROMPT_NO_WRAP = "noWrap"
        private const val PROMPT_SKIN = "promptSkin"
        private const val SVG_LAYOUT = "svgLayout"
    }
}
