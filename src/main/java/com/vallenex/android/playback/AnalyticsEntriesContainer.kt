/*
 * Collects playback diagnostics as a fixed list of labelled PlayerAnalyticsEntry rows, with labels
 * taken from string resources, and pushes the whole list to an optional listener. Most setters go
 * through setValueConditional, which ignores unchanged values and notifies at most once every
 * three seconds. Errors, reset and a listener change notify at once. Dropped frames are counted
 * locally, and the audio and video decoder types are merged into one decoder row.
 */
package com.vallenex.android.playback

import android.content.Context

import com.vallenex.android.R
import com.vallenex.android.models.PlayerAnalyticsEntry
import com.vallenex.android.utils.ItvLog

class AnalyticsEntriesContainer(val context: Context, analyticsListener: MinervaPlayer.AnalyticsListener?) {
    companion object {
        private const val TAG = "AnalyticsEntriesContainer"
    }

    /**
     * Time of the last debounced notification; because it starts at 0, the first debounced change
     * always notifies.
     */
    private var lastNotifyTS: Long = 0

    /**
     * Starts at 0, but reset sets it to -1, which setFrameCount takes as the cue to publish an
     * initial dropped count of 0.
     */
    private var mFramesDropped: Int = 0
    private var mAudioDecoderType: String? = null
    private var mVideoDecoderType: String? = null

    private var analyticsListener: MinervaPlayer.AnalyticsListener? = analyticsListener

    private val entryContentUrl = PlayerAnalyticsEntry(
        context.getString(R.string.playback_lbl_analytics_url),
        ""
    )

    private val entryDeviceIP = PlayerAnalyticsEntry(
        context.getString(R.string.playback_lbl_analytics_device_ip),
        ""
    )

    private val entryResolution = PlayerAnalyticsEntry(
        context.getString(R.string.playback_lbl_analytics_resolution),
        ""
    )

    private val entryVideoBitrate = PlayerAnalyticsEntry(
        context.getString(R.string.playback_lbl_analytics_video_bitrate),
        ""
    )

    private val entryAudioBitrate = PlayerAnalyticsEntry(
        context.getString(R.string.playback_lbl_analytics_audio_bitrate),
        ""
    )

    private val entryFPS = PlayerAnalyticsEntry(
        context.getString(R.string.playback_lbl_analytics_FPS),
        ""
    )

    private val entryLatency = PlayerAnalyticsEntry(
        context.getString(R.string.playback_lbl_analytics_latency),
        ""
    )

    private val entryFrameCount = PlayerAnalyticsEntry(
        context.getString(R.string.playback_lbl_analytics_frame_count),
        ""
    )

    private val entryFramesDropped = PlayerAnalyticsEntry(
        context.getString(R.string.playback_lbl_analytics_frames_dropped),
        ""
    )

    private val entryCodecInfo = PlayerAnalyticsEntry(
        context.getString(R.string.playback_lbl_analytics_info_codec),
        ""
    )

    private val entryPlayingBitrate = PlayerAnalyticsEntry(
        context.getString(R.string.playback_lbl_analytics_playing_bitrate),
        ""
    )

    private val entryStreamError = PlayerAnalyticsEntry(
        context.getString(R.string.playback_lbl_analytics_stream_error),
        ""
    )
    private val entryCodecError = PlayerAnalyticsEntry(
        context.getString(R.string.playback_lbl_analytics_error_codec),
        ""
    )

    /**
     * A colon is appended to the shared settings string to form this label.
     */
    private val entryDecoderType = PlayerAnalyticsEntry(
        context.getString(R.string.set_lbl_media_decoder_title) + ":",
        ""
    )

    /**
     * The order here is the order the listener receives. The listener is handed this list instance
     * itself, so the rows it holds keep changing after the call.
     */
    private val allEntries = arrayListOf<PlayerAnalyticsEntry>(
        entryContentUrl,
        entryDeviceIP,
        entryDecoderType,
        entryCodecInfo,

        entryResolution,
        entryPlayingBitrate,
        entryVideoBitrate,
        entryAudioBitrate,

        entryFPS,
        entryLatency,
        entryFrameCount,
        entryFramesDropped,
        entryCodecError,
        entryStreamError
    )

    // ################################################################################
    // PUBLIC FUNCTIONS
    // ################################################################################

    fun reset() {
        // Clears every row and the decoder state, then notifies immediately so the listener sees
        // the empty values without waiting for the debounce window.
        for (entry in allEntries) {
            entry.value = ""
        }
        mFramesDropped = -1
        mAudioDecoderType = null
        mVideoDecoderType = null
        notifyListener()
    }

    /**
     * Only a change by equals updates the row and notifies. A debounced update that falls inside
     * the window is still stored and goes out with the next notification.
     */
    private fun setValueConditional(
        entry: PlayerAnalyticsEntry,
        value: String?,
        debounce: Boolean = true
    ) {
        if (entry.value != value) {
            entry.value = value
            if (debounce) {
                notifyListenerDebounce()
            } else {
                notifyListener()
            }
        }
    }

    /**
     * Pushes the current rows to the new listener straight away; a null listener simply stops
     * notifications.
     */
    fun setAnalyticsListener(analyticsListener: MinervaPlayer.AnalyticsListener?) {
        this.analyticsListener = analyticsListener
        notifyListener()
    }

    /**
     * Sets the streamed quality info
     */
    fun setResolution(value: String?) {
        setValueConditional(entryResolution, value)
    }

    fun setFPS(value: String?) {
        setValueConditional(entryFPS, value)
    }

    fun setContentUrl(value: String?) {
        setValueConditional(entryContentUrl, value)
    }

    fun setVideoBitrate(value: String?) {
        setValueConditional(entryVideoBitrate, value)
    }

    fun setAudioBitrate(value: String?) {
        setValueConditional(entryAudioBitrate, value)
    }

    fun setLatency(value: String?) {
        setValueConditional(entryLatency, value)
    }

    fun setDeviceIP(value: String?) {
        setValueConditional(entryDeviceIP, value)
    }

    /**
     * Example after reset: mFramesDropped is -1, so this raises it to 0 and shows "0" before the
     * frame count itself is set.
     */
    fun setFrameCount(frameCount: Int) {
        if (mFramesDropped == -1) {
            countFrameDropped()
        }
        setValueConditional(entryFrameCount, frameCount.toString())
    }

    /**
     * Bypasses setValueConditional because the count changes on every call. Without a prior reset,
     * the first call shows 1 because the field starts at 0.
     */
    fun countFrameDropped() {
        entryFramesDropped.value = (++mFramesDropped).toString()
        notifyListenerDebounce()
    }

    /**
     * Sets the encoded info
     */
    fun setCodecInfo(codec: String?) {
        setValueConditional(entryCodecInfo, codec)
    }

    /**
     * Sets the used, playing bitrate
     */
    fun setPlayingBitrate(playingBitrate: String?) {
        setValueConditional(entryPlayingBitrate, playingBitrate)
    }

    /**
     * Both decoder types are kept separately because the single decoder row combines them, and
     * decoderChanged rebuilds that row after either one changes.
     */
    fun setAudioDecoderType(value: String?) {
        if (value != mAudioDecoderType) {
            mAudioDecoderType = value
            decoderChanged()
        }
    }

    fun setVideoDecoderType(value: String?) {
        if (value != mVideoDecoderType) {
            mVideoDecoderType = value
            decoderChanged()
        }
    }

    /**
     * Errors skip the debounce so they reach the listener at once.
     */
    fun setStreamError(error: String?) {
        setValueConditional(entryStreamError, error, false)
    }

    fun setCodecError(error: String?) {
        setValueConditional(entryCodecError, error, false)
    }

    // ################################################################################
    // PRIVATE FUNCTIONS
    // ################################################################################

    private fun notifyListenerDebounce() {
        val currentTimeMillis = System.currentTimeMillis()
        // Example: after a notification at 10000 ms, a change at 12000 is only stored, while one
        // at 13000 notifies and restarts the window.
        if (currentTimeMillis >= lastNotifyTS + 3 * 1000) {
            lastNotifyTS = currentTimeMillis
            notifyListener()
        }
    }

    private fun notifyListener() {
        analyticsListener?.onAnalyticsEvent(allEntries)
    }

    /**
     * Examples: audio "sw" with video "sw" gives "sw"; audio "sw" with video "hw" gives "audio/sw,
     * video/hw"; only video "hw" gives "video/hw"; both null or blank clears the row. The result
     * goes through the debounced path.
     */
    fun decoderChanged() {
        val mNameBuilder = java.lang.StringBuilder()
        val audio = mAudioDecoderType
        val video = mVideoDecoderType
        if (!(audio.isNullOrBlank() && video.isNullOrBlank())) {
            // Equal non-blank names are shown once, with no prefixes.
            if (audio == video) {
                mNameBuilder.append(video)
            } else {
                if (audio.isNullOrBlank().not()) {
                    mNameBuilder.append("audio/").append(audio)
                }
                if (video.isNullOrBlank().not()) {
                    // The separator is added only when an audio part came first.
                    if (mNameBuilder.isNotEmpty()) {
                        mNameBuilder.append(", ")
                    }
                    mNameBuilder.append("video/").append(video)
                }
            }
        }
        ItvLog.d(TAG, "decoderChanged: $mNameBuilder")
        setValueConditional(entryDecoderType, mNameBuilder.toString())
    }
}
