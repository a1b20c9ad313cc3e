/*
 * Applies keyed row changes to the part of a state tree named by the path in info. merge reads the
 * value at that path and treats it as rows. applyRowChanges replaces, drops or appends rows, and
 * merge then writes the result back with Utils.setValueAtPath.
 */
package com.vallenex.m11.client.sdk

object Changes {
    const val INSERT = "INSERT"
    const val PATCH = "PATCH"
    const val DELETE = "DELETE"

    private fun applyRowChanges(
        rows: Any?,
        changes: Map<String, Any?>?,
        info: Any?
    ): Any? {
        // Rows are matched on the field named by info's key, or id by default; every row must
        // carry that field or the !! throws.
        val key = Utils.getByKey(info, "key") ?: "id"
        if (rows !is List<*> || changes.isNullOrEmpty()) {
            return rows
        }
        val keys = mutableSetOf<Any?>()
        val existing = rows.mapNotNull { row ->
            row as Map<Any?, Any?>
            val rowKey: Any = row[key]!!
            val change = changes[rowKey] as? Map<String, Any?>
            keys.add(rowKey)
            if (change != null) {
                // With key id, rows [{id:a},{id:b}] and change a of type PATCH with payload
                // {id:a,x:1} give [{id:a,x:1},{id:b}]; DELETE or an unknown type drops the row.
                when (change["type"]) {
                    INSERT, PATCH -> {
                        change["payload"]
                    }
                    DELETE -> {
                        null
                    }
                    else -> {
                        null
                    }
                }
            } else {
                row
            }
        }
        val others = changes.values.mapNotNull {
            it as Map<String, Any?>
            when {
                // A change matched to no existing row, judged by its own key field, is appended
                // when it is an INSERT or PATCH.
                keys.contains(it["key"]) -> null
                listOf(INSERT, PATCH).contains(it["type"]) -> {
                    it["payload"]
                }
                it["type"] == DELETE -> {
                    null
                }
                else -> {
                    null
                }
            }
        }
        return existing + others
    }

    internal fun merge(
        target: Any?,
        changes: Map<*, *>?,
        info: Any?
    ): Any? {
        if (changes.isNullOrEmpty()) {
            return target
        }
        val path = Utils.getByKey(info, "path") ?: return target
        val pathComponents = Utils.asArray(path)
        var parentValue: Any? = target
        for (component in pathComponents) {
            parentValue = parentValue?.let {
                Utils.getByKey(it, component)
            }
        }
        val rows = parentValue?.let { Utils.asArray(it) } ?: emptyList<Any?>()
        var newState = applyRowChanges(rows, changes as Map<String, Any?>, info) as Any?
        if (parentValue !is List<*> && newState is List<*>) {
            newState = newState.firstOrNull()
        }
        return Utils.setValueAtPath(path, newState, target)
    }
}
