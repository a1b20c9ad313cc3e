/*
 * Reads the "encryption" entry from a protocol-info string parsed by RecAsset.parseProtocolInfo.
 * It yields "None" when that key is absent.
 */
package com.vallenex.android.remotescheduler

import com.vallenex.android.interfaces.ResponseDataMapper

class EncryptionFromProtocolInfo : ResponseDataMapper.ValueTransformation<String, String>(
    "", "None"
) {
    override fun transform(value: String): String {
        val parsed = RecAsset.parseProtocolInfo(value)
        return if (parsed.containsKey("encryption")) {
            parsed["encryption"]!!
        } else "None"
    }
}
