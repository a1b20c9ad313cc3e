/*
 * Decides whether an error reported by the native player SDK belongs to the set that should stop
 * playback. Two overloads cover the two error sources: return codes from player calls and
 * streaming error types. Each overload is a plain membership test over a fixed set of enum values,
 * and any value outside the set yields false.
 */
package com.vallenex.android.playback

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STREAMING_ERROR_TYPE

/**
 * Holds no state; both checks live in the companion object, so callers use them without an
 * instance.
 */
class StopPlaybackErrors {

    companion object {
        /**
         * Returns true for 15 return codes. These cover memory, pointer, JNI, license, certificate
         * and multiple-instance failures, plus source open, play mode, format, data, DivX, DRM,
         * playlist download and uninitialized-source failures. Every other code returns false.
         */
        fun isStopPlaybackError( nRet:VO_OSMP_RETURN_CODE): Boolean {
            return (
                    nRet == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_OUTMEMORY
                            || nRet == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER
                            || nRet == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN
                            || nRet == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI
                            || nRet == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_LICENSE_FAIL
                            || nRet == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_HTTPS_CA_FAIL
                            || nRet == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_MULTIPLE_INSTANCES_NOT_SUPPORTED
                            || nRet == VO_OSMP_RETURN_CODE.VO_OSMP_SRC_ERR_OPEN_SRC_FAIL
                            || nRet == VO_OSMP_RETURN_CODE.VO_OSMP_SRC_ERR_PLAYMODE_UNSUPPORT
                            || nRet == VO_OSMP_RETURN_CODE.VO_OSMP_SRC_ERR_ERROR_DATA
                            || nRet == VO_OSMP_RETURN_CODE.VO_OSMP_SRC_ERR_FORMAT_UNSUPPORT
                            || nRet == VO_OSMP_RETURN_CODE.VO_OSMP_SRC_ERR_DIVXUNSUPPORTED
                            || nRet == VO_OSMP_RETURN_CODE.VO_OSMP_SRC_ERR_DRM_FAIL
                            || nRet == VO_OSMP_RETURN_CODE.VO_OSMP_SRC_ERR_PLAYLIST_DOWNLOAD_FAIL
                            || nRet == VO_OSMP_RETURN_CODE.VO_OSMP_SRC_ERR_SRC_UNINITIALIZE
                    )
        }

        /**
         * Returns true for 10 streaming error types: the DNS and HTTP I/O errors, seven DRM
         * failures ranging from missing support to decrypt and uninit failures, and the unknown
         * error. Every other type returns false.
         */
        fun isStopPlaybackError( streamingError:VO_OSMP_STREAMING_ERROR_TYPE ): Boolean {
            return (
                    streamingError == VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_IO_DNS_ERROR
                            || streamingError == VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_IO_HTTP_ERROR
                            || streamingError == VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_DRM_NOT_SUPPORTED
                            || streamingError == VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_DRM_NO_SDK_LICENSE
                            || streamingError == VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_DRM_HANDLE_NULL_POINTER
                            || streamingError == VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_DRM_INIT_FAIL
                            || streamingError == VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_DRM_KEY_FAIL
                            || streamingError == VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_DRM_DECRYPT_FAIL
                            || streamingError == VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_DRM_UNINIT_FAIL
                            || streamingError == VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_ERROR_UNKNOWN
                    )
        }
    }
}
