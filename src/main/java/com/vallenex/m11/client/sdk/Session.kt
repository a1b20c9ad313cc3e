/*
 * Keeps per-session collection state as an immutable top-level map in a StateFlow, where each
 * collection name maps to a map holding "data" and an optional "exp" time in milliseconds. Writers
 * (set, clear, expire, clearAll) switch to Dispatchers.Main and swap in a whole new map, then
 * mirror the entry to storage when persistedCollections flags the collection. run and restore
 * fetch collections phase by phase through m11Context, guarding each one with sessionLocks. assert
 * either waits on pending fetches or starts fetches for missing collections. saveSession and awake
 * move the whole state to and from the session file store.
 */
package com.vallenex.m11.client.sdk

import android.util.Log
import com.vallenex.m11.client.sdk.storage.Storage
import com.vallenex.m11.client.sdk.storage.StorageBase
import com.vallenex.m11.client.sdk.storage.store
import com.vallenex.m11.client.sdk.validate.ValidationError
import io.ktor.util.date.getTimeMillis
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ConcurrentModificationException

private const val LOCAL_DEBUG = false

/*
 *  Debug output hook, a no-op.
 */
private fun debug(message: () -> String) {}

class Session(internal val m11Context: M11Context) {

    /**
     * Maps a key to a (token, deferred) pair: assert compares the token by identity and awaits the
     * deferred, and unlockCollection completes the deferred once the group stored under that key
     * is fully unlocked.
     */
    internal val pendingCollections : MutableStateFlow<MutableMap<String, Pair<Any?, Deferred<Any?>>>> = MutableStateFlow(
        mutableMapOf())
    /**
     * A collection counts as persisted only when its value is true; a missing or false entry means
     * it lives in memory only.
     */
    internal val persistedCollections : MutableStateFlow<MutableMap<String, Boolean>> = MutableStateFlow(
        mutableMapOf())

    /*
     *  Collections currently locked by this session.
     */
    internal val sessionLocks : MutableSet<Any?> = mutableSetOf()
    /**
     * Keyed by phases.toString(); a restore whose key is already present is ignored, and
     * launchRestore removes the key when it finishes.
     */
    internal var _restoreLocks : MutableStateFlow<Map<String, CompletableDeferred<Any?>>> = MutableStateFlow(
        mutableMapOf())
    /**
     * Deferred of the latest restore; launchRestore hands it back to the lock that was current
     * before that restore began.
     */
    private var _lock : MutableStateFlow<CompletableDeferred<Any?>?> = MutableStateFlow(null)

    /**
     * Each session owns one storage: the permanent store once it is initialized, else memory.
     */
    internal val _storage : Storage = store


    /**
     * Each value is a map with "data" and "exp"; writers build a new top-level map rather than
     * editing this one.
     */
    private val _state : MutableStateFlow<Map<String, Any?>> = MutableStateFlow(mutableMapOf())

    /**
     * Null when no restore holds the global lock.
     */
    val lock : Deferred<Any?>? get() {
        return _lock.value
    }

    companion object {
        const val STORE_KEY_HIBERNATE_STATE = "__hibernate_m11_sdk_state__"

        /**
         * True when a snapshot written by saveSession exists under the hibernate key.
         */
        internal suspend fun mayAwakeFromHibernate () : Boolean {
            return StorageBase.sessionFileStore.contains(STORE_KEY_HIBERNATE_STATE)
        }
    }

    /**
     * Returns each collection's data only, with "exp" dropped; pruning is off, so expired
     * collections still appear.
     */
    fun getState () : Map<String, Any?> {
        val temp = mutableMapOf<String, Any?>()
        _state.value.entries.forEach { (key, value) ->
            temp[key] = this.get(key, prune = false)
        }
        return temp
    }

    /**
     * Example: get(listOf("user", "profile", "name")) reads
     * state["user"]["data"]["profile"]["name"]; a missing step at any level yields null.
     */
    fun get(anyPath : Any?, prune : Boolean = false) : Any? {
        val pathParts = Utils.asArray(anyPath)

        // asArray wraps a non-list, even null, into a one-element list, so only an explicit empty
        // list returns the whole state.
        if (pathParts.isEmpty()) return this.getState()

        val collection = pathParts[0]
        val path = if (pathParts.size > 1) pathParts.subList(1, pathParts.size) else emptyList()

        // With prune, an expired collection reads as null, and a clear is scheduled for it.
        if (prune && collection is String) {
            if (pruneStale(collection, true)) {
                return null
            }
        }

        var data = Utils.getByKey(_state.value[collection], "data")
        val keys = Utils.asArray(path)

        keys.forEach {
            data = data?.let { value -> Utils.getByKey(value, it) }
        }

        return data
    }

    /**
     * No "exp" means it never expires; exp ≤ now is stale, so the -1 written by expire is always
     * stale.
     */
    private fun pruneStale(key : String, clear : Boolean) : Boolean {
        val now = getTimeMillis()
        val expired = Utils.toLong(Utils.getByKey(_state.value[key], "exp"))
        if (expired != null && expired <= now) {
            if (clear) this.scheduleClear(key)
            return true
        }
        return false
    }

    private fun scheduleClear(key : String) {
        this.m11Context.launchWith(Dispatchers.Main) {
            // Checked again on Main because a set between scheduling and running may have stored a
            // new exp.
            if (pruneStale(key, clear = false)) {
                clear(key, persisted = persistedCollections.value[key] == true)
            }
        }
    }

    /**
     * The state must still be the snapshot read at the start of the write; otherwise the write
     * throws instead of silently replacing a concurrent change.
     */
    private fun setState (oldState : Map<String, Any?>, newState: Map<String, Any?>) {
        if (!_state.compareAndSet(oldState, newState)) {
            throw ConcurrentModificationException("M11 Session state was modified outside of main thread. Expected state: $oldState, Actual state: ${_state.value.toString()}")
        }
    }

    /**
     * The first path element must be a String collection name. A whole-collection write replaces
     * data and exp, while a nested write keeps the existing exp.
     */
    suspend fun set(anyPath : Any, value : Any?, expire : Long? = null) {
        withContext(Dispatchers.Main) {

            val oldState = _state.value
            val newState = oldState.toMutableMap()

            val pathParts = Utils.asArray(anyPath)

            val collection = pathParts[0] as String
            val path = if (pathParts.size > 1) pathParts.subList(1, pathParts.size) else emptyList()

            val newCollectionState = (oldState[collection] as? Map<*, *>)?.toMutableMap() ?: mutableMapOf<Any?, Any?>()
            newState[collection] = newCollectionState

            if (path.isEmpty()) {
                newCollectionState["data"] = value
                newCollectionState["exp"] = expire
            } else {
                var target = newCollectionState["data"]
                if (target == null) {
                    // Root container choice, e.g. set(listOf("cart", "items", 0), x) with no data:
                    // "items" is not an index, so the root is a map, and setValueAtPath then
                    // creates a list under "items" because 0 is an index.
                    target = if (Utils.isIndex(path[0])) {
                        mutableListOf<Any?>()
                    } else {
                        mutableMapOf<Any?, Any?>()
                    }
                }
                newCollectionState["data"] = Utils.setValueAtPath(path, value, target)
            }

            // State is committed before the storage write, so readers see the new value even if
            // persisting fails.
            this@Session.setState(oldState, newState)

            val isPersisted = persistedCollections.value[collection] == true
            if (isPersisted) {
                // setEntry stores data with its exp, or unsets the storage key when data is null.
                withContext(StorageBase.serialScope.coroutineContext) {
                    @Suppress("UNCHECKED_CAST")
                    this@Session.setEntry(newCollectionState as Map<String, Any>, collection)
                }
            }

        }
    }

    /**
     * Keys not in the state are ignored. Storage is touched only when persisted is true, and only
     * for keys that persistedCollections flags; the flags themselves stay set.
     */
    suspend fun clear(anyKeys : Any, persisted   : Boolean = false) {
        withContext(Dispatchers.Main) {

            val oldState = _state.value
            val newState = oldState.toMutableMap()

            val keys = Utils.asArray(anyKeys)

            keys.map {
                newState.remove(it)
            }

            this@Session.setState(oldState, newState)

            if (!persisted) return@withContext

            val persistedKeys = keys.filter { persistedCollections.value[it] == true }

            if (persistedKeys.isNotEmpty()) {
                withContext(StorageBase.parallelScope.coroutineContext) {
                    @Suppress("UNCHECKED_CAST")
                    clearKeys(persistedKeys as List<String>)
                }
            }

        }
    }

    /**
     * Covers only keys added through expose; the serialize/deserialize round trip returns a deep
     * copy of their data.
     */
    @Suppress("UNCHECKED_CAST")
    internal fun getExposedState() : Map<String, Any?> {
        val out = mutableMapOf<String, Any?>()

        _exported.forEach {
            out[it] = this.get(it, prune = false)
        }

        return Serializer.deserialize(Serializer.serialize(out)) as Map<String, Any?>
    }

    /**
     * Recursive. Example: keys [a, b, c] with b and c missing and nothing pending requests b under
     * a token, then asserts [c] with that token in the options.
     */
    suspend fun assert (keys : List<String>, options : Map<String, Any?>) {
        val missing = keys.filter { this.get(it, prune = true) == null }

        if (missing.isEmpty()) return

        val token = options["assertToken"]

        val pending = withContext(Dispatchers.Main) {
            this@Session.pendingCollections.value.filter { (key, _) ->
                keys.contains(key) && missing.contains(key)
            }
        }

        // Identity comparison, so a cycle is caught only when the same token object travels down
        // through nested requests.
        if (token != null && pending.values.any { (tok, _) -> tok === token }) {
            throw ValidationError.forCyclicDependency(
                "Collections have cyclic dependencies: $keys (pending: ${pending.keys}) (requested collection: ${Utils.getCollectionName(options)}). Token: $token",
                keys
            )
        }

        if (pending.isEmpty()) {

            // The token is the set of keys of the outermost assert; a token that is not a Set
            // falls back to this call's keys.
            @Suppress("UNCHECKED_CAST")
            val assertToken = (token as? Set<String>) ?: keys.toSet()

            try {
                val collection = missing[0]
                val path = if (missing.size > 1) missing.subList(1, missing.size) else emptyList()

                val nextOptions = if (token == null) {
                    options.toMutableMap().apply { this["assertToken"] = assertToken }
                } else {
                    options
                }

                withContext(Dispatchers.Main) {
                    assertRequest(collection, nextOptions, assertToken)
                }

                assert(path, nextOptions)
            } catch (throwable: Throwable) {
                val message = "assert() awaiting ${missing.size} collections: $missing (options: $options), failed: $throwable"
                Log.e("M11_SDK", message, throwable)
                if (Const.LOG_ALL_TO_FILE) Logger.logToFile { "$message: $throwable" }
                throw throwable
            }
            return
        }

        // After every pending fetch settles, the whole check runs again, since those fetches may
        // or may not have filled the keys.
        pending.values.map { it.second }.awaitAll()

        this@Session.assert(keys, options)
    }

    /**
     * Each phase is a name or a list of names fetched concurrently, and phases run in order.
     * Example: run(listOf("a", listOf("b", "c"))) locks a, b and c, fetches a, then fetches b and
     * c together.
     */
    suspend fun run (phases : Any, forceRequest : Boolean = false, options : Map<String, Any?>) {
        val phaseList = Utils.asArray(phases)
        val collectionsInPhase = phaseList.map { Utils.asArray(it) }.flatten()

        withContext(Dispatchers.Main) {
            // All or nothing: if any collection is already locked, nothing is locked and the run
            // fails.
            val currentlyLocked = collectionsInPhase.filter { sessionLocks.contains(it) }
            if (currentlyLocked.isNotEmpty()) {
                val msg = "Session.run locked collections; bail..: $currentlyLocked"
                Log.i("M11_SDK", msg)
                if (Const.LOG_ALL_TO_FILE) Logger.logToFile { msg }
                throw IllegalStateError("Session sequence failed due to locks!")
            }

            sessionLocks.addAll(collectionsInPhase)
        }

        var failure : Throwable? = null
        try {
            phaseList.forEach { collections ->
                val deferredCollections = mutableListOf<Deferred<Any?>>()
                Utils.asArray(collections).forEach { collection ->
                    if (!forceRequest && this.get(collection) != null) {
                        unlockCollection(collection, collections)
                        return@forEach
                    }

                    deferredCollections.add(
                        m11Context.scope.async {
                            this@Session.runCollection(
                                collection,
                                options,
                                collections
                            )
                        }
                    )
                }

                // Throws the first failure, and later phases are not started.
                deferredCollections.awaitAll()
            }
        } catch (throwable: Throwable) {
            failure = throwable
        }

        // Removes whatever locks are left for this run's collections, including ones never reached
        // after a failure.
        withContext(Dispatchers.Main) {
            @Suppress("UNCHECKED_CAST")
            runSkipped(collectionsInPhase as List<String>)
        }

        failure?.let { throw it }
    }

    /**
     * Example with group ["b", "c"]: unlocking b leaves c locked, so nothing completes; unlocking
     * c then completes the deferred stored under the group.
     */
    private suspend fun unlockCollection (collectionName : Any?, collections : Any?) {
        withContext(Dispatchers.Main) {

            sessionLocks.remove(collectionName)

            val done = collections is String || (collections is Iterable<*> && !collections.any { sessionLocks.contains(it) })

            if (done) {

                pendingCollections.value[collections]?.let { (_, deferred) ->
                    (deferred as? CompletableDeferred<Any?>)?.complete("waitsFor promise $collections done")
                }

            }
        }
    }

    /**
     * Returns false without writing when the state is empty. Otherwise the full state, exp values
     * included, is saved with the given expiry.
     */
    internal suspend fun saveSession(exp: Long): Boolean {

        val state = _state.value

        if (state.isEmpty()) return false

        val saveString = "Session.saveSession"
        Log.i("M11_SDK", saveString)
        if (Const.LOG_ALL_TO_FILE) Logger.logToFile { saveString }


        StorageBase.sessionFileStore.set(STORE_KEY_HIBERNATE_STATE, state, exp)

        return true
    }


    /**
     * Replaces the state wholesale; persistedCollections, locks and pending entries are left as
     * they are.
     */
    internal suspend fun awake() {
        val hibernated = StorageBase.sessionFileStore.get(STORE_KEY_HIBERNATE_STATE)

        if (hibernated != null) {
            @Suppress("UNCHECKED_CAST") val hibernatedState : Map<String, Any?> = hibernated as Map<String, Any?>

            val awakeString = "Session.awake from hibernate"
            Log.i("M11_SDK", awakeString)
            if (Const.LOG_ALL_TO_FILE) Logger.logToFile { awakeString }
            _state.value = hibernatedState.toMutableMap()
        }
    }

    suspend fun clearAll(clearStorage : Boolean) {
        withContext(Dispatchers.Main) {
            _state.value = mutableMapOf();
            pendingCollections.value = mutableMapOf()
            sessionLocks.clear()

            if (clearStorage) {
                // The flags are read before being reset below, so the storage clear still knows
                // which keys were persisted; they are reset even without clearStorage.
                val persistedKeys = this@Session.persistedCollections.value
                withContext(StorageBase.parallelScope.coroutineContext) {
                    this@Session.clearAllCoroutines(persistedKeys)
                }
            }
            this@Session.persistedCollections.value = mutableMapOf()
        }
    }

    /**
     * Returns once the restore is launched. Runs use forceRequest, so collections are fetched even
     * when data exists.
     */
    suspend fun restore (phases : Any?, options : Map<String, Any?>) {
        if (phases == null || Utils.isEmpty(phases)) return

        val phaseKey = phases.toString()

        _restoreLocks.value.forEach {
            if (it.key == phaseKey) return
        }

        val wait = CompletableDeferred<Any?>()
        val originalLock = _lock.value
        // When this compare fails, the restore still runs and is recorded in _restoreLocks, but it
        // does not become the global lock.
        if (!_lock.compareAndSet(originalLock, wait)) {
            val warn = "Session.restore session lock changed by another restore in between calls to _lock.value and _lock.compareAndSet. Do not set global lock."
            Log.w("M11_SDK", warn)
            if (Const.LOG_ALL_TO_FILE) Logger.logToFile { warn }
        }
        else if (originalLock != null) {
            // restoreErrorHandler is attached to this restore's deferred together with the lock it
            // replaced.
            wait.invokeOnCompletion(restoreErrorHandler(originalLock, phaseKey))
        }
        withContext(Dispatchers.Main) {
            _restoreLocks.value = mutableMapOf<String, CompletableDeferred<Any?>>().apply {
                putAll(_restoreLocks.value)
                this[phaseKey] = wait
            }
        }

        m11Context.scope.launch {
            launchRestore(phases, phaseKey, options, wait, originalLock)
        }
    }

    /**
     * wait completes normally on success, is cancelled on cancellation, and completes
     * exceptionally on any other failure, which is logged.
     */
    internal suspend fun launchRestore (phases : Any, restoreKey : String, options : Map<String, Any?>,
                                       wait : CompletableDeferred<Any?>, originLock : CompletableDeferred<Any?>?) {
        try {
            run(phases, true, options)
            wait.complete("session restored")
        } catch (throwable: Throwable) {
            if (throwable is CancellationException) {
                wait.cancel(throwable)
            } else {
                val message = "Session.restore failed"
                Log.e("M11_SDK", message, throwable)
                if (Const.LOG_ALL_TO_FILE) Logger.logToFile { "$message: $throwable" }
                wait.completeExceptionally(throwable)
            }
        } finally {
            withContext(Dispatchers.Main) {
                _restoreLocks.value = _restoreLocks.value.toMutableMap().apply {
                    remove(restoreKey)
                }
            }
            // Give the global lock back to the previous restore, or drop it if that one is no longer active
            if (_lock.compareAndSet(wait, originLock) && originLock?.isActive != true) {
                // Also covers a previous lock that is no longer active, which the compare above
                // would otherwise reinstate.
                _lock.value = null
            }
        }
    }

    suspend fun persist (key : Any) {
        withContext(Dispatchers.Main) {
            persistKey(key)
        }
    }

    /**
     * A set, so exposing the same key twice has no effect; nothing here removes keys.
     */
    private val _exported = mutableSetOf<String>()

    /**
     * Nested lists are walked recursively; null items and values that are neither String nor List
     * are ignored.
     */
    fun expose (keys: Any) {
        when (keys) {
            is List<*> -> {
                keys.forEach {
                    if (it != null) expose(it)
                }
            }
            is String -> {
                _exported.add(keys)
            }
        }
    }

    /**
     * Marks a collection stale by setting exp to -1 while keeping its data, so a pruned get
     * returns null and schedules a clear.
     */
    suspend fun expire (key: Any?) {
        if (key !is List<*>) {
            withContext(Dispatchers.Main) {

                val oldState = _state.value
                val oldData = oldState[key]

                // A missing collection, or one whose entry is not a map, is left alone.
                if (oldData !is Map<*, *>) return@withContext

                val expired = Utils.toLong(oldData["exp"])

                // Example: exp null or 5000 becomes -1, while exp 0 or -1 is skipped, so a second
                // expire writes nothing.
                if (expired == null || expired > 0) {
                    val newState = oldState.toMutableMap()

                    this@Session.setState(oldState, newState.apply {
                        this[key as String] = oldData.toMutableMap().apply {
                            this["exp"] = -1
                        }
                    })

                    val isPersisted = this@Session.persistedCollections.value[key] == true
                    if (isPersisted) {
                        val persistedData = oldData["data"]
                        // The storage copy is rewritten with exp -1 only when there is data to
                        // store.
                        if (persistedData != null) {
                            withContext(StorageBase.serialScope.coroutineContext) {
                                this@Session._storage.set(
                                    key as String,
                                    persistedData,
                                    -1
                                )
                            }
                        }
                    }
                }
            }

        } else {
            // Each element is expired in turn, and each call switches to Main separately.
            key.forEach {
                this.expire(it)
            }
        }

    }

}
