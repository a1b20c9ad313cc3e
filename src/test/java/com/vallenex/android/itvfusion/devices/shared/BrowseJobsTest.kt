package com.vallenex.android.itvfusion.devices.shared

import android.app.SearchManager
import android.database.Cursor
import android.net.Uri
import android.widget.TextView
import com.vallenex.android.AppUser
import com.vallenex.android.itvfusion.R
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType
import com.vallenex.android.openFromDrawer
import com.vallenex.android.scroll
import com.vallenex.android.submit
import com.vallenex.android.touchEpgCell
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * Browsing as a user does it, signed in through the login screen against the stand-in: a deep link,
 * Home's stripes, a stripe's grid, details of a film and of a series, search (typed, from a genre,
 * suggestions) and the watchlist. A tall phone shows Home's stripes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class BrowseJobsTest {

    /**
     * Only valid while the activity in front is SharedMain: the cast fails on any other screen,
     * such as the profile chooser.
     */
    private fun AppUser.screen() = (activity as SharedMain).currentFragment.type

    @Test
    fun theDeepLinkOfTheLaunchIntentOpensItsScreen() = AppUser.launch("itvfusion://content/vod", 4).use { user ->
        user.await { user.sees("All titles") }
        assertEquals(ItvFragmentType.VOD_STOREFRONT, user.screen())
    }

    /**
     * A link opened while signed in goes through the profile chooser; the profile picked there opens the linked page,
     * whose Back goes to its landing page: the main screen from before the link is gone.
     * A link to Home opens Home, the landing page: one Back there leaves.
     */
    @Test
    fun aLinkOpenedWhileSignedInOpensItsScreen() = AppUser.signedIn(4).use { user ->
        val earlier = user.activity
        user.open("itvfusion://content/vod")
        user.await { user.sees("Who is watching?") }
        user.tap("Parent")
        user.await { user.activity is SharedMain && user.sees("All titles") }
        assertEquals(ItvFragmentType.VOD_STOREFRONT, user.screen())
        user.back()
        user.await { user.screen() == ItvFragmentType.RECOMMENDATIONS }
        // The main screen from before the link is destroyed, not kept below the linked page.
        assertTrue(earlier.isDestroyed)
        val main = user.activity
        user.open("itvfusion://content/home")
        user.await { user.sees("Who is watching?") }
        user.tap("Parent")
        // Waits for both: the old main screen destroyed and the new one showing Home.
        user.await { user.activity is SharedMain && main.isDestroyed && user.screen() == ItvFragmentType.RECOMMENDATIONS }
        val home = user.activity
        user.back()
        // Home is the landing page, so a single Back finishes the activity.
        assertTrue(home.isDestroyed)
    }

    /** Home's stripes, and an item of the "Picks" stripe that leads to a stripe: the grid of that stripe. */
    @Test
    fun homeShowsItsStripesAndAPickOpensTheGridOfItsStripe() = AppUser.signedIn(4).use { user ->
        user.await { user.sees("Movies") && user.sees("Series") && user.sees("Channels") }
        // "All series" lies below the first stripes, so the gallery is scrolled first.
        user.scroll(R.id.vod_expanded_galleries)
        user.await { user.sees("All series") }
        user.tap("All series")
        // "Picks" gone shows that Home was left, not just that the grid's title became visible.
        user.await { user.sees("Harbour Town") && !user.sees("Picks") }
        assertEquals(ItvFragmentType.VOD, user.screen())
    }

    /** "See all" of a Home stripe opens the grid of its titles. */
    @Test
    fun seeAllOpensTheGridOfAStripe() = AppUser.signedIn(4).use { user ->
        user.await { user.sees("See all") }
        user.tap("See all")
        user.await { user.sees("Harbour Town") && !user.sees("Channels") }
        assertEquals(ItvFragmentType.VOD, user.screen())
    }

    /** A film's details; a series' details open on its first episode, list the season's episodes and switch season. */
    @Test
    fun detailsOfAFilmAndOfASeriesWithItsSeasonsAndEpisodes() = AppUser.signedIn(4).use { user ->
        user.await { user.sees("The Long Road") }
        user.tap("The Long Road")
        user.await { user.sees("A journey across the country.") }
        // a film has no other ways to watch: no untitled, empty gallery
        assertFalse(user.sees(R.id.details_sources))
        user.back()
        user.await { user.sees("Harbour Town") }
        user.tap("Harbour Town")
        user.await { user.sees("S01 E01 | Arrival") && user.sees("2. The Storm") && user.sees("Season 1") }
        user.tap("2. The Storm")
        user.await { user.sees("S01 E02 | The Storm") }
        user.scroll(R.id.details_season_content, sideways = true)
        user.await { user.sees("Season 2") }
        user.tap("Season 2")
        user.await { user.sees("S02 E01 | Return") }
    }

    /** A programme's details list its other airings ("Other ways to watch"); the airing picked there shows on the details. */
    @Test
    fun anotherAiringPickedOnAProgrammesDetailsShowsThatAiring() = AppUser.signedIn(4).use { user ->
        user.openFromDrawer("Live TV")
        user.touchEpgCell(0) { user.sees("Other ways to watch") }
        // the first airing listed: its day and hour, as the details show a programme's start
        val airing = listOf(R.id.source_time_value_day, R.id.source_time_value_hour).joinToString(",") { user.activity.findViewById<TextView>(it).text }
        assertTrue(user.sees(user.activity.findViewById<TextView>(R.id.source_time_value_hour).text.trim().toString()))
        user.tap(R.id.source_time_value_day)
        user.await { user.sees(airing) }
    }

    /** A typed query lists its matches, a match tapped shows its details; one that matches nothing says so; BACK leaves the screen. */
    @Test
    fun aSearchListsWhatMatchesOrSaysNothingDoesAndBackLeavesIt() = AppUser.signedIn(4).use { user ->
        user.await { user.sees("Search") }
        user.tap("Search")
        user.await { user.screen() == ItvFragmentType.SEARCH }
        user.type(R.id.search_src_text, "road")
        user.submit(R.id.search_src_text)
        user.await { user.sees("On demand") && user.sees("The Long Road") && !user.sees("Night Harbour") }
        user.tap("The Long Road")
        user.await { user.sees("A journey across the country.") && user.sees(R.id.toolbar_details_title) }
        // The toolbar shows the title followed by its year in parentheses.
        assertEquals("The Long Road (2019)", user.activity.findViewById<TextView>(R.id.toolbar_details_title).text.toString())
        user.back()
        user.await { user.screen() == ItvFragmentType.SEARCH }
        user.type(R.id.search_src_text, "zzzz")
        user.submit(R.id.search_src_text)
        user.await { user.sees("Nothing found for 'zzzz'") }
        user.back()
        // The second Back leaves search and returns to Home.
        user.await { user.sees("Movies") }
    }

    /** A genre on a film's details searches for the titles of that genre. */
    @Test
    fun aGenreOnTheDetailsSearchesForItsTitles() = AppUser.signedIn(4).use { user ->
        user.await { user.sees("The Long Road") }
        user.tap("The Long Road")
        user.await { user.sees("Drama") }
        user.tap("Drama")
        user.await { user.screen() == ItvFragmentType.SEARCH && user.sees("The Long Road") && !user.sees("Mountain Road") }
    }

    /** Android's search asks the app's suggestion provider as SearchManager.getSuggestions does: the matches' titles. */
    @Test
    fun theSuggestionsOfAQueryAreItsMatches() = AppUser.signedIn(4).use { user ->
        user.await { user.sees("Movies") }
        // The same URI SearchManager builds: the provider's authority, the suggest query path and
        // a limit of 10.
        val uri = Uri.parse("content://" + user.activity.getString(R.string.search_provider_authority) + "/"
                + SearchManager.SUGGEST_URI_PATH_QUERY + "?" + SearchManager.SUGGEST_PARAMETER_LIMIT + "=10")
        val titles = ArrayList<String>()
        // The query runs on its own thread while await keeps polling. titles is read only after
        // isAlive turns false, and a thread's end happens-before that check, so its writes are
        // seen.
        val asking = thread {
            user.activity.contentResolver.query(uri, null, " ?", arrayOf("road"), null)!!.use { cursor: Cursor ->
                while (cursor.moveToNext()) titles += cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1))
            }
        }
        user.await { !asking.isAlive }
        // Compared as sets, so order and duplicate rows do not matter.
        assertEquals(setOf("The Long Road", "Mountain Road"), titles.toSet())
    }

    /** A title added on its details is listed in Home's watchlist; removed, the watchlist is empty again. */
    @Test
    fun aTitleAddedToTheWatchlistIsListedOnHomeUntilRemoved() = AppUser.signedIn(4).use { user ->
        user.await { user.sees("The Long Road") }
        user.tap("The Long Road")
        user.await { user.sees("Add to watchlist") }
        user.tap("Add to watchlist")
        user.await { user.sees("Remove from watchlist") }
        user.back()
        user.await { user.sees("Movies") }
        // The scroll is repeated on each poll, because the stripe can reload and reset between
        // polls.
        user.await { user.scroll(R.id.vod_expanded_galleries); user.sees("The Long Road") && !user.sees("Your watchlist is empty") }
        user.tap("The Long Road")
        user.await { user.sees("Remove from watchlist") }
        user.tap("Remove from watchlist")
        user.await { user.sees("Add to watchlist") }
        user.back()
        user.await { user.sees("Movies") }
        user.await { user.scroll(R.id.vod_expanded_galleries); user.sees("Your watchlist is empty") }
    }

    /**
     * A title the customer adds to the watchlist on a tablet joins Home's watchlist here (the backoffice tells the app to
     * resync), as the user sees on opening Home again; removed there, it leaves it: the app still hears the relay after its resync.
     */
    @Test
    fun aWatchlistChangeOnAnotherDeviceShowsOnHome() = AppUser.signedIn(4).use { user ->
        val token = JSONObject(send(user, "POST", "/api/login", null, JSONObject().put("username", "demo").put("password", "demo")
            .put("deviceInfo", JSONObject().put("device", JSONObject().put("uuid", "tablet-2"))))).getString("token")
        user.await { user.sees("Your watchlist is empty") }
        send(user, "POST", "/api/favorites/m1", token, JSONObject())
        // Home is left and opened again on each poll so that it reloads its watchlist.
        user.await { user.openFromDrawer("Live TV"); user.openFromDrawer("Home"); user.sees("Watchlist") && !user.sees("Your watchlist is empty") }
        // The removal is sent only after the resync has dropped its old relay subscription, so it
        // tests the relay set up afterwards.
        user.await { "POST /m11/mscs/unregister" in user.server!!.requests } // the resync is over: its old relay subscription gone
        send(user, "DELETE", "/api/favorites/m1", token, null)
        user.await { user.openFromDrawer("Live TV"); user.openFromDrawer("Home"); user.sees("Your watchlist is empty") }
    }

    /** A request to the backoffice as another device of the customer sends it. */
    private fun send(user: AppUser, method: String, path: String, token: String?, body: JSONObject?): String {
        // Any error status makes reading inputStream throw, which fails the test.
        val connection = URL(user.server!!.address + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        // doOutput has to be set before outputStream is used, and only requests with a body set
        // it.
        body?.let { b -> connection.doOutput = true; connection.outputStream.use { it.write(b.toString().toByteArray()) } }
        return connection.inputStream.use { String(it.readBytes()) }
    }
}
