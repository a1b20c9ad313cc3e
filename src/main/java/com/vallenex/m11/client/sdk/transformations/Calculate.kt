/*
 * Evaluates a nested arithmetic expression from the definition against the input and returns a
 * Double. executeOperation resolves args through evalArg: strings are interpolated against the
 * input, numbers are widened, maps become nested operations and lists are flattened. Any failure
 * is caught in transform and replaced by the projected default, or null.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.Utils
import com.vallenex.m11.client.sdk.validate.DefinitionError
import com.vallenex.m11.client.sdk.validate.ValidationError
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToLong
import kotlin.math.sign

object Calculate : Transform {

    private const val LOCAL_DEBUG = false
    private fun debug(message: () -> String) {
        if (LOCAL_DEBUG) println("Calculate: ${message()}")
    }

    override fun transform(
        input: Any?, definition: Any?, projector: Projector, options: Map<String, Any?>?
    ): Any? {

        // The operation comes from the operation key or the definition itself; anything that is
        // not a map returns null without evaluating.
        val operation = (Utils.getByKey(definition, "operation") ?: definition) as? Map<String, Any?> ?:
            return null

        return try {
            executeOperation(operation, input, projector, options)
        } catch (e: Throwable) {
            val default = Utils.getByKey(definition, "default")
            if (default != null) projector.project(input, default, options) else null
        }
    }

    private fun executeOperation(operation: Map<String, Any?>, input: Any?, projector: Projector, options: Map<String, Any?>?): Double {

        val op = operation["op"]

        // Args are evaluated and flattened into one list of doubles; a missing args key throws,
        // and transform turns that into the default.
        val args = Utils.asArray(operation["args"]!!).evalArg(input, projector, options) as List<Double>
        val result = when (op) {
            "+" -> args.sum()
            "-" -> subtract(args)
            "*" -> multiply(args)
            "/" -> divide(args)
            "%" -> {
                // remainder takes the sign of the divisor
                val r = args[0] % args[1]
                // Example: -7 % 3 gives -1.0 in Kotlin; the signs differ, so 3 is added, giving
                // 2.0.
                if (r == 0.0 || r.sign == args[1].sign) r else r + args[1]
            }
            "ceil" -> ceil(args[0])
            "floor" -> floor(args[0])
            "max" -> args.max()
            "min" -> args.min()
            "round" -> args[0].roundToLong().toDouble()
            else -> DefinitionError.throwDefinition("Unknown operation '$op'", "transformation")
        }

        return result
    }

    private fun Any?.evalArg(input: Any?, projector: Projector, options: Map<String, Any?>?): Any? = when (this) {
        is String -> evalString(input, projector, options)
        is Number -> this.toDouble()
        is Map<*, *> -> executeOperation(this as Map<String, Any?>, input, projector, options)
        is List<*> -> Utils.flattenList(this.map { it.evalArg(input, projector, options) })
        else -> throw ValidationError.forType(this, "args", "string|number|object|array")
    }

    private fun String.evalString(input: Any?, projector: Projector, options: Map<String, Any?>?): Any? {

        // When the input is a list, the string is interpolated against each element, giving a list
        // that the enclosing flatten spreads into several args.
        if (input is List<*>) return input.map {this.evalString(it, projector, options)}

        val interpolated = Interpolate.transform(input, this, projector, options)
        return Utils.toDoubleOrNull(interpolated) ?:
                throw ValidationError.forType(interpolated, "args", "number",
                        "Interpolation of '$this' produced not a number '$interpolated'")
    }

    /**
     * reduce throws on an empty args list, and transform catches that.
     */
    private fun subtract(args: List<Double>): Double = args.reduce {acc, d -> acc - d}

    private fun multiply(args: List<Double>): Double = args.reduce {acc, d -> acc * d}

    private fun divide(args: List<Double>): Double = args.reduce {acc, d -> acc / d}

}
