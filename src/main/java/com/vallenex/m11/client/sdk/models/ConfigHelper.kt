/*
 * Turns a Config into name-keyed maps of collections and services, applies each collection's
 * persistent and exposed flags to the session, and builds an index from changed entities to the
 * collections that depend on them. Both maps are built lazily, and a later definition with the
 * same name replaces an earlier one after a warning. initHelper walks the collections and then
 * reads changesIndex, so both maps and the index are built during initialization. The index joins
 * the operations' "changes" entities with reverse dependency maps and walks them recursively.
 */
package com.vallenex.m11.client.sdk.models

import com.vallenex.m11.client.sdk.Logger
import com.vallenex.m11.client.sdk.M11Collection
import com.vallenex.m11.client.sdk.M11Context
import com.vallenex.m11.client.sdk.M11Service
import com.vallenex.m11.client.sdk.Serializer
import com.vallenex.m11.client.sdk.Utils
import com.vallenex.m11.client.sdk.connector.ktor.ottPlatformUtils
import com.vallenex.m11.client.sdk.getCollectionQualifiedName
import com.vallenex.m11.client.sdk.providers.LocalProvider
import com.vallenex.m11.client.sdk.validate.DefinitionError

internal class ConfigHelper constructor(val m11Context: M11Context, internal val config: Config) {

    private val normalizedCollections: Map<String, M11Collection> by lazy {
        normalizeCollections()
    }

    private val normalizedServices: Map<String, M11Service> by lazy {
        normalizeServices()
    }

    fun getSubscription(name: String): String? {
        return config.subscriptions[name]
    }

    internal suspend fun initHelper() {
        // Reading normalizedCollections here starts its lazy build on first use.
        normalizedCollections.entries.forEach { (_k,v) ->
            if (ottPlatformUtils.isDebugBuild()) {
                // validates the parameter paths of the collection on debug builds
                try {
                    // The Boolean result is discarded: the mapping only runs so that a malformed
                    // parameter path raises an exception, which is logged rather than rethrown.
                    v.parameters.map { Utils.getParameterPathName(it) }.isEmpty()
                } catch (e: Throwable) {
                    Logger.e { "Config.Error in source for collection ${v.key}!" to e }
                }
            }
            // Only a Boolean true counts, so a string such as "true" leaves the collection
            // unpersisted.
            if (v.definition["persistent"] == true) {
                m11Context.session.persist(_k)
            }

            if (v.definition["exposed"] == true) {
                m11Context.session.expose(_k)
            }
        }

        // builds the changes index eagerly
        changesIndex.entries
    }

    internal val sessionInit: Any?
        get() = config.session["init"]

    internal val sessionPostInit: Any?
        get() = config.session["post-init"]

    fun getService(name: String): M11Service? {
        return normalizedServices[name]
    }

    fun getService(serviceDefinition: Map<String, Any?>): M11Service? {
        // The cast succeeds only for a String or null; a missing name returns null without a
        // lookup.
        return (serviceDefinition["name"] as String?)?.let {
            getService(it)
        }
    }

    fun getCollection(qualifiedName: String): M11Collection? {
        return normalizedCollections[qualifiedName].also {
            if (it == null) {
                // A miss is logged at info level and null is returned; callers must handle the
                // null.
                Logger.i { "Config.getCollection():  unable to find collection '${qualifiedName}' in ${config.collections} " }
            }
        }
    }

    /**
     * changed entity -> collections depending on it transitively
     */
    val changesIndex: Map<String, List<String>> by lazy {
        // dependencies on collection sources
        val collectionToSource = normalizedCollections.values
            .map { it.key to it.sourcesNames }
            .associate { it }

        // Keeps only collections whose isSystem is true; only these feed
        // collectionToSourceInverse, which is where the traversal starts.
        val collectionToSourceExpoOnly = collectionToSource.filter {
            normalizedCollections[it.key]?.isSystem == true
        }

        // collection-to-collection
        val collectionToCollection = normalizedCollections.values.filter { it.isSystem }.map {
            // The value holds the collection's own bindings plus, recursively, the bindings of the
            // collections behind its "local." sources.
            it.key to getCollectionDependencies(it, collectionToSource, mutableSetOf())
        }.associate { it }

        // per-operation bindings
        val operationToSource = normalizedServices.values.map { it.normalizedOperations.values.map { it.key to it.bindings } }.flatten().associate { it }
        // which operation produces change, if any
        val sourceToOperation = normalizedServices.values.map {
            // Operations with no "changes.entity" string yield null, which filterNotNull drops.
            it.normalizedOperations.values.map {
                (Utils.getByKey(it.definition["changes"], "entity") as? String)?.let { ent -> ent to it.key }
            }.filterNotNull()
        }.flatten().associate { it }

        // reverse indexes
        val collectionToCollectionInverse = createReverseIndex(collectionToCollection)
        val collectionToSourceInverse = createReverseIndex(collectionToSourceExpoOnly) // only expose
        val sourceToCollectionInverse = createReverseIndex(operationToSource)
        // Each key is a changed entity and source is the operation that declares it; the operation
        // key is then looked up as a source name.
        val result = sourceToOperation.map { (sOp, source) ->
            sOp to traverseSourceDeps(source, collectionToCollectionInverse, collectionToSourceInverse, sourceToCollectionInverse)
        }.associate { it }

        return@lazy result
    }

    /**
     * Depth-first walk that returns processedCollections extended with every collection reachable
     * through the inverse map. For example, with {A:[B], B:[C]}, calling it with key A and [A]
     * returns [A, B, C].
     */
    fun traverseCollectionDeps(
        key: String,
        collectionToCollectionInverse: Map<String, List<String>>,
        processedCollections: List<String> = emptyList()
    ): List<String> {
        // Children already in the list passed in are skipped; this is what ends cycles.
        val leaveCollections = collectionToCollectionInverse[key].orEmpty()
            .filter { processedCollections.indexOf(it) == -1 }

        // The list is extended immutably and replaced after each recursive call, so each child's
        // walk sees everything found so far.
        var res = processedCollections
        leaveCollections.forEach { leaveCollection ->
            res = traverseCollectionDeps(leaveCollection, collectionToCollectionInverse, res + listOf(leaveCollection))
        }

        return res
    }

    /**
     * @return total list of collections dependent transitively on a [source]
     */
    private fun traverseSourceDeps(source: String,
        collectionToCollectionInverse: Map<String, List<String>>,
        collectionToSourceInverse: Map<String, List<String>>,
        sourceToCollectionInverse: Map<String, List<String>>,
        processedCollections: List<String> = emptyList()

    ): List<String> {
        // all collections affected directly by source, minus visited already
        val leaveCollections = collectionToSourceInverse[source].orEmpty()
            .filter { processedCollections.indexOf(it) == -1 }

        var res = processedCollections
        leaveCollections.forEach { leaveCollection ->
            // child collection already taken into account
            if (res.indexOf(leaveCollection) == -1) {
                // Leaves are appended in the order they come from the reverse index.
                res += listOf(leaveCollection)
            }

            // traverse collections dep on that leave collection
            val collectionToCollectionDep = traverseCollectionDeps(leaveCollection, collectionToCollectionInverse, res)
            // The collection walk returns the whole visited list, not just new items, so it
            // replaces res rather than being appended to it.
            res = collectionToCollectionDep
            // The value returned by the recursive source traversal replaces res, so collections
            // reached only through those back sources are added to res as well.
            collectionToCollectionDep.forEach { depCol ->
                // sources affected by dep collection
                val backToSource = sourceToCollectionInverse[depCol].orEmpty()

                // traverse those sources also
                backToSource.forEach { backSrc ->
                    res = traverseSourceDeps(backSrc, collectionToCollectionInverse, collectionToSourceInverse, sourceToCollectionInverse, res)
                }
            }
        }

        return res
    }

    /**
     * map x -> [y] of map y -> [x]
     */
    private fun createReverseIndex(index: Map<String, List<String>>): Map<String, MutableList<String>> {
        // Lists keep insertion order, and duplicates are filtered by hand below. For example,
        // {A:[x, y], B:[x]} becomes {x:[A, B], y:[A]}.
        val result =
            mutableMapOf<String, MutableList<String>>() // TODO: set would look more convenient here

        index.entries.forEach { collectionToIdInverseEntry ->
            collectionToIdInverseEntry.value.forEach { value ->
                result[value]?.let { existingItems ->
                    val backRef = collectionToIdInverseEntry.key
                    // A back reference is added only once, even when a source list repeats a
                    // value.
                    if (existingItems.indexOf(backRef) == -1) {
                        existingItems += backRef
                    }
                } ?: result.set(value, mutableListOf(collectionToIdInverseEntry.key))
            }
        }

        return result
    }

    /**
     * TODO: cache
     */
    private fun getCollectionDependencies(
        collection: M11Collection,
        collectionToSource: Map<String, List<String>>,
        walkedCollections: MutableSet<M11Collection>
    ): List<String> {

        // The collection's own bindings always come first in the result.
        val bindings = collection.bindings
        val sources = collectionToSource[collection.key].orEmpty()
        val e1 = sources.map {
            // Only sources with the "local." prefix can point at another collection; LocalProvider
            // decides whether the rest of the name is a collection operation.
            if (it.startsWith("local.")) {
                val collectionName = it.substring("local.".length)
                val isCollection = LocalProvider.isCollectionOperation(collectionName)

                return@map if (isCollection) collectionName else null
            }

            return@map null
        }.filterNotNull().map { srcCollectionName ->
            val sourceCollectionKey = LocalProvider.collectionForOperation(srcCollectionName)
            val sourceCollection = normalizedCollections[sourceCollectionKey]
            return@map if (null != sourceCollection) {
                // walkedCollections is shared across the whole recursion, so a collection reached
                // a second time is skipped with a warning instead of looping.
                if (!walkedCollections.contains(sourceCollection)) {
                    walkedCollections += sourceCollection
                    getCollectionDependencies(sourceCollection, collectionToSource, walkedCollections)
                } else {
                    Logger.w { "Config.getCollectionDependencies avoid cyclic dependencies between ${sourceCollection.key} and some of $walkedCollections" }
                    null
                }
            } else {
                // internal validation error ??
                null
            }
        }
        // Each mapped element is either null or a nested list from recursion; these are passed
        // through Utils.flattenList, and the nulls are removed before the bindings are appended.
        val e2 = Utils.flattenList(e1)
        val collectionBindings = e2?.filterNotNull().orEmpty() as List<String>
        val result = bindings + collectionBindings

        return result
    }

    private fun normalizeCollections(): Map<String, M11Collection> {

        val outCollections = mutableMapOf<String, M11Collection>()

        // Keys come from getCollectionQualifiedName, which is the same name that getCollection
        // expects.
        config.collections.forEach { def ->

            val service = outCollections
            val name = getCollectionQualifiedName(def)
            val collection = M11Collection(m11Context, name, def)
            addCollection(service, name, collection)
        }

        return outCollections
    }

    private fun addCollection(
        service: MutableMap<String, M11Collection>,
        name: String,
        collection: M11Collection
    ) {
        if (service.containsKey(name)) {
            Logger.w { "SDK collection overridden: $name" }
        }

        // The last definition wins, while the warning keeps the override visible.
        service[name] = collection
    }

    private fun normalizeServices(): Map<String, M11Service> {

        val outServices = mutableMapOf<String, M11Service>()
        config.services.forEach { def ->

            val name = def["name"] as? String ?: DefinitionError.throwDefinition(
                "The service doesn't have a name. Service definition: ${Serializer.serialize(def)}",
                "service"
            )

            val service = outServices
            addService(service, name, M11Service(m11Context, name, def))
        }

        return outServices
    }

    private fun addService(
        service: MutableMap<String, M11Service>,
        name: String,
        collection: M11Service
    ) {
        if (service.containsKey(name)) {
            Logger.w { "SDK services overridden: $name" }
        }

        // Same rule as for collections: a repeated name replaces the earlier service after a
        // warning.
        service[name] = collection
    }
}
