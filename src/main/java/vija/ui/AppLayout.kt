/*
 * Drives the host Activity's main screen. onCreate inflates the dark layout, starts the ad and
 * image libraries, wires the bottom bar and the more button, and then calls AppHelper.execute,
 * whose result comes back through onDone. Every view is looked up lazily from the Activity, so
 * none may be read before onCreate has called setContentView. The more-apps items appear either as
 * one horizontal row or as a three-column grid, swapped on a single GridLayoutManager. Both a
 * preview strip and a fullscreen pager show PreAdapter pages. The Activity must forward
 * onBackPressed and onDestroy here.
 */
package vija.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.ads.splash.SplashConfig
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppSDK

import io.pixel.android.Pixel

import java.util.Random

@Suppress("unused", "MemberVisibilityCanBePrivate")
class AppLayout(private val act: Activity) {

    /**
     * Loaded from AppHelper.readFlags in onCreate and cleared before the rate prompt is shown, so
     * one AppLayout offers the prompt at most once.
     */
    private var ratePromptAllowed = false

    /**
     * True while the grid form of the more-apps list is open. It is flipped at the end of every
     * tap on the more button.
     */
    private var moreall = false

    /**
     * Resolved on first use, so it is valid only once setContentView has run in onCreate.
     */
    private val recyclerView: RecyclerView by lazy {
        act.findViewById<RecyclerView>(R.id.items)
    }

    private val moreApps: ShadowView by lazy {
        act.findViewById<ShadowView>(R.id.more_apps)
    }

    private val viewPager2: ViewPager2 by lazy {
        act.findViewById<ViewPager2>(R.id.view_pager2)
    }

    private val viewPager: RecyclerView by lazy {
        act.findViewById<RecyclerView>(R.id.view_pager)
    }

    private val appContent: ShadowView by lazy {
        act.findViewById<ShadowView>(R.id.app_content)
    }

    private val more: ImageButton by lazy {
        act.findViewById<ImageButton>(R.id.btn_more)
    }

    /**
     * adapter and adapterV differ only in their boolean flag. adapterV is the one installed while
     * the grid is open.
     */
    private val adapter: Adapter by lazy {
        Adapter(false, this)
    }

    private val adapterV: Adapter by lazy {
        Adapter(true, this)
    }

    /**
     * One manager serves both forms. The more button changes its spanCount and orientation in
     * place and does not create a new manager.
     */
    private val horLM: GridLayoutManager by lazy {
        GridLayoutManager(act, 1, LinearLayoutManager.HORIZONTAL, false)
    }

    fun onCreate(savedInstanceState: Bundle?) {
        // Pixel gets its context here, before any PreAdapter binds an image through it.
        Pixel.setContext(act.applicationContext)
        StartAppSDK.init(act, "YOUR_STARTAPP_APP_ID", true)
        act.setContentView(R.layout.layout_dark)
        // The splash is shown after setContentView, so the layout already exists beneath it.
        StartAppAd.showSplash(act, savedInstanceState, SplashConfig.getDefaultSplashConfig().setTheme(SplashConfig.Theme.GLOOMY))
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = horLM
        recyclerView.adapter = adapter
        // The more-apps section stays hidden until onDone knows whether there are items. The
        // fullscreen pager stays gone until toggleFull shows it.
        moreApps.visibility = View.INVISIBLE
        viewPager2.visibility = View.GONE
        loadBottomBar()
        ratePromptAllowed = AppHelper.readFlags(act)
        loadBanner()
        // Opening the grid hides appContent, sets 3 vertical spans, swaps in adapterV and shows
        // the close icon. Closing it restores 1 horizontal span, the row adapter and the forward
        // icon. Swapping the adapter rebinds the visible items for the new shape.
        more.setOnClickListener {
            if (moreall) {
                appContent.visibility = View.VISIBLE
                horLM.spanCount = 1
                horLM.orientation = LinearLayoutManager.HORIZONTAL
                recyclerView.adapter = adapter
                more.setImageResource(R.drawable.ic_forward)
            } else {
                appContent.visibility = View.GONE
                horLM.spanCount = 3
                horLM.orientation = LinearLayoutManager.VERTICAL
                recyclerView.adapter = adapterV
                more.setImageResource(R.drawable.ic_close)
            }
            moreall = !moreall
        }
        // Both pagers show the same five screenshots. A tap on a page in either one calls
        // toggleFull.
        viewPager.adapter = PreAdapter(false, this)
        viewPager2.adapter = PreAdapter(true, this)
        // This runs last so that the adapters and views that onDone updates are already in place.
        AppHelper.execute(act.applicationContext, this)
    }

    private fun loadBanner() {
        // With no network, no banner is requested and the container is left untouched.
        if (!AppHelper.isNetOn(act.applicationContext))
            return
        val layout = act.findViewById<FrameLayout>(R.id.banner)
        val banner = Banner(act)
        banner.loadAd()
        // Clearing the container first keeps exactly one banner in it if this runs again.
        layout.removeAllViews()
        layout.addView(banner)
        banner.setBannerListener(LoadBannerListener(layout))
        // Scale the standard 320x50 banner to the screen width
        val displayMetrics: DisplayMetrics = act.resources.displayMetrics
        val defaultBannerWidth = 320f
        val defaultBannerHeight = 50f
        // For a screen 1080 px wide at density 3, scaleFactor is 3.375 and bannerHeight is 168.75
        // px, so loadAd receives 360 by 56 after dividing by density and truncating.
        val scaleFactor: Float = displayMetrics.widthPixels / defaultBannerWidth
        val bannerHeight = defaultBannerHeight * scaleFactor
        banner.loadAd(
            (defaultBannerWidth * scaleFactor / displayMetrics.density).toInt(),
            (bannerHeight / displayMetrics.density).toInt()
        )
    }

    private fun loadBottomBar() {
        // Opens this app's own store page through openApp.
        act.findViewById<ImageButton>(R.id.b_like).setOnClickListener {
            openApp(act.packageName)
        }
        act.findViewById<ImageButton>(R.id.b_share).setOnClickListener {
            // If no share target can start, the exception is swallowed and nothing happens.
            try {
                val shareString =
                    "Hey!!\nI've got this special themes to decorate any android phone, you should try it, it's free on Google Play, Download Now https://play.google.com/store/apps/details?id=" + act.packageName
                act.startActivity(
                    Intent.createChooser(
                        Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, shareString), "Share using..."
                    )
                )
            } catch (ignored: Exception) {
            }
        }
        act.findViewById<Button>(R.id.b_action).setOnClickListener {
            openApply()
        }
        act.findViewById<ImageButton>(R.id.b_policy).setOnClickListener {
            try {
                act.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://privacy-policy.example/inicio")
                    )
                )
            } catch (ignored: Exception) {
            }
        }
        // ACTION_DELETE with a package: URI asks the system to uninstall this app.
        act.findViewById<ImageButton>(R.id.b_delete).setOnClickListener {
            try {
                act.startActivity(
                    Intent(
                        Intent.ACTION_DELETE,
                        Uri.parse("package:".plus(act.packageName))
                    )
                )
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * There are three outcomes. With no known launcher, a dialog chosen by network state appears.
     * With the launcher installed, its launcherActivity starts with this app's package as the
     * "package" extra. With the launcher missing, the user is offered its store page.
     */
    fun openApply() {
        val cont: Context = act
        // A blank launcherPackage means no target launcher is known. The offline dialog offers Reload,
        // which reruns execute.
        if (AppHelper.launcherPackage.isBlank()) {
            if (AppHelper.isNetOn(cont)) {
                AlertDialog.Builder(cont)
                    .setTitle("Oops!!It seems there an error has occurred")
                    .setMessage("We can't find an supported launcher installed on your smartphone\nTry again later")
                    .setPositiveButton("Ok", null).create().show()
            } else {
                AlertDialog.Builder(cont)
                    .setTitle("Oops!!It seems there an error has occurred")
                    .setMessage("We're unable to find an supported launcher installed on your smartphone\nPlease connect to the Internet for at least once and retry")
                    .setPositiveButton("Reload", { _, _ ->
                        AppHelper.execute(act.applicationContext, this)
                    }).setNegativeButton("Cancel", null).create().show()
            }
        } else {
            val packName = AppHelper.launcherPackage
            // Checking installation first means a missing launcher leads to the store offer rather
            // than to a silently swallowed exception.
            if (AppHelper.isInstalled(cont, packName)) {
                try {
                    // "a" is recorded only after startActivity returns.
                    act.startActivity(Intent().setAction(Intent.ACTION_VIEW).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setClassName(packName, AppHelper.launcherActivity).putExtra("package", act.packageName))
                    act.getSharedPreferences(AppHelper.Application_Preferences, MODE_PRIVATE).edit()
                        .putLong(AppHelper.THEME_APPLY_MILLIS, System.currentTimeMillis()).apply()
                } catch (ignored: Exception) {
                }
            } else {
                AlertDialog.Builder(cont)
                    .setTitle("We can not find supported Launcher in phone")
                    .setMessage("Oh,You don't seem to have suitable Launcher app installed in your device\nWill you install this same launcher,if so can we redirect you to the Play store?")
                    .setPositiveButton("Yes"
                    ) { _, _ ->
                        openApp(packName)
                    }.setNegativeButton("No", null).create().show()
            }
        }
    }

    /**
     * Shows the fullscreen pager at the tapped page without animation. A second call hides it as
     * INVISIBLE, while onBackPressed uses GONE. Either state counts as not VISIBLE, so the next
     * tap shows the pager again.
     */
    internal  fun toggleFull(position: Int){
        if (viewPager2.visibility != View.VISIBLE){
            viewPager2.visibility = View.VISIBLE
            viewPager2.setCurrentItem(position, false)
        } else
            viewPager2.visibility = View.INVISIBLE
    }

    /**
     * Pairs with the execute calls made in onCreate and by the Reload button.
     */
    fun onDestroy(){
        AppHelper.cancel()
    }

    /**
     * POPUP_TIME is saved before the dialog opens, so it is recorded even when the user picks Not
     * Now.
     */
    private fun showUserPromptForRate() {
        ratePromptAllowed = false
        act.getSharedPreferences(AppHelper.Application_Preferences, MODE_PRIVATE).edit().putLong(AppHelper.POPUP_TIME,
            System.currentTimeMillis()
        ).apply()
        AlertDialog.Builder(act).setTitle("How much do you rate out of 5 stars?")
            .setMessage("If you think that this theme deserves a your ratings,\nPlease provide us the time to rate this theme with your encouraging words,Thanks:)")
            .setPositiveButton("Rate"
            ) { _, _ -> rateFromPopup() }.setNegativeButton("Not Now", null).create().show()
    }

    /**
     * RATE_COUNT starts from 0 when absent, so the first rating stores 1. The timestamp and the
     * count are written in one edit.
     */
    private fun rateFromPopup() {
        val s = act.getSharedPreferences(AppHelper.Application_Preferences, MODE_PRIVATE)
        s.edit().putLong(
            AppHelper.RATE_MILLIS, System.currentTimeMillis()
        ).putInt(
            AppHelper.RATE_COUNT, s.getInt(AppHelper.RATE_COUNT, 0) + 1
        ).apply()
        openApp(act.packageName)
    }

    /**
     * The market: URI is tried first. If starting it throws, the same page is opened as a web URL.
     */
    internal fun openApp(p: String) {
        try {
            act.startActivity(
                Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=$p"))
            )
        } catch (e: Exception) {
            act.startActivity(
                Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=$p"))
            )
        }
    }

    fun onDone(success:Boolean){
        // The rating prompt appears only after a successful load while ratePromptAllowed is still set.
        if (success && ratePromptAllowed){
            ratePromptAllowed = false
            showUserPromptForRate()
        }
        // Shows the rating and downloads values as text. For example, downloads of 1000 displays
        // as "1000+".
        act.findViewById<TextView>(R.id.app_rt).text = "${AppHelper.rating}"
        act.findViewById<TextView>(R.id.app_dl).text = "${AppHelper.downloads}+"
        var visibility = View.VISIBLE
        // With no items the more-apps section stays hidden. Both the row and the grid adapter are
        // notified, as either may be showing.
        if (AppHelper.items.isEmpty())
            visibility = View.GONE
        else { adapter.notifyDataSetChanged(); adapterV.notifyDataSetChanged() }
        moreApps.visibility = visibility
    }

    fun onBackPressed() {
        if (viewPager2.visibility == View.VISIBLE){
            viewPager2.visibility = View.GONE
            // nextInt(4) returns 0 to 3, so an interstitial shows on about one in four closings of
            // the fullscreen pager.
            if (Random().nextInt(4) == 2){
                StartAppAd.showAd(act)
            }
            return
        }
        // finishAfterTransition exists from API 21 on. Older systems use plain finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            act.finishAfterTransition()
        } else {
            act.finish()
        }
    }
}
