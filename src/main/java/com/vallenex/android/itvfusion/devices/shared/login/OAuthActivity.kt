/*
 * Runs an OAuth login in a Custom Tab and returns the result to its caller as an activity result.
 * getStartIntent first adds this app's redirect scheme to the JSON "state" parameter of the auth
 * URL. onCreate opens that URL, and the redirect comes back through onNewIntent, whose "token"
 * query parameter is parsed into CognitoCredentials and returned with RESULT_OK. onStop and
 * onResume together detect a return to the foreground with no redirect and cancel in that case.
 * Every path ends in finishResultOk or finishResultCancel, which set the result and then finish.
 */
package com.vallenex.android.itvfusion.devices.shared.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.vallenex.android.itvfusion.R
import com.vallenex.android.login.CognitoCredentials
import com.vallenex.android.utils.ItvLog
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class OAuthActivity : AppCompatActivity() {

    /**
     * The pending delayed check started in onResume; it is cancelled and replaced on each resume.
     */
    private var launchedJob: Job? = null
    /**
     * Set when the activity stops, because the tab is then in front. Cleared when a redirect
     * intent arrives.
     */
    private var waitingForNewIntent = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ItvLog.d(TAG, "onCreate, savedInstanceState=$savedInstanceState")

        // A recreated activity does not resume the login flow; it cancels at once.
        if (savedInstanceState == null) {
            intent.getStringExtra(KEY_AUTH_URL)?.let { authUrl ->
                ItvLog.d(TAG, "onCreate, authUrl=$authUrl")
                val toolbarColor: Int =
                    ContextCompat.getColor(this, R.color.common_background)
                // This local intent shadows Activity.intent inside the let block.
                val intent = CustomTabsIntent.Builder()
                    // Disable some Chrome specific features
                    .setBookmarksButtonEnabled(false).setDownloadButtonEnabled(false)
                    .setDefaultColorSchemeParams(
                        CustomTabColorSchemeParams.Builder().setToolbarColor(toolbarColor).build()
                    ).build()
                intent.launchUrl(this, authUrl.toUri())
            } ?: run {
                ItvLog.d(TAG, "onCreate, authUrl not provided!")
                // Without a URL there is nothing to open, so the activity cancels with a null
                // message.
                finishResultCancel()
            }
        } else {
            finishResultCancel()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        waitingForNewIntent = false
        // The token must be in a form CognitoCredentials.parse accepts; a JSONException falls
        // through to the plain cancel.
        val token = intent?.data?.getQueryParameter("token")
        ItvLog.d(TAG, "onNewIntent, intent=$intent")
        // The query is cleared before logging so the token never appears in the log.
        ItvLog.d(TAG, "onNewIntent, intent?.data=${intent?.data?.buildUpon()?.clearQuery()?.build()}")
        ItvLog.d(TAG, "onNewIntent, token present=${token != null}")
        token?.let {
            try {
                with(CognitoCredentials.parse(it)) {
                    ItvLog.d(TAG, "CognitoCredentials: $mnEdgeEndPoint:$mnProviderId")
                    // An empty or null mnError counts as success; otherwise the error text becomes
                    // the cancel message.
                    if (mnError.isNullOrEmpty()) {
                        finishResultOk(this)
                    } else {
                        finishResultCancel(mnError)
                    }
                }
                // Returning here skips the fallback cancel after a parsed result has been
                // delivered.
                return
            } catch (e: JSONException) {
                ItvLog.e(TAG, "Unable to parse CognitoCredentials", e)
            }
        }
        // Reached when there is no token or parsing failed.
        finishResultCancel()
    }

    override fun onResume() {
        super.onResume()
        ItvLog.d(TAG, "onResume, waitingForNewIntent=$waitingForNewIntent")
        // Cancelling first ensures only one check is pending across repeated resumes.
        launchedJob?.cancel()
        launchedJob = lifecycleScope.launch {
            // The 800 ms delay gives onNewIntent time to arrive and clear the flag before the
            // check runs.
            delay(800)
            // On the first resume the flag is still false, so the check does nothing. After a
            // stop, a resume with no redirect still waiting cancels the login.
            if (waitingForNewIntent && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) && !isFinishing) {
                ItvLog.d(TAG, "onResume, call finishResultCancel()")
                finishResultCancel()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        ItvLog.d(TAG, "onPause")
    }

    override fun onStop() {
        super.onStop()
        ItvLog.d(TAG, "onStop")
        // Arms the timeout check for the next resume.
        waitingForNewIntent = true
    }

    override fun onDestroy() {
        super.onDestroy()
        ItvLog.d(TAG, "onDestroy")
    }

    private fun finishResultOk(credentials: CognitoCredentials) {
        setResult(RESULT_OK, Intent().putExtra(KEY_CREDENTIALS, credentials))
        finish()
    }

    /**
     * The message extra is null unless a server error is passed in.
     */
    private fun finishResultCancel(message: String? = null) {
        setResult(RESULT_CANCELED, Intent().putExtra(KEY_MESSAGE, message))
        finish()
    }

    companion object {
        private const val TAG = "OAuthActivity"
        private const val KEY_AUTH_URL = "auth_url"
        const val KEY_CREDENTIALS = "credentials"
        const val KEY_MESSAGE = "message"

        fun getStartIntent(context: Context, authUrl: String): Intent =
            addCustomRedirect(authUrl, "${context.packageName}://oauth").also {
                ItvLog.d(TAG, "finalUrl: $it")
            }.let {
                Intent(context, OAuthActivity::class.java).putExtra(KEY_AUTH_URL, it)
            }

        /**
         * Example: state {"a":1} becomes {"a":1,"web_endPoint":"<package>://oauth"}. The URL is
         * returned unchanged when state is missing or empty, when it already has web_endPoint, or
         * when anything throws, such as state not being JSON.
         */
        private fun addCustomRedirect(url: String, redirectUrl: String): String {
            val fixedUrl = try {
                val uri = url.toUri()
                val state = uri.getQueryParameter("state")
                if (state.isNullOrEmpty()) {
                    return url
                }
                JSONObject(state).apply {
                    if (has("web_endPoint")) {
                        return url
                    }
                    put("web_endPoint", redirectUrl)
                }.toString().let { newState ->
                    uri.queryParameterNames.let {
                        // Rebuilds the query in the original name order and replaces only state.
                        // Each name is written once, with its first value.
                        uri.buildUpon().clearQuery().apply {
                            for (param in it) {
                                appendQueryParameter(
                                    param,
                                    if (param == "state") newState
                                    else uri.getQueryParameter(param)
                                )
                            }
                        }.build().toString()
                    }
                }
            } catch (e: Exception) {
                // On failure the original URL is used, so the login still starts without the
                // redirect entry.
                e.printStackTrace()
                url
            }
            return fixedUrl
        }
    }
}
