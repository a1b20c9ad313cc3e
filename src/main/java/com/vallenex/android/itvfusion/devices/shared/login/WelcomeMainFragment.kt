/*
 * Shows the same welcome layout as a SharedFragment hosted by a SharedMain activity rather than by
 * the login activity. Unlike the login version, it sets its own background drawable and makes no
 * flipper or background calls to the host. It applies the same phone logo margin and the same
 * register and browse hiding rules. Register opens the external URL. Login and browse post host
 * calls to the clicked view, which either start the Cognito-or-anonymous login or dismiss this
 * fragment. Its SharedFragment overrides return null or false, so it supplies no fragment type,
 * title view, content view or action bar, and it is not a root fragment.
 */
package com.vallenex.android.itvfusion.devices.shared.login

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.vallenex.android.ItvSession
import com.vallenex.android.itvfusion.R
import com.vallenex.android.itvfusion.devices.shared.SharedMain
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType
import com.vallenex.android.itvfusion.devices.shared.fragments.SharedFragment
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils
import com.vallenex.android.itvfusion.devices.shared.views.MinervaButton
import kotlin.math.roundToInt

class WelcomeMainFragment() : SharedFragment<Any>(), View.OnClickListener {
    private var isTablet = false
    private var welcomeBackground: Drawable? = null
    private lateinit var loginButton: MinervaButton
    private lateinit var registerButton: MinervaButton
    private lateinit var browseButton: MinervaButton
    private lateinit var registerUrl: String
    /**
     * Casts on each access, so calls fail if the host is not a SharedMain or the fragment is
     * detached.
     */
    private val parentActivity: SharedMain
        get() = activity as SharedMain

    /**
     * Only delegates to the superclass and adds no setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        inflater.context.setTheme(R.style.CustomLoginActivityTheme)
        val view = inflater.inflate(R.layout.welcome_fragment, container, false)

        // The drawable is loaded with a null theme and kept in a field after being set as the root
        // view's background.
        welcomeBackground = ResourcesCompat.getDrawable(resources, R.drawable.welcome_page_background, null)
        view.background = welcomeBackground
        isTablet = resources.getBoolean(R.bool.tablet)

        // On phones the logo is pushed down to 39% of the screen height
        if (!isTablet) {
            // Scales the full display height, so a 1600 px tall screen gives a 624 px top margin.
            val topMargin = (resources.displayMetrics.heightPixels * 0.39f).roundToInt()
            view.findViewById<View>(R.id.welcome_page_logo).apply {
                val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                layoutParams.setMargins(0, topMargin, 0, 0)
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

        // A blank register_url resource hides the register button, and the click handler below
        // reads the same resource.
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
                AppUtils.goToExternalUrl(activity as Activity, getString(R.string.register_url), context)
            }
            R.id.welcome_login_button -> {

                // Posting runs the host call after the current click dispatch returns, so the host
                // can replace or remove this fragment outside the listener callback.
                view.post {
                    parentActivity.showCognitoOrAnonymousLogin()
                }

            }
            R.id.welcome_browse_button -> {
                view.post {
                    // Browse starts no login; it only asks the host to remove this fragment.
                    parentActivity.dismissFragment()
                }
            }
        }
    }

    private fun haveAnonymous(): Boolean {
        // The browse button stays visible only when the session already holds a non-empty
        // anonymous token.
        return ItvSession.getInstance().anonymousToken.isNotEmpty()
    }

    companion object {
        const val TAG: String = "WelcomeMainFragment"
    }

    /**
     * No fragment type is reported for this screen.
     */
    override fun getType(): ItvFragmentType? {
        return null
    }

    /**
     * Reporting false marks this fragment as not a root fragment for SharedFragment.
     */
    override fun isRootFragment(): Boolean {
        return false
    }

    /**
     * No title view is supplied, which fits the disabled action bar below.
     */
    override fun getTitleView(parent: ViewGroup): View? {
        return null
    }

    override fun isActionBarEnabled(): Boolean {
        return false
    }

    /**
     * Returns null because the whole screen comes from onCreateView rather than SharedFragment's
     * content view.
     */
    override fun getContentView(parent: ViewGroup): View? {
        return null
    }
}
