package com.vallenex.m11.client.sdk.models

/**
 * A class representing either a successful result or a failure ([Failure]).
 *
 * This class is designed to be used as a return type for functions that may fail,
 * encapsulating either a success value or a failure state without throwing exceptions.
 */
class M11Result<out T> @PublishedApi internal constructor(
    @PublishedApi
    internal val value: Any?
) {
    /**
     * Indicates whether the result represents a success state.
     *
     * @return `true` if the result is a success; `false` otherwise.
     */
    val isSuccess: Boolean
        get() = value !is Failure

    /**
     * Indicates whether the result represents a failure state.
     *
     * @return `true` if the result is a failure; `false` otherwise.
     */
    val isFailure: Boolean
        get() = value is Failure

    /**
     * Retrieves the success value or `null` if the result is a failure.
     *
     * @return The success value of type [T], or `null` if the result is a failure.
     */
    fun getOrNull(): T? = if (isFailure) null else value as T

    /**
     * Retrieves the exception if the result is a failure or `null` if the result is a success.
     *
     * @return The [Throwable] if the result is a failure; `null` if the result is a success.
     */
    fun exceptionOrNull(): Throwable? = when (value) {
        is Failure -> value.exception
        else -> null
    }

    /**
     * Returns a string representation of the result.
     * - If the result is a success, returns `"Success({value})"`.
     * - If the result is a [Failure], returns `"Failure({exception})"`.
     */
    override fun toString(): String =
        when (value) {
            is Failure -> value.toString()
            else -> "Success($value)"
        }

    /**
     * Failure is detected only by the stored value's type, so success wrapping a Failure instance
     * would read as a failure.
     */
    companion object {
        /**
         * Creates a successful result with the provided [value].
         *
         * @param value The value representing the success state.
         * @return An instance of [M11Result] containing the success value.
         */
        fun <T> success(value: T): M11Result<T> =
            M11Result(value)

        /**
         * Creates a failed result with the provided [exception].
         *
         * @param exception The [Throwable] representing the failure cause.
         * @return An instance of [M11Result] containing the failure exception.
         */
        fun <T> failure(exception: Throwable): M11Result<T> =
            M11Result(createFailure2(exception))

        /**
         * Creates a [Failure] instance encapsulating the given [exception].
         *
         * @param exception The [Throwable] representing the failure cause.
         * @return A [Failure] instance containing the exception.
         */
        @PublishedApi
        internal fun createFailure2(exception: Throwable): Any =
            M11Result.Failure(exception)
    }

    /**
     * Represents a failure state containing an exception.
     *
     * @property exception The [Throwable] representing the failure cause.
     */
    class Failure(
        @JvmField
        val exception: Throwable
    ) {
        /**
         * Two failures are equal only when their exceptions are equal, which for most Throwable
         * types means the same instance, so two failures from separate throws of the same error
         * type differ.
         */
        override fun equals(other: Any?): Boolean =
            other is Failure && exception == other.exception

        /**
         * Derived from the exception alone so it stays consistent with equals.
         */
        override fun hashCode(): Int = exception.hashCode()

        /**
         * M11Result.toString delegates here, so a failed result prints as "Failure(exception)"
         * without a Success wrapper.
         */
        override fun toString(): String = "Failure($exception)"
    }
}
