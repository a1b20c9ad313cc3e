/*
 * Turns a collection definition map into data by finding its sources, running them through the
 * shared M11Context and shaping the result. Lazy properties derive the nested collection entries,
 * the distinct "service.operation" source names and the operation parameters from the definition,
 * and each is computed once per instance. A request flows request → requestCollection →
 * getDataFromSource, which dispatches on the source's shape: lists and join sides run
 * concurrently, a switch picks one case, and anything else becomes an operation call through
 * execute. processResponse then projects the raw data through the context and, when the response
 * definition holds nested sources, fetches those concurrently and writes each result at its
 * projection path.
 */
package com.vallenex.m11.client.sdk

import com.vallenex.m11.client.sdk.providers.LocalProvider
import com.vallenex.m11.client.sdk.transformations.Coerce
import com.vallenex.m11.client.sdk.validate.DefinitionError
import com.vallenex.m11.client.sdk.validate.ValidationError
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

data class M11Collection(internal val m11Context: M11Context,
                         val key: String,
                         val definition: Map<String, Any?>) {

    val bindings by lazy {
        Binder.getBindings(definition)
    }

    /**
     * Built from the "response" definition; getNestedCollections returns null when it finds no
     * nested source, which becomes an empty list here so that processResponse can skip nested
     * resolution.
     */
    private val nestedCollections by lazy {
        val response = definition["response"]
        response?.let { getNestedCollections(response) } ?: emptyList<Any?>()
    }

    val qualifiedName by lazy { getCollectionQualifiedName(definition) }

    /**
     * Joins names from the own source with names from nested sources, flattening the per-item
     * lists that extractFromNested returns and dropping duplicates, so "svc.op" used twice appears
     * once.
     */
    val sourcesNames: List<String> by lazy {
        val fromSource = extractFromSource(definition["source"])
        val fromNested = extractFromNested(nestedCollections)
        (Utils.flattenList(fromSource + fromNested)).distinct() as List<String>
    }

    val isSystem: Boolean
        get() = (definition["system"] as? Boolean) == true

    /**
     * Pairs whose service is "local" are skipped. For every other pair the service and operation
     * must exist or a definition error is thrown, and parameters are gathered in the order of
     * sourcesNames.
     */
    val parameters: List<Map<String, Any?>> by lazy {
        val params = mutableListOf<Map<String, Any?>>()

        val serviceOperationList = getServiceAndOperationList()
        serviceOperationList.filter { pair ->
            pair.first != "local"
        }.forEach { (service, operationName) ->
            //get the service given the service url
            val serviceObject = getService(service)
                    ?: DefinitionError.throwDefinition("Missing service for collection '$key': '$service'", "collection")

            val operation = serviceObject.getOperation(operationName)
                    ?: DefinitionError.throwDefinition("Missing operation for collection '$key' in service ' $service': '$operationName'", "collection")

            (operation.definition["parameters"] as? List<Map<String, Any?>>)?.forEach { param ->
                (param["name"] as? String)?.let { name ->
                    val localParams = getParameters(param, name)
                    params.addAll(localParams)
                }
            }
        }
        params.toList()
    }

    /**
     * Splits only at the first dot, so "api.users.list" gives ("api", "users.list") and "api"
     * alone gives ("api", "").
     */
    fun getServiceAndOperationList(): List<Pair<String, String>>{
        return sourcesNames.map { source ->
            val sourceSplit = source.split(".")
            val serviceUrl = sourceSplit[0]
            val operationName = sourceSplit.subList(1, sourceSplit.size).joinToString(".") //take rest and join again (if there are more dots, they would be in the second part)
            Pair(serviceUrl, operationName)
        }
    }

    /**
     * Parameters carrying "$session" contribute nothing. Object parameters recurse into each
     * property, and leaf parameters count only when they have a schema, "$args" or a default.
     */
    private fun getParameters(paramDefinition: Map<String, Any?>, paramName: String): List<Map<String, Any?>> {
        if (paramDefinition["\$session"] != null) {
            return emptyList()
        }
        if (paramDefinition["type"] == "object") {
            return (paramDefinition["properties"] as? Map<String, Map<String, Any?>>)?.map { properties ->
                val name = properties.key
                (properties.value as? Map<String, Map<String, Any?>>)?.let {
                    // The last element of a property's "$args" path names it when that element is
                    // non-null; for example, property "id" with $args ["query", "userId"] is
                    // reported as "userId".
                    val finalName = it["\$args"]?.let { path ->
                        val atArg = (path as List<String?>).last()
                        atArg ?: name
                    } ?: name
                    getParameters(it, finalName)
                }
            }?.let { Utils.flattenList(it) as? List<Map<String, Any?>> } ?: emptyList()
        }

        val argsDefinition = paramDefinition["schema"] ?: paramDefinition["\$args"] ?: paramDefinition["default"]
        return if (argsDefinition == null) {
            emptyList()
        } else {
            // The name argument overrides any "name" entry already in the definition.
            listOf(paramDefinition + mapOf<String, Any>("name" to paramName))
        }

    }

    /**
     * The result always has "data"; "exp" is added only when the definition has "expire" and
     * getExpiration returns a non-null value.
     */
    internal suspend fun request(args: Map<String, Any?>? = null, options: Map<String, Any?>? = null): Map<String, Any?>{
        val requestResult = requestCollection(args, options)

        val response = mutableMapOf<String, Any?>("data" to requestResult)
        definition["expire"]?.let {expiredTime ->
            getExpiration(m11Context.projector, expiredTime, requestResult, options)?.let{
                response["exp"] = it
            }
        }
        return response
    }

    internal suspend fun requestCollection(args: Map<String, Any?>? = null, options: Map<String, Any?>? = null): Any? {
        val tempOptions = mutableMapOf<String, Any?>()
        options?.let { tempOptions.putAll(it) }
        // A map under options["args"] takes precedence over the args parameter, but
        // getDataFromSource below still receives the raw args.
        tempOptions["args"] = options?.get("args") as? Map<String, Any?> ?: args

        val sourceDefinition = definition["source"]
        // This collection-level "request" is passed down as o and becomes the first element of the
        // list handed to the operation call.
        val request: Any = definition["request"] ?: emptyMap<String, Any?>()

        return getDataFromSource(args, sourceDefinition, request, tempOptions)
                .let{ processResponse(it, tempOptions) }
                .also{ Logger.debug("done_${qualifiedName}", it)}
    }

    private suspend fun processResponse(responseData: Any?, options: Map<String, Any?>?): Any? {
        val projectedResponse = projectResponse(m11Context, definition, responseData, options)
        // Nested collections read from the unprojected responseData and are merged into the
        // projected result.
        if (nestedCollections.isNotEmpty()) {

            return resolveNestedCollections(nestedCollections, projectedResponse, responseData, options)
        }
        return projectedResponse
    }

    private fun projectResponse(m11Context: M11Context, definition: Map<String, Any?>, responseData: Any?, options: Map<String, Any?>?): Any? {
        // A ValidationError from projection is rethrown as a definition error of kind
        // "collection".
        try{
            return if (definition["response"] != null) {
                m11Context.project(responseData, definition["response"] as Map<String, Any?>, options)
            } else {
                responseData
            }
        } catch(ex: ValidationError){
            DefinitionError.throwDefinition("Invalid response definition", "collection", ex)
        }
    }

    private suspend fun execute(args: Any?, source: Any?, o: Any?, options: Map<String, Any?>?): Any? {
        // Accepts a "svc.op" string, a map with "service" and "operation", or a map with
        // "collection", which maps to a local provider operation; any other shape throws.
        val (serviceName, operationName) = when(source){
            is String -> {
                val splitSource = source.split(".")
                // Everything after the first dot is the operation name, as in
                // getServiceAndOperationList. A source with no dot gives an empty operation name.
                Pair(splitSource[0], splitSource.subList(1, splitSource.size).joinToString("."))
            }
            is Map<*, *> -> {
                if(source["service"] is String) {
                    Pair(source["service"] as String,
                            source["operation"] as? String
                                    ?: DefinitionError.throwDefinition("Missing 'operation' in source: $source", "collection"))
                }else if(source["collection"] != null){
                    val collectionName = source["collection"] as? String ?: DefinitionError.throwDefinition("Invalid source: $source", "service")
                    Pair("local", LocalProvider.operationForCollection(collectionName))
                }else{
                    DefinitionError.throwDefinition("Invalid source: $source", "service")
                }
            }
            else -> {
                DefinitionError.throwDefinition("Invalid source: $source", "service")
            }
        };
        // The list carries both the collection-level request and the source's own "request" entry,
        // the latter defaulting to an empty map.
        return m11Context.invokeOperation(M11OperationCall(serviceName, operationName, args, listOf(o, Utils.getByKey(source, "request") ?: emptyMap<String, Any?>()), options ?: emptyMap()))
    }

    internal suspend fun getDataFromSource(args: Any?, source: Any?, o: Any? = null, options: Map<String, Any?>?): Any? {
        // A missing source yields null without calling any operation.
        if(source == null) {
            return null;
        }
        // Checks run in this order, so a map holding both "join" and "switch" is treated as a
        // join.
        return when{
            source is List<*> -> getDataFromSourceArray(args,source,o,options)

            (source as? Map<String, Any?>)?.get("join") != null -> getDataFromJoin(args, source["join"] as Map<String, Any?>, o, options)

            (source as? Map<String, Any?>)?.get("switch") != null -> getDataFromSwitch(args, Utils.asArray(source["switch"]!!), o, options)

            else -> execute(args, source, o, options)
        }
    }

    private suspend fun getDataFromJoin(args: Any?, definition: Map<String, Any?>, o: Any?, options: Map<String, Any?>?): Any? {
        // Both sides run concurrently inside coroutineScope, so a failure on one side cancels the
        // other. With two results, reduce calls joinData once with the left data as the first
        // argument and requires the right data to be a list.
        val data = coroutineScope{
            listOf(async{getDataFromSource(args, definition["left"], o, options)}, async{getDataFromSource(args, definition["right"], o, options)}).awaitAll()
        }
        return data.reduce { first, second -> joinData(first, second as List<Any?>, definition) }

    }

    /**
     * awaitAll returns results in the order of source, not in completion order.
     */
    private suspend fun getDataFromSourceArray(args: Any?, source: List<Any?>, o: Any?, options: Map<String, Any?>?) = coroutineScope {
        source.map { item -> async { getDataFromSource(args, item, o, options) } }.awaitAll()
    }

    /**
     * A list source gets one nested request per element, and the results come back in the same
     * order.
     */
    internal suspend fun requestNestedFromSourceAsync(nested: Any?, source: Any?, opts: Map<String, Any?>?) = when {

        source is List<*> -> {
            coroutineScope {
                source.map { item -> async { requestNestedAsync(item, nested, opts) } }.awaitAll()
            }
        }

        else -> requestNestedAsync(source, nested, opts)
    }

    /**
     * nested is a (definition, projection path, source path) entry, and element 2 selects the data
     * to feed the nested collection.
     */
    internal suspend fun requestNestedAsync(source: Any?, nested: Any?, opts: Map<String, Any?>?): Any? {
        val collectionList = nested as? List<Any?>
        val path = Utils.getByKey(nested, 2) as List<Any?>?
        val collection = collectionList?.get(0) as Map<String,Any?>

        // An absent or empty path leaves the fold returning the whole source.
        val pathToLookup = path?.let { p -> Utils.asArray(p).takeIf{it.isNotEmpty()} } ?: emptyList()

        // Walks the path key by key; for example, ["body", "items"] on {body: {items: [a, b]}}
        // gives [a, b]. A missing key yields null, which falls back to the whole source.
        val dataFromPath = pathToLookup.fold(source){ s, key ->
            s?.let { Utils.getByKey(it, key) }
        } ?: source

        val colName = getCollectionQualifiedName(collection);

        val tempCollection = M11Collection(m11Context, colName, collection)
        val args = emptyMap<String, Any?>()
        val options = mutableMapOf<String, Any?>()
        options.putAll(opts.orEmpty())
        options["data"] =  dataFromPath
        //Dispatch to the corresponding M11 collection
        return if(dataFromPath is List<*>){
            coroutineScope{
                dataFromPath.map { item -> async { tempCollection.requestCollection(emptyMap(), opts.orEmpty() + ("data" to item)) } }.awaitAll()
            }
        }else{
            tempCollection.requestCollection(args, options)
        }
    }
    private suspend fun resolveNestedCollections(nested: List<*>, response: Any?, sourceData: Any?, options: Map<String, Any?>?): Any? {
        // Nested collections need the raw source data, so a null response fails here.
        val source = sourceData ?: throw NullPointerException("cannot execute nested collection without source 'data'")
        val opts = mutableMapOf<String, Any?>()
        opts.putAll(options.orEmpty())
        opts["data"] = source

        val nestedData: List<Any?> = coroutineScope {
            nested.map { item -> async { requestNestedFromSourceAsync(item, source, opts) } }.awaitAll()
        }
        // Results are merged in the order of nested, and each step writes into the previous step's
        // output at element 1 of its entry.
        return nestedData.foldIndexed<Any?, Any?>(response) { index, last, current ->
            val collection = nested[index] as List<*>
            val destination = collection[1]

            mergeDataFromNestedCollection(current, last, destination)


        }
    }

    /**
     * For a non-list destination the data is written at the path directly. For a list destination
     * the data must be a list, and item i goes to [i] + path, so data [x, y] with path ["owner"]
     * sets destination[0].owner = x and destination[1].owner = y.
     */
    private fun mergeDataFromNestedCollection(data: Any?, destination: Any?, pathDestination: Any?): Any? {
        return when{
            destination !is List<*> -> {
                Utils.setValueAtPath(pathDestination, data, destination)
            }
            data is List<*> -> {
                data.forEachIndexed { i, item ->
                    val path = ArrayList<Any?>()
                    path.add(i)
                    path.addAll(pathDestination as List<Any?>)

                    Utils.setValueAtPath(path, item, destination)
                }
                destination
            }
            else -> {
                DefinitionError.throwDefinition("Invalid data for nested collection call. Must be an array, instead it is (data: $data) (destination: $destination) (pathDestination: $pathDestination)", "array")
            }
        }
    }

    fun getService(name: String) : M11Service? = m11Context.getService(name)

    // Each nested collection is a list of (definition, projection path, source path)
    private fun getNestedCollections(definition: Any?, pathProjection: List<Any?> = emptyList(), pathSource: List<Any?> = emptyList()): List<Any?>? {
        // Non-map nodes hold no nested sources.
        if(definition !is Map<*, *>){
            return emptyList()
        }
        val def = definition as? Map<String, Any?>
        var result : List<Any?>? = null

        //Condition for object
        if(def!!["source"] != null){
            val pS = ArrayList<Any?>()
            pS.addAll(pathSource)
            pS.addAll(ProjectorUtils.resolvePath(definition))
            result = listOf(definition, pathProjection, pS)
        }

        if(result == null){
            // "items" passes the paths on unchanged, because merging adds the index for list data.
            result = def["items"]?.let { getNestedCollections(it, pathProjection, pathSource) }
        }

        if(result == null){
            // Each property adds its key to the projection path and both resolved paths to the
            // source path. Properties yielding nothing are dropped, and the result is null when
            // none remain.
            result = def["properties"]?.let {props ->
                ((props as Map<String, Any?>).map { (key, value) ->
                    val pP = ArrayList<Any?>()
                    pP.addAll(pathProjection)
                    pP.add(key)
                    val pS = ArrayList<Any?>()
                    pS.addAll(pathSource);
                    pS.addAll(ProjectorUtils.resolvePath(definition))
                    pS.addAll(ProjectorUtils.resolvePath(value))
                    getNestedCollections(value, pP, pS)
                }).filterNotNull().filter { it.isNotEmpty() }.takeIf { it.isNotEmpty() }
            }
        }
        return result
    }

    private fun extractFromSource(source: Any?): List<String> {
        // Sources that coerce to false yield no names.
        if (!Coerce.coerceBoolean(source)) {
            return emptyList()
        }

        if (source is List<*>) {
            return source.map { extractFromSource(it) }.flatten()
        }

        if (source is String) {
            return listOf(source)
        }

        (Utils.getByKey(source, "join") as? Map<*, *>)?.let { actualSource ->
            return extractFromSource(Utils.getByKey(actualSource, "left")) + extractFromSource(Utils.getByKey(actualSource, "right"))
        }

        //Option to provide 'service' and 'operation' or 'collection'
        return when{
            // Both "service" and "operation" must be non-blank strings to produce
            // "service.operation".
            !(Utils.getByKey(source, "service") as? String).isNullOrBlank() && !(Utils.getByKey(source, "operation") as? String).isNullOrBlank() -> {
                val operation = Utils.getByKey(source, "operation") as String
                val serviceUrl = Utils.getByKey(source, "service") as String
                listOf("$serviceUrl.$operation")
            }

            // Collection sources get the "local." prefix, which keeps them out of the parameters
            // property.
            Utils.getByKey(source, "collection") as? String != null -> {
                val colName = Utils.getByKey(source, "collection") as? String
                listOf("local.${LocalProvider.operationForCollection(colName as String)}")
            }

            else -> {
                emptyList<String>()
            }
        }
    }

    /**
     * Each well-formed entry whose definition is truthy yields its source names plus those under
     * its "nested" key. Invalid entries become false and are filtered out, so the result is a list
     * of lists.
     */
    private fun extractFromNested(nested: Any?): List<Any?> {
        return (nested as? List<Any?>)?.takeIf{it.isNotEmpty()}?.run{
            map { item ->
                (item as? List<*>)?.takeIf{it.isNotEmpty()}?.run{
                    if(Coerce.coerceBoolean(item[0])) {
                        extractFromSource(Utils.getByKey(item[0], "source")) + (Utils.getByKey(item[0], "nested")?.let {extractFromNested(it)} ?: emptyList())
                    }else{
                        false
                    }
                } ?: false

            }.filter{Coerce.coerceBoolean(it)}
        } ?: emptyList<Any?>()
    }

    /**
     * The first case whose "when" condition is satisfied, or that has no "when", is used as the
     * source itself, so it may hold a string, join or service. No match gives an empty map.
     */
    private suspend fun getDataFromSwitch(args: Any?, cases: List<Any?>, o: Any?, options: Map<String, Any?>?): Any? {
        val case  = cases.find { case ->
            Utils.getByKey(case, "when")?.let {condition ->
                ProjectorUtils.satisfies(m11Context.projector, args, condition, options)
            } ?: true
        }
        return if (case != null) getDataFromSource(args, case, o, options) else emptyMap<String, Any?>()
    }

    override fun toString(): String {
        // Prints the qualified name and context but not the definition.
        return "M11Collection(qualifiedName=$qualifiedName, m11Context=$m11Context)"
    }
}
