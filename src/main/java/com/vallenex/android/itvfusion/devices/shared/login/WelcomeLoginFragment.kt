/*
 * Shows the welcome screen inside a login activity that must be a SharedLogin, because every host
 * call goes through a cast to that type. When the view is created, it tells the host to adjust its
 * flipper and use the welcome background. It then themes and inflates the welcome layout, moves
 * the logo down on phones, and hides the register button when no register URL is set and the
 * browse button when there is no anonymous token. Each click is routed by view id: register opens
 * the external URL, and login and browse both open the host's main login dialog.
 */
package com.vallenex.android.itvfusion.devices.shared.login

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.vallenex.android.ItvSession
import com.vallenex.android.itvfusion.R
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils
import com.vallenex.android.itvfusion.devices.shared.views.MinervaButton
import com.vallenex.android.utils.LoginUtils
import kotlin.math.roundToInt

class WelcomeLoginFragment : Fragment(), View.OnClickListener {
    private var isTablet = false
    private lateinit var loginButton: MinervaButton
    private lateinit var registerButton: MinervaButton
    private lateinit var browseButton: MinervaButton
    private lateinit var registerUrl: String

    /**
     * Evaluated on each access, so it fails whenever the fragment is detached or hosted by an
     * activity that is not a SharedLogin.
     */
    private val loginActivity: SharedLogin
        get() = activity as SharedLogin

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        loginActivity.adjustFlipper(true)
        loginActivity.setLoginBackground(LoginUtils.LoginBackground.WELCOME)
        // The theme is applied to the inflater's context before inflating, so the welcome layout
        // resolves its attributes against the login theme.
        inflater.context.setTheme(R.style.CustomLoginActivityTheme)
        val view = inflater.inflate(R.layout.welcome_fragment, container, false)
        isTablet = resources.getBoolean(R.bool.tablet)

        // On phones the logo is pushed down to 39% of the screen height
        if (!isTablet) {
            // Scales the full display height, so a 2000 px tall screen gives a 780 px top margin.
            val topMargin = (resources.displayMetrics.heightPixels * 0.39f).roundToInt()
            view.findViewById<View>(R.id.welcome_page_logo).apply {
                val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                layoutParams.setMargins(0, topMargin, 0, 0)
                // Reassigning the modified params makes the logo request a new layout with the new
                // margin.
                setLayoutParams(layoutParams)
            }
        }
        registerUrl = resources.getString(R.string.register_url)

        registerButton = view.findViewById(R.id.welcome_register_button)
        registerButton.setOnClickListener(this)

        loginButton = view.findViewById(R.id.welcome_login_button)
        loginButton.setOnClickListener(this)

        browseButton = view.findViewById(R.id.welcome_browse_button)
        browseButton.setOnClickListener(this)

        // A blank register_url resource means registration is not offered.
        if (registerUrl.isEmpty()) {
            registerButton.visibility = View.GONE
        }
        if (!haveAnonymous()) {
            browseButton.visibility = View.GONE
        }
        return view
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.welcome_register_button -> {
                // Reads the string resource again rather than using registerUrl, but both come
                // from the same resource.
                AppUtils.goToExternalUrl(activity as Activity, getString(R.string.register_url), context)
            }
            R.id.welcome_login_button -> {
                loginActivity.showMainLoginDialog();
            }
            R.id.welcome_browse_button -> {
                // Browse differs from login only in clearing the host's skip-anonymous flag before
                // the same dialog is shown.
                loginActivity.setSkipAnonymous(false)
                loginActivity.showMainLoginDialog()
            }
        }
    }

    private fun haveAnonymous(): Boolean {
        // Only the length of the session's anonymous token is checked, and an empty token hides
        // the browse button.
        return ItvSession.getInstance().anonymousToken.isNotEmpty()
    }

    companion object {
        private const val TAG = "WelcomeLoginFragment"
    }
}
