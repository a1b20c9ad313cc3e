package com.vallenex.android.itvfusion.devices.shared.login

import android.content.SharedPreferences
import com.vallenex.android.AppUser
import com.vallenex.android.ItvSession
import com.vallenex.android.itvfusion.R
import com.vallenex.android.openFromDrawer
import com.vallenex.android.settle
import com.vallenex.android.tapInRow
import com.vallenex.android.typeInDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The login jobs as a user does them from the app's start, against the stand-in backoffice. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {

    /** From browsing (the app's start) to the profile chooser: the drawer's Sign in, Log in, then user and password. */
    private fun AppUser.logIn() {
        logInFromBrowsing()
        await { sees("Who is watching?") }
    }

    private val AppUser.onMainScreen get() = activity.javaClass.simpleName == "MainActivity"

    /** Logs in, picks Parent and opens the main screen's drawer. */
    private fun AppUser.openDrawerAsParent() {
        logIn()
        tap("Parent")
        await { onMainScreen }
        tap("Navigate up")
        settle()
    }

    /** At the predefined server the app starts browsing; the drawer's Sign in opens the welcome page, whose Browse goes back to browsing and Log in to the login form. */
    @Test
    fun theAppStartsBrowsingAndSignsInFromTheWelcomePage() {
        AppUser.launch(null, 4).use { user ->
            user.await { user.onMainScreen }
            assertTrue(ItvSession.getInstance().sessionData.isAnonymousLogin)
            user.openFromDrawer("Sign in")
            user.await { user.sees("Browse") }
            user.tap("Browse")
            user.await { !user.sees("Browse") }
            user.logIn()
            user.tap("Parent")
            user.await { user.onMainScreen && !ItvSession.getInstance().sessionData.isAnonymousLogin }
        }
    }

    /** The password the login form hands on to the sign-in is kept in the preferences encrypted, not as typed. */
    @Test
    fun theLoginFormKeepsThePasswordItHandsOnEncrypted() {
        AppUser.launch(null, 4).use { user ->
            val preferences = ItvSession.getInstance().preferences
            val kept = mutableListOf<String>()
            val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
                if (key == "password_from_anon") prefs.getString(key, null)?.let { kept.add(it) }
            }
            preferences.registerOnSharedPreferenceChangeListener(listener)
            user.logIn()
            preferences.unregisterOnSharedPreferenceChangeListener(listener)
            assertTrue(kept.isNotEmpty())
            assertFalse(kept.contains("demo"))
        }
    }

    /** Without a backoffice the browse login fails: Try again fails again, Maybe later opens the welcome page, whose Log in shows the login form. */
    @Test
    fun aFailedBrowseLoginLeadsToTheWelcomePageAndTheLoginForm() {
        AppUser.launch(null, -1).use { user ->
            user.await { user.sees("Try again") }
            val failed = user.activity.findViewById<android.view.View>(R.id.try_again)
            user.tap("Try again")
            user.await { user.sees("Try again") && user.activity.findViewById<android.view.View>(R.id.try_again) !== failed }
            user.tap("Maybe later")
            user.await { user.sees("Browse") && user.sees("Log in") }
            user.tap("Log in")
            user.await { user.sees(R.id.login_text_title) } // the form of the server's last known level (M11: the operator step)
        }
    }

    /** Kids' More, Edit name behind its PIN: "Children" is saved and listed. */
    private fun AppUser.renameKids() {
        tapInRow("Kids", "More")
        tap("Edit name")
        typeInDialog("0000")
        tap("OK")
        await { sees(R.id.et_username) }
        type(R.id.et_username, "Children")
        tap("Done")
        await { !sees(R.id.et_username) && sees("Children") }
    }

    /** Kids asks its own PIN: a wrong one is refused in place, the right one signs the profile in. */
    @Test
    fun aPinProtectedProfileSignsInWithItsPin() {
        AppUser.launch(null, 4).use { user ->
            user.logIn()
            user.tap("Kids")
            user.typeInDialog("1234")
            user.tap("OK")
            assertTrue(user.sees("Wrong PIN"))
            user.typeInDialog("0000")
            user.tap("OK")
            user.await { user.onMainScreen }
            assertEquals("acc-2", ItvSession.getInstance().sessionData.accountId)
        }
    }

    /** Add user asks the master PIN, then the new profile's name; the backoffice creates it and the chooser lists it. */
    @Test
    fun anAddedProfileJoinsTheChooser() {
        AppUser.launch(null, 4).use { user ->
            user.logIn()
            user.tap("Add user")
            user.typeInDialog("1234")
            user.tap("Done")
            user.await { user.sees(R.id.et_username) }
            user.type(R.id.et_username, "Guests")
            user.tap("Create user")
            user.await { !user.sees(R.id.et_username) && user.sees("Guests") }
            assertTrue(user.server!!.requests.contains("POST /api/accounts"))
        }
    }

    /** A profile's More: Edit name and Change avatar, each behind the profile's PIN, are saved by the backoffice. */
    @Test
    fun aProfilesNameAndAvatarChange() {
        AppUser.launch(null, 4).use { user ->
            user.logIn()
            user.renameKids()
            user.tapInRow("Children", "More")
            user.tap("Change avatar")
            user.typeInDialog("0000")
            user.tap("OK")
            user.await { user.sees(R.id.gv_avatars) }
            user.tap(R.id.avatar)
            user.tap("Done")
            // Back on the chooser once saved; not its "Avatar changed" snackbar: queued behind the rename's, Material holds it only weakly and a GC drops it
            user.await { !user.sees(R.id.gv_avatars) && user.sees("Who is watching?") }
            assertEquals(2, user.server!!.requests.count { it == "PUT /api/accounts/acc-2" })
            assertEquals("1", ItvSession.getInstance().users.getCurrentAccount("acc-2")!!.urlUserAvatar)
        }
    }

    /** Delete user behind the master PIN removes the profile from the backoffice and the chooser. */
    @Test
    fun aDeletedProfileLeavesTheChooser() {
        AppUser.launch(null, 4).use { user ->
            user.logIn()
            user.tapInRow("Kids", "More")
            user.tap("Delete user")
            user.typeInDialog("1234")
            user.tap("Delete")
            user.await { user.dialog() == null && !user.sees("Kids") }
            assertTrue(user.server!!.requests.contains("DELETE /api/accounts/acc-2"))
        }
    }

    /**
     * The drawer header's avatar opens the chooser over the main screen: a profile's name edited there is saved in the
     * running session (no new login); the profile picked there (behind its PIN) is signed in through the login screen.
     */
    @Test
    fun aProfilePickedOverTheMainScreenSignsIn() {
        AppUser.launch(null, 4).use { user ->
            user.openDrawerAsParent()
            val logins = user.server!!.requests.count { it == "POST /api/login" }
            user.tap(R.id.drawer_header_user_iv)
            user.settle()
            user.renameKids()
            assertTrue(user.server!!.requests.contains("PUT /api/accounts/acc-2"))
            assertEquals(logins, user.server!!.requests.count { it == "POST /api/login" })
            user.tap("Children")
            user.typeInDialog("0000")
            user.tap("OK")
            user.await { user.activity is SharedLogin }
            user.await { user.onMainScreen }
            assertEquals("acc-2", ItvSession.getInstance().sessionData.accountId)
        }
    }

    /** The backoffice ends the session: the next authorised call is refused and the app goes back to login, which says why; Parent picked there signs in again as Parent (account acc-1, not as a guest). */
    @Test
    fun anExpiredSessionGoesBackToLogin() {
        AppUser.launch(null, 4).use { user ->
            user.logIn()
            user.tap("Parent")
            user.await { user.onMainScreen }
            user.server!!.endSessions()
            user.tap("The Long Road")
            user.await { user.activity is SharedLogin && user.sees("Login failed") }
            user.tap("Dismiss")
            user.tap("Parent")
            user.await { user.onMainScreen }
            assertEquals("acc-1", ItvSession.getInstance().sessionData.accountId)
            assertFalse(ItvSession.getInstance().sessionData.isAnonymousLogin)
        }
    }

    /** From browsing to the M11 operator step: the drawer's Sign in, Log in, then the operator's name. */
    private fun AppUser.chooseOperator(operator: String) {
        openLoginForm()
        type(R.id.operator_name, operator)
        tap("Continue")
    }

    /** M11: an operator with two sign-in providers lists them; the one tapped signs in on its web page and the app logs in with its token. */
    @Test
    fun anM11OperatorsProviderSignsInOnItsWebPage() {
        AppUser.launch(null, 9).use { user ->
            user.chooseOperator("twin")
            user.await { user.sees("Stand-in mail - COGNITO") }
            user.tap("Stand-in mail - COGNITO")
            user.await { user.sees("Who is watching?") }
            user.tap("Parent")
            user.await { user.onMainScreen }
            assertTrue(user.server!!.requests.contains("POST /m11/auth/login"))
        }
    }

    /** An operator without sign-in providers is not configured for sign-in, and says so. */
    @Test
    fun anOperatorWithoutProvidersSaysSignInIsNotConfigured() {
        AppUser.launch(null, 9).use { user ->
            user.chooseOperator("closed")
            user.await { user.sees("Sign-in with this provider is not configured") }
        }
    }

    /** Log out on the chooser over the main screen: back on the login screen, signed out, which starts browsing again. */
    @Test
    fun logOutLeavesForTheLoginScreen() {
        AppUser.launch(null, 4).use { user ->
            user.openDrawerAsParent()
            user.tap(R.id.drawer_header_user_iv)
            user.await { user.sees("Log out") }
            user.tap("Log out")
            user.await { user.activity is SharedLogin }
            user.await { user.onMainScreen && ItvSession.getInstance().sessionData.isAnonymousLogin }
        }
    }
}
