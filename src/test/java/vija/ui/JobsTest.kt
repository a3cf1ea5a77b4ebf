/*
 * Robolectric tests of what the screen's controls start or show: store pages, the launcher, the
 * fullscreen preview pager, the list layout toggle, the bottom bar and the banner. Each test
 * starts MainActivity through Screen and clicks a view or an AlertDialog button. It then runs the
 * main looper so that posted work happens, and reads the next started Intent from Robolectric's
 * record. Network state is switched with Screen.network, and AppHelper.launcherPackage and
 * AppHelper.items are set directly where a test needs the catalog data gone.
 */
package vija.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.startapp.sdk.ads.banner.Banner

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class JobsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The app's own package, expected in the store, share and uninstall intents.
     */
    private val own = "vija.red.car.launcher"
    /**
     * The launcher package that a catalog load puts into AppHelper.launcherPackage. It is present
     * only after a test installs it.
     */
    private val launcher = "launcher.example.home"

    /**
     * Clicks, runs what the click posted to the main looper, then returns the next activity this
     * activity started, or null if it started none. Each read consumes that record.
     */
    private fun click(act: MainActivity, id: Int): Intent? {
        act.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(act).nextStartedActivity
    }

    /**
     * Clicks a button of the latest dialog, idles the main looper and reads the next started
     * activity from the application rather than from the activity.
     */
    private fun clickDialog(button: Int): Intent? {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).nextStartedActivity
    }

    private fun dialogMessage() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    @Test
    fun tapOnOtherThemeOpensItsStorePageOrTheWebPage() {
        val act = Screen.start()
        val list = act.findViewById<RecyclerView>(R.id.items)
        Screen.waitFor { list.childCount > 0 }
        // The first shown row is items[0], so its package names the expected store page.
        val theme = AppHelper.items[0].packageName
        list.getChildAt(0).performClick()
        assertEquals("market://details?id=$theme", shadowOf(act).nextStartedActivity.dataString)

        val web = "https://play.google.com/store/apps/details?id=$theme"
        // checkActivities(true) makes Robolectric throw when no activity resolves an intent. Only
        // the web address gets a resolver, so the store intent fails and the tap must fall back to
        // the web page.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(web)), ResolveInfo())
        list.getChildAt(0).performClick()
        assertEquals(web, shadowOf(act).nextStartedActivity.dataString)
    }

    @Test
    fun moreFlipsBetweenRowAndGrid() {
        val act = Screen.start()
        val list = act.findViewById<RecyclerView>(R.id.items)
        val layout = list.layoutManager as GridLayoutManager
        val row = list.adapter
        val more = act.findViewById<ImageButton>(R.id.btn_more)
        // The first tap gives a 3-column vertical grid and the close icon, and it hides
        // app_content. The second tap restores one horizontal row and the forward icon. Both
        // states keep the same adapter and layout manager, which is only reconfigured.
        click(act, R.id.btn_more)
        assertEquals(3, layout.spanCount)
        assertEquals(LinearLayoutManager.VERTICAL, layout.orientation)
        assertEquals(R.drawable.ic_close, shadowOf(more.drawable).createdFromResId)
        assertEquals(View.GONE, act.findViewById<View>(R.id.app_content).visibility)
        click(act, R.id.btn_more)
        assertEquals(1, layout.spanCount)
        assertEquals(LinearLayoutManager.HORIZONTAL, layout.orientation)
        assertEquals(R.drawable.ic_forward, shadowOf(more.drawable).createdFromResId)
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.app_content).visibility)
        assertTrue(row === list.adapter)
    }

    @Test
    fun previewTapOpensFullscreenAtThatPageAndBackHidesItThenFinishes() {
        val act = Screen.start()
        val full = act.findViewById<ViewPager2>(R.id.view_pager2)
        // Tapping preview 1 must show the fullscreen pager opened at page 1.
        act.findViewById<RecyclerView>(R.id.view_pager).getChildAt(1).performClick()
        assertEquals(View.VISIBLE, full.visibility)
        // ViewPager2 holds its pages in a RecyclerView that is its first child, and its first
        // laid-out page must be adapter position 1.
        val pages = full.getChildAt(0) as RecyclerView
        Screen.waitFor { pages.childCount > 0 }
        assertEquals(1, pages.getChildAdapterPosition(pages.getChildAt(0)))
        // Tapping a fullscreen page hides the pager again.
        pages.getChildAt(0).performClick()
        assertTrue(full.visibility != View.VISIBLE)

        // With the pager reopened, the first back press only closes it, and the second one
        // finishes the activity.
        act.findViewById<RecyclerView>(R.id.view_pager).getChildAt(0).performClick()
        act.onBackPressed()
        assertEquals(View.GONE, full.visibility)
        assertFalse(act.isFinishing)
        act.onBackPressed()
        assertTrue(act.isFinishing)
    }

    @Test
    fun applyStartsAnInstalledLauncherOrOffersItsStorePage() {
        val act = Screen.start()
        // With no launcher installed nothing starts, and a dialog offers to install it. Its
        // positive button opens the launcher's store page.
        val none = click(act, R.id.b_action)
        assertTrue(none == null && dialogMessage().contains("install this same launcher"))
        assertEquals("market://details?id=$launcher", clickDialog(AlertDialog.BUTTON_POSITIVE)!!.dataString)

        // Once the launcher is installed, apply starts its HomeActivity with the app's own package
        // in the package extra. It also stores the apply time that the rating prompt reads.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = launcher })
        val started = click(act, R.id.b_action)!!
        assertEquals("$launcher.HomeActivity", started.component!!.className)
        assertEquals(own, started.getStringExtra("package"))
        assertTrue(act.getSharedPreferences(AppHelper.Application_Preferences, Context.MODE_PRIVATE)
            .getLong(AppHelper.THEME_APPLY_MILLIS, 0L) > 0L)
    }

    @Test
    fun applyWithoutKnownLauncherShowsErrorOnlineAndReloadOffline() {
        // An empty launcher package while offline makes the dialog ask for a connection. After
        // switching to Wi-Fi, its positive button reloads the catalog, which sets launcherPackage
        // again.
        AppHelper.launcherPackage = ""
        AppHelper.items.clear()
        Screen.network()
        val act = Screen.start()
        click(act, R.id.b_action)
        assertTrue(dialogMessage().contains("connect to the Internet"))
        Screen.network(NetworkCapabilities.TRANSPORT_WIFI)
        clickDialog(AlertDialog.BUTTON_POSITIVE)
        Screen.waitFor { AppHelper.launcherPackage == launcher }

        // Emptied again while online, apply must report that no supported launcher was found
        // instead of offering a reload.
        AppHelper.launcherPackage = ""
        click(act, R.id.b_action)
        assertTrue(dialogMessage().contains("We can't find an supported launcher"))
    }

    @Test
    fun bottomBarStartsLikeSharePolicyAndUninstall() {
        val act = Screen.start()
        // Like opens the app's own store page. Share wraps a text intent in a chooser whose text
        // ends with the app's store query. Policy opens a fixed page, and delete asks to uninstall
        // the app's own package.
        assertEquals("market://details?id=$own", click(act, R.id.b_like)!!.dataString)
        val share = click(act, R.id.b_share)!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val text = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.endsWith("details?id=$own"))
        assertEquals("https://privacy-policy.example/inicio", click(act, R.id.b_policy)!!.dataString)
        val delete = click(act, R.id.b_delete)!!
        assertEquals(Intent.ACTION_DELETE, delete.action)
        assertEquals("package:$own", delete.dataString)
    }

    @Test
    fun bannerFillsTheScreenWidthOnlineAndIsLeftOutOffline() {
        // Online, the container is shown and its first child is a Banner laid out as wide as the
        // screen in pixels.
        val banner = Screen.start().findViewById<FrameLayout>(R.id.banner)
        assertEquals(View.VISIBLE, banner.visibility)
        val ad = banner.getChildAt(0) as Banner
        assertEquals(app.resources.displayMetrics.widthPixels, ad.layoutParams.width)

        // Offline, no Banner is added and the container is GONE.
        Screen.network()
        val offline = Screen.start().findViewById<FrameLayout>(R.id.banner)
        assertEquals(0, offline.childCount)
        assertEquals(View.GONE, offline.visibility)
    }
}
