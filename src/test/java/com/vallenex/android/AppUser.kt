/*
 * Drives the app in Robolectric tests the way a person would. launch builds the user and starts
 * the launcher Initializer, and every action (tap, type, back, open, scroll) ends in idle. idle
 * drains the main looper, starts the activities the app asked for and tears down the ones that
 * finish. The activity controllers live in stack (bottom first), stopped marks those already
 * paused and stopped, and callers remembers who started each activity so that its result can go
 * back. Screen lookups read the window manager's root views through roots, then walk them in find
 * and reachable; a failed lookup throws AssertionError with describe's dump of the screen. close
 * destroys every activity and stops the server.
 */
package com.vallenex.android

import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import com.vallenex.android.itvfusion.R
import com.vallenex.android.itvfusion.devices.Initializer
import com.vallenex.android.itvfusion.devices.shared.views.EpgView
import com.vallenex.backoffice.stub.BackofficeStub
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.Closeable
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * A user in front of the app under Robolectric, which plays Android's part: it starts App and the
 * launcher Initializer, starts each activity the app asks for and resumes the one beneath when the
 * front one finishes. The user sees only shown, laid-out views of the windows on screen; a tap goes
 * to the nearest clickable container of the view showing the text or id.
 */
class AppUser private constructor(val server: BackofficeStub?) : Closeable {
    /**
     * Activity controllers in start order, with the front one last; a finishing activity stays
     * here until idle removes and destroys it.
     */
    private val stack = ArrayList<ActivityController<out Activity>>()
    /**
     * Controllers already paused and stopped, so that no controller is paused or stopped twice,
     * and so idle and browse know which one to restart.
     */
    private val stopped = HashSet<ActivityController<out Activity>>()
    /**
     * For each activity started while another ran in front: that caller and the intent used, so
     * that finished can hand back the result.
     */
    private val callers = HashMap<ActivityController<out Activity>, Pair<Activity, Intent>>()

    /** The activity in front. */
    val activity: Activity
        get() = stack.last { !it.get().isFinishing }.get()

    /**
     * Creates the activity that the intent's component names over the stack and takes it to
     * resumed and visible. It throws if the intent has no component or names a class that is not
     * an Activity.
     */
    private fun start(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // CLEAR_TASK only marks the old activities as finishing; the next idle pass destroys them
        // and delivers their results.
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.forEach { it.get().finish() }
        // The caller is the topmost activity still running. It is paused and stopped before the
        // new one is created and is marked stopped, so later teardown skips those steps.
        val caller = stack.lastOrNull { !it.get().isFinishing && it !in stopped }?.also { stopped += it; it.pause().stop() }
        // an activity that finishes in its onCreate is not started, as on Android; the loop destroys it
        stack += Robolectric.buildActivity(cls, intent).create().also { if (it.get().isFinishing) stopped += it else it.start().postCreate(null).resume().visible().topActivityResumed(true) }
            .also { if (caller != null) callers[it] = caller.get() to intent }
    }

    /** A finished activity's result goes back to the one that started it, if that one asked for it. */
    private fun finished(done: ActivityController<out Activity>) {
        // An activity started with no running caller (launcher, link, or one started by an
        // activity that was finishing) has no entry here and gets no result.
        val (caller, intent) = callers.remove(done) ?: return
        // Any failure while delivering the result, such as a caller that never asked for one, is
        // swallowed so that the teardown goes on.
        runCatching { shadowOf(caller).receiveResult(intent, shadowOf(done.get()).resultCode, shadowOf(done.get()).resultIntent) }
    }

    /** Runs the main looper (and its clock) for [ms], starting and finishing activities as Android would. */
    fun idle(ms: Long = 0) {
        // Runs the queued work once, with the clock moved ahead by ms; the loop below handles what
        // that work started or finished.
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(ms))
        // Each pass handles either the next started activity or all the finishing ones, then
        // idles. For example, A finishes and starts B: the first pass starts B with no caller, the
        // second destroys A, and the third finds nothing and breaks.
        while (true) {
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next != null) {
                // An intent with a component is an activity start, and an http(s) link without one
                // goes to the browser; any other intent is dropped.
                if (next.component != null) start(next) else if (next.data?.scheme?.startsWith("http") == true) browse(next.data!!)
            } else if (stack.any { it.get().isFinishing }) {
                stack.filter { it.get().isFinishing }.forEach {
                    stack -= it
                    (if (stopped.remove(it)) it else it.pause().stop()).destroy()
                    // The result is delivered after the finished activity is destroyed and before
                    // the activity beneath resumes.
                    finished(it)
                }
                // The new top is restarted and resumed only if it had been stopped; one that is
                // still running, such as an activity started by the one that finished, is left
                // alone.
                stack.lastOrNull()?.takeIf { stopped.remove(it) }?.restart()?.resume()
            } else break
            // Lets the work posted by these lifecycle calls run before the next check.
            looper.idle()
        }
    }

    /**
     * The browser (a Custom Tab) opens [page] over the app; a redirect to one of the app's own links
     * comes back to the activity that the manifest names for it, to the waiting instance if it is there.
     */
    private fun browse(page: Uri) {
        // The browser covers the app, so the running top activity is paused and stopped.
        stack.lastOrNull { !it.get().isFinishing && it !in stopped }?.let { stopped += it; it.pause().stop() }
        // This is a real HTTP request; the server behind the page must be listening.
        val connection = URL(page.toString()).openConnection() as HttpURLConnection
        // Redirects are not followed, so the page's Location header can be read as its answer.
        connection.instanceFollowRedirects = false
        val target = connection.getHeaderField("Location")?.let(Uri::parse)
        connection.disconnect()
        // With no redirect, or a redirect to another web page, the app stays stopped as behind an
        // open browser. Only a non-http scheme comes back to the app.
        if (target == null || target.scheme!!.startsWith("http")) return
        val intent = Intent(Intent.ACTION_VIEW, target)
        // The manifest's intent filters pick the activity; a link that no activity handles fails
        // here on !!.
        val name = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        // The topmost live instance of that class is reused rather than a new one being started.
        val waiting = stack.lastOrNull { it.get().javaClass.name == name && !it.get().isFinishing }
        if (waiting == null) start(intent.setClassName(RuntimeEnvironment.getApplication(), name))
        else {
            // Moving it to the end of the stack makes it the front for activity and for later
            // starts.
            stack -= waiting
            stack += waiting
            // newIntent delivers the link to the instance. It is restarted only if stopped, which
            // it is when it was the top that the browser covered.
            waiting.newIntent(intent)
            if (stopped.remove(waiting)) waiting.restart().resume()
        }
    }

    /** Opens [link] as a tap on it in another app does: Android starts the app's launcher Initializer with it over the app's screens. */
    fun open(link: String) {
        // The app's activities stay beneath, unlike launch, which begins from a new, empty stack.
        start(Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(), Initializer::class.java))
        idle()
    }

    /** Runs the main looper until [condition] holds, at most 15 s; the app answers on its own threads. */
    fun await(condition: () -> Boolean) {
        // describe runs after the wait, so the message shows the screen as it was when time ran
        // out.
        if (!pumpUntil(condition)) throw AssertionError("not seen in time; on screen:\n" + describe())
    }

    /**
     * Runs the main looper until [condition] holds, at most 15 s besides the time the main thread spends on the app's own
     * work (a cold JVM builds its first screens slowly), 45 s in all; whether it did.
     */
    private fun pumpUntil(condition: () -> Boolean): Boolean {
        val start = System.currentTimeMillis()
        // Time spent inside idle, meaning the app's own main-thread work, which does not count
        // towards the 15 s.
        var working = 0L
        while (!condition()) {
            val now = System.currentTimeMillis()
            // For example, 20 s in total with 8 s inside idle counts as 12 s and keeps waiting; at
            // 45 s in total it gives up regardless.
            if (now - start - working > 15_000 || now - start > 45_000) return false
            idle(10)
            working += System.currentTimeMillis() - now
            // The sleep lets the app's background threads move ahead before the next check.
            Thread.sleep(5)
        }
        return true
    }

    /** The windows on screen, top first: dialogs and popups over the activity. */
    private fun roots(): List<View> {
        // WindowManagerGlobal is a hidden framework class, so its list of window root views
        // (activity decor, dialogs, popups) is read by reflection.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        val front = activity
        // Keeps the shown roots that are the front activity's decor view or whose context, through
        // the ContextWrapper base contexts, is that activity, which leaves out the windows of the
        // activities beneath. mViews lists windows in the order they were added, so reversing it
        // puts the newest first. The stable sortedBy then moves the activity's decor view (true
        // sorts after false) below all of them.
        return views.filterIsInstance<View>().filter { root ->
            root.isShown && (root === front.window.decorView ||
                    generateSequence(root.context) { (it as? ContextWrapper)?.baseContext }.any { it === front })
        }.reversed().sortedBy { it === front.window.decorView } // the activity's own window under its dialogs, also one shown in onCreate
    }

    /**
     * A view counts as seen only if it is shown, laid out with a non-zero size and partly inside
     * its window's visible area.
     */
    private fun seen(v: View) = v.isShown && v.width > 0 && v.height > 0 && v.getGlobalVisibleRect(Rect())

    /** The first shown view that matches, in the windows' order (top first), then in reading order, if nothing drawn over it hides it. */
    private fun find(windows: List<View> = roots(), match: (View) -> Boolean): View? {
        // Depth-first, parent before children. An unseen view hides its whole subtree, while a
        // covered match is passed over but its children are still searched.
        fun walk(v: View): View? {
            if (!seen(v)) return null
            if (match(v) && !covered(v)) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))?.let { return it }
            return null
        }
        return windows.firstNotNullOfOrNull { walk(it) }
    }

    /**
     * The matching view that a touch reaches: in the window in front, or behind it where the windows over it let touches
     * outside them through (a dialog over the activity takes them all); waited for up to 15 s, as a user waits for a
     * progress dialog to end.
     */
    private fun reachable(match: (View) -> Boolean): View? {
        var found: View? = null
        // The result of pumpUntil is not used; after the time limit found is still null, and the
        // callers throw.
        pumpUntil {
            val windows = roots()
            // The first window from the top without FLAG_NOT_TOUCH_MODAL takes every touch, so the
            // search stops with it; -1 means no window is modal and all are searched.
            val modal = windows.indexOfFirst { (it.layoutParams as WindowManager.LayoutParams).flags and WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL == 0 }
            found = find(if (modal < 0) windows else windows.take(modal + 1), match)
            found != null
        }
        return found
    }

    /** A later sibling of the view or of one of its containers, with a background, is drawn over its centre. */
    private fun covered(v: View): Boolean {
        // Only the centre of the visible part is tested, so a view partly under an overlay still
        // counts if its centre is clear.
        val at = Rect().also { v.getGlobalVisibleRect(it) }
        var child = v
        var parent = v.parent
        while (parent is ViewGroup) {
            // Only the siblings after the child (drawn later) can lie over it, and one without a
            // background hides nothing.
            for (i in parent.indexOfChild(child) + 1 until parent.childCount) {
                val over = parent.getChildAt(i)
                val r = Rect()
                if (seen(over) && over.background != null && over.getGlobalVisibleRect(r) && r.contains(at.centerX(), at.centerY())) return true
            }
            child = parent
            parent = parent.parent
        }
        return false
    }

    /**
     * Text is matched ignoring case and, for a TextView, surrounding whitespace; the content
     * description is compared untrimmed.
     */
    private fun shows(v: View, text: String) = (v is TextView && v.text.toString().trim().equals(text, true)) ||
            v.contentDescription?.toString().equals(text, true)

    /**
     * Neither sees waits nor checks modality: a view behind a dialog counts if nothing in its own
     * window covers it.
     */
    fun sees(text: String) = find { shows(it, text) } != null

    fun sees(id: Int) = find { it.id == id } != null

    /** Taps the view showing [text] (or with that content description), once a touch reaches it. */
    fun tap(text: String) = click(reachable { shows(it, text) } ?: throw AssertionError("no \"$text\" on screen:\n" + describe()))

    /**
     * Like tap by text, it waits through reachable for up to about 15 s; name(id) puts the
     * resource entry name in the error.
     */
    fun tap(id: Int) = click(reachable { it.id == id } ?: throw AssertionError("no view ${name(id)} on screen:\n" + describe()))

    /**
     * Climbs from the found view to the first clickable ancestor. When the climb reaches a direct
     * child of an AdapterView, that row gets performItemClick at its position instead. If no view
     * is clickable, the root is clicked.
     */
    private fun click(view: View) {
        var v: View = view
        while (true) {
            val parent = v.parent
            if (parent is AdapterView<*>) {
                val position = parent.getPositionForView(v)
                parent.performItemClick(v, position, parent.getItemIdAtPosition(position))
                break
            }
            if (v.isClickable || parent !is View) {
                v.performClick()
                break
            }
            v = parent
        }
        // The 100 ms lets posted click work run and any activity it starts come up.
        idle(100)
    }

    fun type(id: Int, text: String) {
        // The field is looked up without waiting or checking modality.
        val field = find { it.id == id } ?: throw AssertionError("no field ${name(id)} on screen:\n" + describe())
        (field as? EditText ?: (field as ViewGroup).let { g -> (0 until g.childCount).map(g::getChildAt).filterIsInstance<EditText>().first() })
            .setText(text)
        idle()
    }

    /** BACK, to the window in front. */
    fun back() {
        // The top root, so a dialog over the activity gets BACK first; it throws if no window is
        // shown.
        val top = roots().first()
        top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle(100)
    }

    /**
     * Only Robolectric's latest dialog is checked, so an older dialog still showing under it is
     * not returned.
     */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * NO_ID gives an empty name, and an id without a resource entry falls back to its number.
     */
    private fun name(id: Int) = if (id == View.NO_ID) "" else try {
        activity.resources.getResourceEntryName(id)
    } catch (e: Exception) {
        id.toString()
    }

    /** The shown views of the windows on screen, one a line: id, class and text. */
    fun describe(): String = buildString {
        // Only views with an id or text get a line, but their children are always walked; depth
        // counts the skipped ancestors too.
        fun walk(v: View, depth: Int) {
            if (!seen(v)) return
            val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() } ?: v.contentDescription
            if (v.id != View.NO_ID || text != null) {
                append("  ".repeat(depth)).append(name(v.id)).append(' ').append(v.javaClass.simpleName)
                if (text != null) append(" \"").append(text).append('"')
                append('\n')
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), depth + 1)
        }
        // The first line names the front activity's class.
        append(activity.javaClass.name).append('\n')
        roots().forEach { walk(it, 0) }
        toast()?.let { append("toast: ").append(it).append('\n') }
    }

    /** Saves the window in front as a PNG (Robolectric's native graphics mode draws it). */
    fun savePng(file: File) {
        val top = roots().first()
        // Throws if the top window has zero width or height.
        val bitmap = Bitmap.createBitmap(top.width, top.height, Bitmap.Config.ARGB_8888)
        top.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    override fun close() {
        // Destroys the activities top first; runCatching keeps one failing destroy from leaving
        // the rest, or the server, running.
        stack.reversed().forEach { runCatching { (if (it in stopped) it else it.pause().stop()).destroy() } }
        // server is null when launch was given a negative apiLevel.
        server?.close()
    }

    companion object {
        /**
         * Starts the stand-in backoffice at [apiLevel] (none below 0) on the predefined server's address (127.0.0.1:8080),
         * then the app from its launcher, with [deepLink] if given; with the stand-in there the app starts browsing.
         */
        @JvmStatic
        @JvmOverloads
        fun launch(deepLink: String? = null, apiLevel: Int = 4): AppUser {
            // With apiLevel below 0 no server is started, and the app finds nothing listening.
            val user = AppUser(if (apiLevel < 0) null else BackofficeStub.start(8080, apiLevel))
            val intent = if (deepLink == null) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            else Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))
            // idle starts Initializer and whatever it starts in turn.
            user.start(intent.setClass(RuntimeEnvironment.getApplication(), Initializer::class.java))
            user.idle()
            return user
        }

        /**
         * Launches, signs in from browsing as demo/demo and picks the first profile; returns with the main screen in
         * front. (A link opened after that ([open]) shows the profile chooser; the profile picked there opens the linked page.)
         */
        @JvmStatic
        @JvmOverloads
        fun signedIn(apiLevel: Int = 4): AppUser {
            val user = launch(null, apiLevel)
            // On any failure the user is closed before rethrowing, since the caller never gets it
            // to close, which frees the activities and the server's port.
            try {
                user.logInFromBrowsing()
                // Picks the first profile row in window and reading order.
                user.tap(R.id.ll_item)
                user.await { user.activity.javaClass.simpleName == "MainActivity" }
                return user
            } catch (e: Throwable) {
                user.close()
                throw e
            }
        }
    }

    /** From browsing (the app's start): the drawer's Sign in, then the welcome page's Log in; returns when the login form (M11: its operator step) shows. */
    fun openLoginForm() {
        // Browsing starts at MainActivity, whose toolbar carries the drawer.
        await { activity.javaClass.simpleName == "MainActivity" }
        openFromDrawer("Sign in")
        await { sees(R.id.welcome_login_button) }
        tap(R.id.welcome_login_button)
        // One of the two forms shows: the operator step or the user and password fields.
        await { sees(R.id.operator_name) || sees(R.id.login_user) }
    }

    /**
     * From browsing: the login form, then the operator "demo" (M11: its one provider's sign-in page) or demo/demo;
     * returns when the profile chooser shows.
     */
    fun logInFromBrowsing() {
        openLoginForm()
        // The operator step leads through the provider's page, handled by browse, whose redirect
        // back to the app ends on the profile chooser.
        if (sees(R.id.operator_name)) type(R.id.operator_name, "demo").also { tap(R.id.btn_continue) }
        else {
            type(R.id.login_user, "demo")
            type(R.id.login_pass, "demo")
            tap(R.id.login_button)
        }
        // The profile chooser's rows show ll_item.
        await { sees(R.id.ll_item) }
    }
}

/** Types [text] into the edit field of the dialog in front, e.g. a PIN prompt's field, which has no id. */
fun AppUser.typeInDialog(text: String) {
    // Depth-first search for the first EditText anywhere in the dialog's window; without a showing
    // dialog, dialog()!! throws.
    fun field(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { field(g.getChildAt(it)) } }
    (field(dialog()!!.window!!.decorView) ?: throw AssertionError("no field in the dialog:\n" + describe())).setText(text)
    idle()
}

/** Presses the keyboard's action key (search, go, done) in the shown field [id]. */
fun AppUser.submit(id: Int) {
    check(sees(id)) { "no field $id on screen:\n" + describe() }
    // Passes only the action bits of the field's imeOptions, so the listener sees the action id,
    // such as IME_ACTION_SEARCH; a field with no action set passes 0.
    activity.findViewById<TextView>(id)!!.let { it.onEditorAction(it.imeOptions and android.view.inputmethod.EditorInfo.IME_MASK_ACTION) }
    idle()
}

/** Swipes the shown list [id] up (or [sideways], to the left) by its size, as a finger does to see what follows. */
@JvmOverloads
fun AppUser.scroll(id: Int, sideways: Boolean = false) {
    check(sees(id)) { "no list $id on screen:\n" + describe() }
    // Scrolls by one full page of the view's own width or height.
    activity.findViewById<View>(id)!!.let { if (sideways) it.scrollBy(it.width, 0) else it.scrollBy(0, it.height) }
    idle(100)
}

/** Taps the view showing [text] in the list row that shows [row] (e.g. that row's More button), at its nearest clickable container. */
fun AppUser.tapInRow(row: String, text: String) {
    // The view and all its descendants, parent first.
    fun all(v: View): Sequence<View> = sequenceOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { all(g.getChildAt(it)) } } ?: emptySequence())
    fun shows(v: View, t: String) = v.isShown && ((v as? TextView)?.text?.toString()?.trim().equals(t, true) || v.contentDescription?.toString().equals(t, true))
    // Climbs until the parent is a RecyclerView or AdapterView and returns that direct child as
    // the row, or null when no such parent is found.
    fun rowOf(v: View): View? = (v.parent as? View)?.let { p -> if (p is androidx.recyclerview.widget.RecyclerView || p is AdapterView<*>) v else rowOf(p) }
    // The first row, in tree order, that contains a shown view with the row text.
    val item = all(activity.window.decorView).filter { shows(it, row) }.firstNotNullOfOrNull(::rowOf) ?: throw AssertionError("no row \"$row\" on screen:\n" + describe())
    var target: View = all(item).firstOrNull { shows(it, text) } ?: throw AssertionError("no \"$text\" in row \"$row\":\n" + describe())
    // Climbs to a clickable ancestor; climbing past the root throws ClassCastException, since the
    // root's parent is not a View.
    while (!target.isClickable) target = target.parent as View
    target.performClick()
    idle(100)
}

/**
 * Runs the looper while drawing the window in front, so that what moves only as it is drawn (a drawer sliding open) comes
 * to rest. Bitmaps are left out of that drawing: Robolectric's legacy canvas fails on one placed past its edge (an EPG
 * cell's recording mark beyond the grid), which a device clips.
 */
fun AppUser.settle() {
    // Three rounds of 300 ms of clock, each followed by a draw, give animations about 900 ms to
    // finish.
    repeat(3) {
        idle(300)
        val window = activity.window.decorView
        // The drawing goes to a throwaway bitmap; only its side effects on the views matter.
        window.draw(object : Canvas(Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)) {
            override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, paint: android.graphics.Paint?) {}
        })
    }
}

/** Touches the shown view [id] at ([x], [y]) dp from its top left corner, as a finger does (down, then up), for views that draw what they show. */
fun AppUser.touchAt(id: Int, x: Float, y: Float) {
    check(sees(id)) { "no view $id on screen:\n" + describe() }
    val view = activity.findViewById<View>(id)!!
    // dp become pixels: at density 2, x = 10 dp touches at 20 px from the view's left edge.
    val density = view.resources.displayMetrics.density
    val time = android.os.SystemClock.uptimeMillis()
    // Both events share the same down time and the up follows 50 ms later, so the view sees a
    // short tap.
    view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x * density, y * density, 0))
    view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 50, android.view.MotionEvent.ACTION_UP, x * density, y * density, 0))
    idle(100)
}

/** Taps the shown toolbar's navigation (drawer or Up) button, whose content description another view (a logo) may share. */
fun AppUser.tapToolbarNavigation() {
    fun all(v: View): Sequence<View> = sequenceOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { all(g.getChildAt(it)) } } ?: emptySequence())
    // The first shown Toolbar anywhere under the front activity's decor view.
    val bar = all(activity.window.decorView).filterIsInstance<androidx.appcompat.widget.Toolbar>().firstOrNull { it.isShown }
    // Requires an ImageButton whose description equals the toolbar's navigation description, which
    // passes over a logo that shares the text but is not an ImageButton.
    val button = bar?.let { all(it).firstOrNull { v -> v.isShown && v is android.widget.ImageButton && v.contentDescription == it.navigationContentDescription } }
    (button ?: throw AssertionError("no toolbar navigation button on screen:\n" + describe())).performClick()
    idle(100)
}

/** Opens the drawer by the toolbar's navigation button and taps [entry] in it (scrolled to if it is further down), letting the drawer slide each way. */
fun AppUser.openFromDrawer(entry: String) {
    tapToolbarNavigation()
    // Lets the drawer finish sliding open before its entries are looked for.
    settle()
    // Scrolls one page only, so an entry further down than that is not reached.
    if (!sees(entry)) scroll(R.id.design_navigation_view)
    tap(entry)
    // Lets the drawer slide closed after the tap.
    settle()
}

/**
 * Touches the shown EPG grid at [minutes] after now in channel row [row] (0 = the first) until [until] holds. A cell
 * that has no programme yet is filled when the grid asks for its programmes again (each minute): the user waits a
 * few seconds and touches it again. The grid: 150 dp of channel column, then four 30-minute slots from the time at its
 * left edge across the rest; 40 dp of time slots, then 64 dp a channel.
 */
@JvmOverloads
fun AppUser.touchEpgCell(minutes: Int, row: Int = 0, until: () -> Boolean) {
    // The whole retry loop stays within await's time limit; until is checked before each touch, so
    // a state already reached is not touched again.
    await {
        if (sees(R.id.epg_view) && !until()) {
            val grid = activity.findViewById<View>(R.id.epg_view)!!
            // Width of one 30-minute slot in dp: a 1110 dp grid gives (1110 - 150) / 4 = 240 dp.
            val slot = (grid.width / grid.resources.displayMetrics.density - 150) / 4
            // the grid reads a touch in whole seconds after the time at its left edge (getCurrentTime): the touch reads a time within the clock's second of now (programmes change on whole seconds)
            val start = EpgView::class.java.getDeclaredMethod("getCurrentTime").apply { isAccessible = true }.invoke(grid) as Long
            // Seconds from the grid's left-edge time to the target, plus 0.5 s to land inside that
            // second. For example, with the left edge at 10:00:00, now 10:05:00 and minutes = 10,
            // this gives 300 + 600 + 0.5 = 900.5 s.
            val seconds = System.currentTimeMillis() / 1000 - start / 1000 + minutes * 60 + 0.5f
            // Clamped to 119 minutes, inside the four slots' two hours. With 900.5 s and 240 dp
            // slots, x = 150 + 900.5 × 240 / 1800 ≈ 270 dp. y = 72 dp is the 40 dp header plus
            // half a 64 dp row, one row lower for each row.
            touchAt(R.id.epg_view, 150f + seconds.coerceIn(0.5f, 119 * 60f) * slot / 1800, 72f + row * 64)
            // If the touch opened another screen, the grid is gone and there is no wait.
            if (sees(R.id.epg_view)) idle(5_000)
        }
        until()
    }
}
