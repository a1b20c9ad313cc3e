/*
 * Turns a boolean encryption flag into the label "Some" or "None"; the defaults are false and
 * "None".
 */
package com.vallenex.android.remotescheduler

import com.vallenex.android.interfaces.ResponseDataMapper

class EncryptedFlagTransformation : ResponseDataMapper.ValueTransformation<Boolean, String>(
    false, "None"
) {
    override fun transform(value: Boolean): String {
        return if(value) "Some" else "None"
    }
}
