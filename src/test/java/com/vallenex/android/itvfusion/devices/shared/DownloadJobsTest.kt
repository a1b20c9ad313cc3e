package com.vallenex.android.itvfusion.devices.shared

import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import com.vallenex.android.AppUser
import com.vallenex.android.openFromDrawer
import com.vallenex.android.itvfusion.R
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The Downloads list's actions on a downloadable title of the subscription, as a user reaches them from the app's
 * start. The downloader stand-in refuses its licence when it opens the download, before any progress, so the
 * title never shows downloading or paused (no Pause or Resume); the list shows it failed, and Cancel is offered
 * only while a retried title waits its turn.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadJobsTest {

    /** Downloads The Long Road from its details (allowing mobile data) and opens the Downloads list, where it shows failed. */
    private fun AppUser.downloadTheLongRoad() {
        await { sees("The Long Road") }
        tap("The Long Road")
        await { sees("Download (2.0 GB)") }
        tap("Download (2.0 GB)")
        await { sees("App settings") }
        tap("App settings")
        await { sees("Download over") }
        tap("Download over")
        await { sees("Wi-Fi and mobile data") }
        tap("Wi-Fi and mobile data")
        back()
        await { sees("Download (2.0 GB)") }
        tap("Download (2.0 GB)")
        await { sees("Delete download") }
        back()
        await { sees("See all") }
        openFromDrawer("Downloads")
        await { sees("Failed") }
    }

    /** The title's menu in the Downloads list, then [entry] in it. */
    private fun AppUser.fromRowMenu(entry: String) {
        tap(R.id.download_icon_view)
        await { sees(entry) }
        tap(entry)
    }

    /**
     * A downloadable title of the subscription offers Download; once downloads may use mobile data, the download
     * manager takes it (the subscription grants the title) and the details offer to delete the download. The
     * downloader refuses its licence and the Downloads list shows the title failed; Delete in its row's menu takes
     * the title off the list.
     */
    @Test
    fun aDownloadableTitleIsTakenByTheDownloadManager() = AppUser.signedIn(4).use { user ->
        user.downloadTheLongRoad()
        user.fromRowMenu("Delete")
        user.await { user.sees("Delete this download?") }
        user.tap("OK")
        user.await { !user.sees(R.id.download_icon_view) }
    }

    /**
     * Retry download in the failed title's menu hands it to the downloader once more, whose licence refusal leaves the
     * title failed again (not in progress). Retried once more, the title waits its turn (Pending, for the 2.5 s before
     * the manager takes it): its menu then offers Cancel download, which takes it off the list.
     */
    @Test
    fun retryingAFailedDownloadEndsInTheLicenceRefusal() = AppUser.signedIn(4).use { user ->
        user.downloadTheLongRoad()
        user.fromRowMenu("Retry download")
        user.await { user.sees("In progress") || user.sees("Pending") }
        user.await { user.sees("Failed") }

        user.fromRowMenu("Retry download")
        user.await { user.sees("Pending") }
        user.fromRowMenu("Cancel download")
        user.await { !user.sees(R.id.download_icon_view) }
    }

    /** The Downloads screen's way to more titles: the VOD grid with the downloadable filter applied lists only those; its filters open and close. */
    @Test
    fun theDownloadableGridListsOnlyDownloadableTitles() = AppUser.signedIn(4).use { user ->
        user.openFromDrawer("Downloads")
        user.tap("Browse downloadable titles")

        user.await { user.sees("Little Robots") }
        assertEquals(ItvFragmentType.VOD, (user.activity as SharedMain).currentFragment.type)
        assertEquals(2, user.activity.findViewById<RecyclerView>(R.id.vod_filters_content_recycler_view)!!.adapter!!.itemCount)
        user.await { user.sees("Filters") }
        user.tap("Filters")
        user.await { user.sees("Done") }
        user.tap("Done")
        user.await { !user.sees("Done") }
    }

    /** The downloadable grid's page fails to load (no backoffice): Retry asks again for the downloadable titles, not for all titles. */
    @Test
    fun retryingAFailedPageKeepsTheDownloadableFilter() = AppUser.signedIn(4).use { user ->
        user.openFromDrawer("Downloads")
        user.server!!.close()
        user.tap("Browse downloadable titles")
        user.await { user.sees(R.id.vod_filter_retry_btn) }

        val asked = CopyOnWriteArrayList<String>()
        val backoffice = HttpServer.create(InetSocketAddress("127.0.0.1", 8080), 0)
        backoffice.createContext("/api/content/filter") { asked += it.requestURI.rawQuery.orEmpty(); it.sendResponseHeaders(503, -1); it.close() }
        backoffice.start()
        try {
            user.tap(R.id.vod_filter_retry_btn)
            user.await { asked.isNotEmpty() }
        } finally {
            backoffice.stop(0)
        }
        assertTrue(asked[0], asked[0].contains("filters=1201"))
    }
}
