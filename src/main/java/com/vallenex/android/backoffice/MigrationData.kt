/*
 * Builds a MigrationData from a JSON object, filling missing fields from the current session.
 * parse returns null for null JSON, or when both "sdkConfig" and "url" are empty; a non-empty
 * "sdkConfig" takes priority. An empty accountId falls back to the saved login username, but only
 * when that login's type is ACCOUNT_ID.
 */
package com.vallenex.android.backoffice

import android.text.TextUtils
import com.vallenex.android.ItvSession
import com.vallenex.android.backoffice.session.SessionDataManager
import org.json.JSONObject

data class MigrationData(
    val skdConfigUrl: String,
    val deviceToken: String? = null,
    val accountId: String? = null,
    val legacyAccountId: String? = null,
    val deviceId: String? = null,
    val legacyDeviceId: String? = null,
) {
    companion object {
        fun parse(jsonObject: JSONObject?): MigrationData? {
            if (jsonObject == null) return null

            val sdkConfig =
                jsonObject.optString("sdkConfig")
                    .takeIf { !TextUtils.isEmpty(it) }
                    ?: jsonObject.optString("url")
            if (TextUtils.isEmpty(sdkConfig)) return null

            val sdk = ItvSession.getInstance()

            val prevUserData = sdk.savedLoginData
            var accountId = jsonObject.optString("accountId")
            if (accountId.isEmpty()) {
                if (prevUserData?.type == SessionDataManager.UsernameType.ACCOUNT_ID) {
                    accountId = prevUserData.username
                } else {
                    accountId = ""
                }
            }

            val usersManager = sdk.users
            // An empty accountId selects the primary account; otherwise the account is looked up
            // by id, and its legacyId fills a missing legacyAccountId.
            var currentAccount: UserAccountObject? =
                if (accountId!!.isEmpty()) usersManager.primaryAccount else usersManager.getCurrentAccount(accountId)

            val legacyAccountId = jsonObject.optString("legacyAccountId")
                .takeIf { it.isNotEmpty() }
                ?: currentAccount?.legacyId.orEmpty()

            val legacyDeviceId = jsonObject.optString("legacyDeviceId")
                .takeIf { it.isNotEmpty() }
                ?: sdk.lastLoggedLegacyDeviceId.orEmpty()

            // isNull is true both for an absent key and for JSON null, so deviceToken and deviceId
            // stay null in either case, never an empty string.
            return MigrationData(
                skdConfigUrl = sdkConfig,
                deviceToken = if (jsonObject.isNull("deviceToken")) null else jsonObject.optString("deviceToken"),
                accountId = accountId,
                legacyAccountId = legacyAccountId,
                deviceId = if (jsonObject.isNull("deviceId")) null else jsonObject.optString("deviceId"),
                legacyDeviceId = legacyDeviceId,
            )
        }
    }

}
