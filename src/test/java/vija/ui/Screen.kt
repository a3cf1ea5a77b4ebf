package vija.ui

import android.os.Looper

import catalog.CatalogServer

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

import java.net.BindException
import java.net.URL
import java.nio.file.Path

/** Brings the catalog stand-in up once for the run, and waits for work that ends on the main thread. */
object Screen {

    init {
        try {
            CatalogServer.start(URL(System.getProperty("catalog.url")).port, Path.of("stubs/catalog"))
        } catch (e: BindException) {
            // already up, started by hand or by another sandbox of this run
        }
    }

    fun build(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java)

    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
