package com.drarifen.universal.dev2018

import android.Manifest
import android.widget.TextView
import android.view.ViewGroup
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.activities.LogInActivity
import com.drarifen.universal.dev2018.controls.SabianButtonText
import com.drarifen.universal.dev2018.database.DrarifenDatabase
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.helpers.DrarifenMediaHelper
import com.drarifen.universal.dev2018.helpers.DrarifenOfflineHelper
import com.drarifen.universal.dev2018.operations.NortatraOptions
import com.drarifen.universal.dev2018.operations.NortatraSystem
import com.drarifen.universal.dev2018.services.DrarifenNotificationService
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
    /**
     * Port 0 lets the server pick a free port. Being lazy, it starts on first use and sets the
     * property before the app reads its server setting.
     */
    val server: StandInServer by lazy {
        StandInServer.start(0).also { System.setProperty("drarifen.server", it.baseUrl()) }
    }

    private var started: Application? = null

    /**
     * The application as Android hands it over: Robolectric creates no library content provider,
     * so Picasso's, which the merged manifest would start, is set up here.
     */
    fun app(): Application {
        val app = RuntimeEnvironment.getApplication()
        // The same application is already set up. Robolectric gives each test a new Application,
        // and that triggers the reset below.
        if (app === started) return app
        started = app
        // The authority has to match the one in the merged manifest for Picasso to find its
        // provider.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.drarifen.universal.com.squareup.picasso")
        // Each test is a new process of the app: the caches that its classes keep in static fields
        // from an earlier test of this JVM go, and the application starts again on this test's context.
        for ((type, field) in listOf(NortatraOptions::class.java to "options", DrarifenHelper::class.java to "currentUser",
                DrarifenHelper::class.java to "hasInitialized", DrarifenDatabase::class.java to "instance",
                DrarifenMediaHelper::class.java to "currentUser", DrarifenOfflineHelper::class.java to "currentUser",
                DrarifenNotificationService::class.java to "currentUser", NortatraSystem::class.java to "hasInitialized")) {
            val f = type.getDeclaredField(field)
            f.isAccessible = true
            // Primitive boolean fields go back to false, everything else to null. Only the fields
            // listed here are reset.
            f.set(null, if (f.type == java.lang.Boolean.TYPE) false else null)
        }
        // onCreate runs after the reset, so the app initialises again on this test's context.
        app.onCreate()
        return app
    }

    /**
     * Logs in through the app's log-in screen as a user does, with the location and storage
     * permissions granted, and returns the intent of the screen it opens (home).
     */
    fun logIn(user: String = "agent", password: String = "secret"): Intent {
        // Touching server starts it before the log-in screen reaches the network.
        server
        val app = shadowOf(app())
        // Granted before the screen is built, so no permission prompt interrupts the log-in.
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACTIVITY_RECOGNITION)
        val logIn = Robolectric.buildActivity(LogInActivity::class.java).setup().get()
        logIn.findViewById<SabianButtonText>(R.id.sbt_LoginUsername).setText(user)
        logIn.findViewById<SabianButtonText>(R.id.sbt_LoginPassword).setText(password)
        logIn.findViewById<View>(R.id.btn_Login).performClick()
        return nextStarted()
    }

    /** Waits for the next screen that the app starts. */
    fun nextStarted(): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        // nextStartedActivity consumes the intent it returns, so each call waits for a new one.
        waitFor("the next screen") { intent = app.nextStartedActivity; intent != null }
        return intent!!
    }

    /** Runs the main looper until [done] holds (network replies are delivered there), or fails after 60 s. */
    fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(20)
            // idle runs the tasks queued on the main looper; the sleep gives network threads time
            // to post their replies.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}

/** Clicks the view showing [text] (or the nearest parent that takes clicks). */
fun click(activity: Activity, text: String) = clickIn(activity.window.decorView, text)

fun clickIn(root: View, text: String) {
    // The whole text must match exactly.
    fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    StandIn.waitFor(text) { find(root) != null }
    var view = find(root)!!
    // Climbs to the nearest ancestor with a click listener; if none has one, the top view is
    // clicked.
    while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
    view.performClick()
}

fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

fun texts(root: View): List<String> {
    val out = ArrayList<String>()
    fun walk(v: View) {
        // Views that are not VISIBLE are skipped along with all their children.
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(root)
    return out
}
