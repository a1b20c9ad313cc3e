package com.vallenex.android.itvfusion

import com.vallenex.android.AppUser
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.junit.Test
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app in its host, Robolectric (not a test: nothing asserts, and `mvn test` runs only *Test classes).
 * Arguments: [--tablet] [deep link, e.g. itvfusion://content/vod]. The backoffice is the predefined
 * server, 127.0.0.1:8080 (BackofficeStub started there beforehand: the app starts browsing). Prints
 * the screen in front once the app has settled and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
open class Launch {
    /** The host as a tablet. */
    @Config(qualifiers = "sw720dp-land")
    class Tablet : Launch()

    @Test
    fun run() {
        /**
         * The first argument not starting with "--" is the deep link; with none, null is passed.
         */
        val user = AppUser.launch(args.firstOrNull { !it.startsWith("--") }, -1)
        /**
         * Runs the app for 5 s of wall time in slices of 50 ms idle and 20 ms sleep, so replies
         * from the backoffice thread can arrive and be handled.
         */
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end) {
            user.idle(50)
            Thread.sleep(20)
        }
        println(user.describe())
        /**
         * target is created here so savePng has a directory even when run outside Maven.
         */
        File("target").mkdirs()
        user.savePng(File("target/screen.png"))
        println("screen saved: target/screen.png")
    }

    companion object {
        /** The arguments, handed through a system property into Robolectric's sandbox, which loads this class again. */
        val args: List<String> get() = System.getProperty("launch.args", "").split('\n').filter { it.isNotEmpty() }

        @JvmStatic
        fun main(args: Array<String>) {
            // Joined with newlines for the args property to split again inside the sandbox. An
            // argument that itself holds a newline would be split in two.
            System.setProperty("launch.args", args.joinToString("\n"))
            // --tablet runs the subclass, whose @Config gives the sw720dp-land host.
            val result = JUnitCore.runClasses(if (args.contains("--tablet")) Tablet::class.java else Launch::class.java)
            result.failures.forEach { println(it.trace) }
            // The exit code is 1 when any failure was printed, 0 otherwise.
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
