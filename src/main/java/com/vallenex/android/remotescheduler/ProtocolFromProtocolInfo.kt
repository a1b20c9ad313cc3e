/*
 * Reads the "protocol" entry from a protocol-info string parsed by RecAsset.parseProtocolInfo. It
 * yields an empty string when that key is absent.
 */
package com.vallenex.android.remotescheduler

import com.vallenex.android.interfaces.ResponseDataMapper

class ProtocolFromProtocolInfo : ResponseDataMapper.ValueTransformation<String, String>(
    "", ""
) {
    override fun transform(value: String): String {
        val parsed = RecAsset.parseProtocolInfo(value)
        return if (parsed.containsKey("protocol")) {
            parsed["protocol"]!!
        } else {
            ""
        }
    }
}
