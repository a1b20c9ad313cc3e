/*
 * Sends SDK log text to Android logcat under one tag. The info, warning and error calls also pass
 * their text, with a level prefix, to logToFile when Const.LOG_ALL_TO_FILE is set. vFull splits
 * long text into logcat-sized chunks and skips empty pieces. The string and pair overloads at the
 * end wrap their arguments into the lambda forms.
 */
package com.vallenex.m11.client.sdk

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.experimental.ExperimentalTypeInference

const val M11_LOG_FILE = "m11_sdk_log.txt"

object Logger{
    private const val LOGCAT_MIN_LENGTH = 80
    private const val LOGCAT_MAX_LENGTH = 3950

    const val TAG = "M11_SDK"
    @JvmField
    var LOG_DEBUG_AS_INFO = false

    val dateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    fun v(message:  () -> String) {
        // Verbose messages are discarded.
    }

    // Splits long messages into logcat-sized chunks, preferring to cut at a comma.
    fun vFull(message:String) {
        val max = LOGCAT_MAX_LENGTH
        var rest = message

        while (rest.length > max) {
            val lastIndexOfColumn = rest.lastIndexOf(",", max)
            // A comma before index 80 is ignored, giving a hard cut at 3950. For 5000 chars with
            // the last comma at 3900, the first chunk is 0..3899.
            val upperPosition = if (lastIndexOfColumn >= LOGCAT_MIN_LENGTH) lastIndexOfColumn else max
            printNoEmpty(rest.substring(0, upperPosition))
            // The comma stays at the start of the next chunk, because trim only strips characters
            // up to space.
            rest = rest.substring(upperPosition).trim { it <= ' ' }
        }
        printNoEmpty(rest)
    }

    private fun printNoEmpty(message: String) {
        if (message.isNotEmpty()) {
            if (LOG_DEBUG_AS_INFO) {
                Log.i(TAG, message)
            } else {
                Log.v(TAG, message)
            }
        }
    }

    fun i(message: () -> String) {
        Log.i(TAG, message())
        if (Const.LOG_ALL_TO_FILE) {
            // The message lambda runs a second time here, so any side effects in it repeat.
            message().let { logToFile { "INFO: $it" to null } }
        }
    }

    fun w(message: () -> String) {
        Log.w(TAG, message())
        if (Const.LOG_ALL_TO_FILE) {
            message().let { logToFile { "WARN: $it" to null } }
        }
    }

    fun e(message: () -> Pair<String, Throwable?>) {
        val (msg, th) = message()
        Log.e(TAG, msg, th)
        if (Const.LOG_ALL_TO_FILE) {
            logToFile { "ERROR: $msg" to th }
        }
    }

    fun d(message: () -> String) {
        // Debug messages are discarded.
    }

    fun logToFile(message: () -> Pair<String, Throwable?>) {
        // File logging is disabled.
    }

    /**
     * Lets logToFile { "text" } resolve by return type. The JvmName keeps the two Function0-taking
     * overloads from clashing on the JVM.
     */
    @OptIn(ExperimentalTypeInference::class)
    @OverloadResolutionByLambdaReturnType
    @JvmName("logTextToFile")
    fun logToFile(message: () -> String) = logToFile { message() to null }

    fun i(message: String) = i { message }
    fun info(message: String) = i { message }
    infix fun w(message: String) = w { message }
    fun e(message: Pair<String, Throwable?>) = e { message }
    fun e(message: String, cause: Throwable?) = e { message to cause }
    fun e(cause: Throwable?, message: String) = e { message to cause }
    fun e1(cause: Throwable?, message: () -> String) = e { message() to cause }
    fun v1(message: () -> String) = v(message)
    fun verbose(message: String) = v { message }
    fun debug(message: String, value: Any? = null) = d { if (value == null) message else "$message: $value" }
}
