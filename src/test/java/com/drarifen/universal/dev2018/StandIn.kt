package com.drarifen.universal.dev2018

import android.app.Application
import android.os.Looper
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer

/**
 * The backend stand-in of stubs/server, started once for the test run on this machine; the app
 * reaches it through its "drarifen.server" setting (DrarifenConfig.onServer).
 */
object StandIn {
    val server: StandInServer by lazy {
        StandInServer.start(0).also { System.setProperty("drarifen.server", it.baseUrl()) }
    }

    /**
     * The application as Android hands it over: Robolectric creates no library content provider,
     * so Picasso's, which the merged manifest would start, is set up here.
     */
    fun app(): Application {
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.drarifen.universal.com.squareup.picasso")
        return RuntimeEnvironment.getApplication()
    }

    /** Runs the main looper until [done] holds (network replies are delivered there), or fails after 15 s. */
    fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
