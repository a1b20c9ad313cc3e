package com.vallenex.android.itvfusion.devices.shared

import android.content.Context
import android.content.res.Resources
import com.vallenex.android.backoffice.session.SessionDataManager
import com.vallenex.android.itvfusion.R
import kotlin.jvm.JvmStatic

object AppStates {
    private const val TAG = "AppStates"

    /**
     * Stays false until create runs, so isWelcomeState writes before then are dropped.
     */
    private var haveWelcomePage = false

    /**
     * Determines whether we're in the `Welcome` view state.
     *
     * Setting it only takes effect when the welcome page is enabled.
     */
    @JvmStatic
    var isWelcomeState: Boolean = false
        set(value) {
            // Writes are ignored silently when the welcome page is disabled, so the value remains
            // false.
            if (haveWelcomePage) {
                field = value
            }
        }

    /**
     * Resources resolved from the context passed to [create].
     *
     */
    private lateinit var resources: Resources

    /**
     * The default **usernameType** to use if not customized.
     *
     */
    private lateinit var usernameType: SessionDataManager.UsernameType

    /**
     * Internal method used to initialize state **outside** an `Activity` context.
     *
     * @param context The [Context] to use when initializing state.
     */
    @JvmStatic
    fun create(context: Context) {
        // Must run before anything reads resources or usernameType, which throw while unset.
        resources = context.resources

        // Associates configured default username type from strings.
        val usernameValue = resources.getString(R.string.default_username_type)
        usernameType = SessionDataManager.UsernameType.getByValue(usernameValue)
        // Read after usernameType, so a throw from getByValue leaves the welcome flag at its old
        // value.
        haveWelcomePage = resources.getBoolean(R.bool.present_welcome_page)
    }
}
