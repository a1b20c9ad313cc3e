package com.vallenex.android

import android.text.TextUtils
import androidx.annotation.MainThread
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.constants.ItvObjectType
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.throwables.EdgeCommException
import java.io.IOException
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationTargetException
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.json.JSONObject

open class AbsDataManager @JvmOverloads constructor(
    /**
     * Reference to [ItvSession]
     */
    val session: ItvSession,
    /**
     * Reference to [ItvEdgeManager]
     */
    val edgeManager: ItvEdgeManager
) : MultithreadedExecutor() {

    /**
     * Cleanup hook; does nothing by default.
     */
    public override fun cleanup() {}

    /**
     * Cache invalidation hook; does nothing by default.
     */
    open fun invalidateCache() {}

    /**
     * Gets currently set instance of [DataUpdateListener]
     * @return DataUpdateListener or null
     */
    @get:MainThread
    private val dataUpdateListener: DataUpdateListener?
        get() = dataUpdater.get()

    /**
     * Notifies the registered [DataUpdateListener] on the UI thread that data for a CommonInfo was updated
     * @param source CommonInfo for which the data was updated or attempt was made
     * @param error Exception if occurred with data fetch
     */
    fun notifyForUpdate(source: CommonInfo?, error: Exception?) {
        // The listener is read when the posted task runs, not when notify is called, so a listener
        // swapped in between receives the update.
        session.postOnUIThread({
            dataUpdateListener?.onDataManagerUpdate(this, source, error)
        })
    }

    /**
     * Parses CommonInfo from Edge according to [ItvObjectType]
     * @param parent JSONObject of CommonInfo details obtained from Edge
     * @return Parsed CommonInfo
     * @throws EdgeCommException if fails to parse
     */
    @Throws(EdgeCommException::class, InstantiationException::class)
    protected open fun <T : CommonInfo?> parse(parent: JSONObject): T? {
        return try {
            // An unknown contentType makes valueOf throw IllegalArgumentException, which is
            // rethrown as EdgeCommException.
            val text = parent.getString("contentType")
            ItvJSONParser.parse(
                ItvObjectType.valueOf(text).getDefaultClass(),
                parent
            ) as T
        } catch (e: JSONException) {
            throw EdgeCommException(e)
        } catch (e: NoSuchMethodException) {
            throw EdgeCommException(e)
        } catch (e: IllegalArgumentException) {
            throw EdgeCommException(e)
        } catch (e: InvocationTargetException) {
            throw EdgeCommException(e)
        } catch (e: IllegalAccessException) {
            throw EdgeCommException(e)
        }
    }

    /**
     * Fetches further details of the provided CommonInfo.
     * @param parent CommonInfo for which additional data was requested
     * @return Fetched details for the CommonInfo
     * @throws EdgeCommException if fail to fetch data from Edge
     */
    @Throws(
        EdgeCommException::class,
        IOException::class,
        InstantiationException::class,
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    open suspend fun <T : CommonInfo?> get(parent: CommonInfo?): T? {
        if (parent == null) {
            return null
        }
        // An object with no uri has nothing more to fetch from Edge and is returned unchanged.
        if (TextUtils.isEmpty(parent.uri)) {
            return parent as T?
        }
        // A result that does not match the requested type becomes null instead of raising a cast
        // failure.
        return parse(edgeManager.getDetails(parent)) as? T
    }

    @Throws(EdgeCommException::class, IOException::class, InstantiationException::class, InterruptedException::class)
    fun <T : CommonInfo?> getBlocking(parent: CommonInfo?) = runBlocking {
        get<T>(parent)
    }

    companion object {
        /**
         * Parses CommonInfo from provided uri.
         * @param uri String uri of particular data
         * @return Parsed CommonInfo from uri
         * @throws InstantiationException
         * @throws EdgeCommException
         */
        @JvmStatic
        @Throws(EdgeCommException::class, IOException::class, InstantiationException::class, InterruptedException::class)
        fun <T : CommonInfo?> get(uri: String, edgeManager: ItvEdgeManager?) =
            runBlocking { suspendGet<T>(uri, edgeManager) }

        /**
         * Requires a non-null edge manager; a blank or missing "contentType" yields null rather
         * than an exception.
         */
        suspend fun <T : CommonInfo?> suspendGet(uri: String?, edgeManager: ItvEdgeManager?): T? {
            if (edgeManager == null) {
                throw InstantiationException("ItvEdgeManager is missing")
            }

            val jsonObj = edgeManager.parseUri(uri)
            val contentType = jsonObj.optString("contentType")
            // The parser is picked by the manager registered for the content type, so a subclass
            // overriding parse changes how URIs of that type resolve.
            return if (contentType.isNotEmpty()) {
                ItvObjectType
                    .valueOf(contentType)
                    .defaultDataManager
                    .parse(jsonObj)
            } else null
        }

        /**
         * Held weakly and shared by every data manager, so a listener that is no longer referenced
         * elsewhere stops receiving updates without being unregistered.
         */
        private var dataUpdater: WeakReference<DataUpdateListener?> = WeakReference(null)

        /**
         * Sets a Listener for data updated events.
         * @param dataUpdateListener DataUpdateListener
         */
        @MainThread
        @JvmStatic
        fun setDataUpdateListener(dataUpdateListener: DataUpdateListener?) {
            // Passing null clears the shared reference in place; any manager posting afterwards
            // finds no listener and skips the callback.
            if (dataUpdateListener != null) {
                dataUpdater= WeakReference(dataUpdateListener)
            } else {
                dataUpdater.clear()
            }
        }
    }
}
