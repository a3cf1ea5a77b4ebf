/*
 * Test helper shared by every test class. Its init runs the first time a test touches Screen in a
 * class loader and starts CatalogServer on the port given by the catalog.url system property.
 * build and start create MainActivity, network replaces the active network's capabilities, and
 * waitFor pumps the main looper until a condition holds.
 */
package vija.ui

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View

import catalog.CatalogServer

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities

import java.net.BindException
import java.net.URL
import java.nio.file.Path

/** Brings the catalog stand-in up once for the run, starts the activity, sets the network, waits for the main thread. */
object Screen {

    init {
        try {
            CatalogServer.start(URL(System.getProperty("catalog.url")).port, Path.of("stubs/catalog"))
        } catch (e: BindException) {
            // already up, started by hand or by another sandbox of this run
        }
    }

    /**
     * Returns a controller whose activity has not been created yet, so a test can drive each
     * lifecycle step itself.
     */
    fun build(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java)

    /** Starts the activity and waits until its catalog load has ended. */
    fun start(): MainActivity {
        // setup() runs create, start, post-create, resume and visible before the wait.
        val act = build().setup().get()
        waitFor { act.findViewById<View>(R.id.more_apps).visibility != View.INVISIBLE }
        return act
    }

    /** The active network's transports; none is offline. */
    fun network(vararg transports: Int) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        transports.forEach { shadowOf(caps).addTransportType(it) }
        // The same active network is kept and only its capabilities are replaced, so later starts
        // read the new ones.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /**
     * Checks the condition first, then polls every 20 ms for up to 10 s. It idles the main looper
     * each round so that results posted from background threads are applied. Past the deadline,
     * check throws IllegalStateException.
     */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
