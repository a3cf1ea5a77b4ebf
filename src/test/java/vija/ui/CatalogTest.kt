/*
 * Robolectric tests of the catalog load and the rating prompt, driven through Screen, which starts
 * MainActivity and waits for its load to end. AppHelper.items outlives any one activity, so
 * @Before empties it and each test starts as a fresh process would. The app's SharedPreferences,
 * under the AppHelper keys, decide when the prompt may appear and record what a rating does.
 * AppHelper.readFlags is also called directly with chosen stored times to pin down its timing
 * rule.
 */
package vija.ui

import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService

@RunWith(RobolectricTestRunner::class)
class CatalogTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences(AppHelper.Application_Preferences, Context.MODE_PRIVATE)
    /**
     * One hour in milliseconds, the unit of every stored time below.
     */
    private val hour = 3600000L

    @Before
    fun freshProcess() {
        AppHelper.items.clear()
    }

    /**
     * Waits until every item the adapter holds has a laid-out child, then reads each child's title
     * text in order, so children not yet bound are not missed.
     */
    private fun shownThemes(act: MainActivity): List<String> {
        val list = act.findViewById<RecyclerView>(R.id.items)
        Screen.waitFor { list.childCount == list.adapter!!.itemCount }
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tx).text.toString() }
    }

    @Test
    fun loadShowsOwnStatsAndOtherThemesNewestFirstThenFallsBackToTheCache() {
        // Installs a theme package before the load runs, and the shown list afterwards must name
        // only Forest and Sunset.
        val installed = PackageInfo().apply { packageName = "theme.example.ocean" }
        shadowOf(app.packageManager).installPackage(installed)
        // Reads AppHelper's private executor by reflection and queues a task that blocks on the
        // latch before setup, which holds one of its workers until countDown.
        val loads = AppHelper.javaClass.getDeclaredField("executor").run { isAccessible = true; get(null) as ExecutorService }
        val gate = CountDownLatch(1)
        loads.submit { gate.await() }
        val act = Screen.build().setup().get()
        gate.countDown()
        // Waiting on an empty task's Future returns once the executor has reached it. The main
        // looper has not been idled yet, so anything the load posted to the main thread is still
        // pending when items is checked.
        loads.submit {}.get()
        assertTrue("the shown list changes only on the main thread", AppHelper.items.isEmpty())
        // more_apps starts INVISIBLE and leaves that state when the load ends, so this wait marks
        // the end of the load.
        Screen.waitFor { act.findViewById<View>(R.id.more_apps).visibility != View.INVISIBLE }
        assertEquals("10000+", act.findViewById<TextView>(R.id.app_dl).text.toString())
        assertEquals("4.6", act.findViewById<TextView>(R.id.app_rt).text.toString())
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.more_apps).visibility)
        assertEquals(listOf("Forest", "Sunset"), shownThemes(act))

        // Second start: items is emptied and the network has no transport, so nothing can come
        // from the server. The same two themes must come back from what the first load stored.
        AppHelper.items.clear()
        Screen.network()
        val again = Screen.start()
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.more_apps).visibility)
        assertEquals(listOf("Forest", "Sunset"), shownThemes(again))
    }

    @Test
    fun offlineWithoutCacheKeepsMoreAppsHidden() {
        // With items empty and no network there is nothing to show, and more_apps must go GONE
        // rather than VISIBLE.
        Screen.network()
        assertEquals(View.GONE, Screen.start().findViewById<View>(R.id.more_apps).visibility)
    }

    @Test
    fun successfulLoadShowsRatingPromptOnceAndRateOpensOwnStorePage() {
        // An apply time of now lets the prompt appear. Starting must show exactly one dialog and
        // record POPUP_TIME, and its positive button must store a rating time, a count of 1 and
        // open the store page of the app itself.
        prefs.edit().putLong(AppHelper.THEME_APPLY_MILLIS, System.currentTimeMillis()).apply()
        val act = Screen.start()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size)
        assertTrue(prefs.getLong(AppHelper.POPUP_TIME, 0L) > 0L)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the work that the click posted before the stored values are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(prefs.getLong(AppHelper.RATE_MILLIS, 0L) > 0L)
        assertEquals(1, prefs.getInt(AppHelper.RATE_COUNT, 0))
        assertEquals("market://details?id=vija.red.car.launcher", shadowOf(act).nextStartedActivity.dataString)
    }

    @Test
    fun noRatingPromptWhenStoredTimesDoNotAllowIt() {
        val now = System.currentTimeMillis()
        // An apply an hour ago together with a prompt shown just now is a state in which no prompt
        // may appear.
        prefs.edit().putLong(AppHelper.THEME_APPLY_MILLIS, now - hour).putLong(AppHelper.POPUP_TIME, now).apply()
        Screen.start()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun readFlagsWaitsLongerAfterEachRating() {
        val act = Screen.build().get()
        val now = System.currentTimeMillis()
        // Stores apply time, last rating time, last prompt time and rating count with commit, then
        // asks readFlags.
        fun flags(applied: Long, rated: Long, shown: Long, count: Int): Boolean {
            prefs.edit().putLong(AppHelper.THEME_APPLY_MILLIS, applied).putLong(AppHelper.RATE_MILLIS, rated)
                .putLong(AppHelper.POPUP_TIME, shown).putInt(AppHelper.RATE_COUNT, count).commit()
            return AppHelper.readFlags(act)
        }
        // Never applied gives false.
        assertFalse(flags(0L, 0L, 0L, 0))
        // Applied now and rated an hour ago after 3 ratings: allowed.
        assertTrue(flags(now, now - hour, 0L, 3))
        // Rated 10 minutes ago with a count of 0: still too soon.
        assertFalse(flags(now, now - 10 * 60000L, 0L, 0))
        // With 4 ratings the wait since the last rating lies between 19 and 21 hours: 19 h is too
        // soon and 21 h is enough.
        assertFalse(flags(now, now - 19 * hour, 0L, 4))
        assertTrue(flags(now, now - 21 * hour, 0L, 4))
        // A prompt shown 4 minutes ago blocks another, even with no rating time stored.
        assertFalse(flags(now, 0L, now - 4 * 60000L, 0))
    }

    @Test
    fun secondStartAfterDestroyStillLoadsTheCatalog() {
        // The first activity's load ends before it is destroyed. A second activity must still
        // complete its own load, so nothing that outlives the first activity may stop a later
        // load.
        val first = Screen.build().setup()
        Screen.waitFor { first.get().findViewById<View>(R.id.more_apps).visibility == View.VISIBLE }
        first.pause().stop().destroy()
        AppHelper.items.clear()
        assertEquals(View.VISIBLE, Screen.start().findViewById<View>(R.id.more_apps).visibility)
    }
}
