/*
 * Holds the shared state of the catalog screen: the list Adapter shows, the launcher package and
 * activity pair, this app's own downloads and rating, and the measured item height. execute
 * fetches the catalog on a single background thread, falls back to a cached copy, parses it, then
 * posts the list update and the completion callback to the main thread, so items changes only
 * there. cancel installs a fresh executor so execute works again later.
 */
package vija.ui

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Base64

import java.io.File
import java.net.URL
import java.util.concurrent.Executor
import java.util.concurrent.Executors

import org.json.JSONException
import org.json.JSONObject

object AppHelper {

    const val Application_Preferences = "apps"
    const val THEME_APPLY_MILLIS = "a"
    const val RATE_MILLIS = "r"
    const val POPUP_TIME = "t"
    const val RATE_COUNT = "c"

    internal var launcherPackage = ""
    internal var launcherActivity = ""
    internal val items = mutableListOf<App>()
    private var executor = Executors.newSingleThreadExecutor()
    private val mainThread = MainThreadExecutor()
    internal var downloads = 500
    internal var rating = 4.8f
    internal var moreHeight = 0

    internal class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            mainThreadHandler.post(command)
        }
    }

    /**
     * Returns true only when the apply time is newer than the last popup time and the rate
     * interval has passed since the rate time. The interval is 15 minutes by default and grows
     * once the count passes 3, e.g. count 4 gives 4 * 5 = 20 hours.
     */
    internal fun readFlags(ac: Activity) : Boolean {
        var tm: Long = 900000L
        val pref = ac.getSharedPreferences(Application_Preferences, Context.MODE_PRIVATE)
        val ap = pref.getLong(THEME_APPLY_MILLIS, 0L)
        val rm = pref.getLong(RATE_MILLIS, 0L)
        val tt = pref.getLong(POPUP_TIME, 0L)
        val rc = pref.getInt(RATE_COUNT, 0)
        if (ap > tt) {
            if (rc > 3) tm = (rc * 5) * 3600000L
            if (System.currentTimeMillis() - rm > tm) {
                if (System.currentTimeMillis() - tt > 300000L) return true // 5 minutes after last time
            } }
        return false
    }

    fun execute(context: Context, layout: AppLayout) {
        val file = File(context.cacheDir, "daik.temp")
        executor.submit {
            var flat = ""
            var loaded = false
            if (isNetOn(context)) try {
                // The source can be overridden with the catalog.url system property, and a failed
                // fetch leaves flat empty.
                val st = URL(System.getProperty("catalog.url", "http://203.0.113.10/daik.json"))
                flat = String(st.readBytes())
            } catch(e: Exception) { e.printStackTrace() }
            // A fresh download overwrites the cache file, and without one the cached text is used,
            // so the list still fills offline.
            try {
                if (flat.isEmpty()) {
                    if (file.exists()) flat = file.readText()
                } else file.writeText(flat)
            } catch (e: Exception) { e.printStackTrace() }
            if (flat.isNotEmpty()) {
                val list = arrayListOf<App>()
                try {
                    val mainObject = JSONObject(flat)
                    // loaded turns true as soon as the text parses as JSON, even if the fields
                    // below are missing, and onDone receives that value.
                    loaded = true

                    try {
                        val main = String(Base64.decode(mainObject.getString("daik"), Base64.DEFAULT))
                        // The decoded value must split on ~ into exactly two parts, otherwise both
                        // launcher fields keep their previous values.
                        if (main.contains("~")) {
                            val arr = main.split("~")
                            if (arr.size == 2) {
                                launcherPackage = arr[0]
                                launcherActivity = arr[1]
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                    try {
                        val name = context.packageName
                        val jsonArray = mainObject.getJSONArray("themes")
                        val len = jsonArray.length()
                        for (i in 0 until len) {
                            try {
                                val obj = jsonArray.getJSONObject(i)
                                val app = App(obj.optString("name", ""), obj.optString("packageName", ""),
                                    obj.optString("urlThumb", ""), obj.optInt("downloads", 500),
                                    obj.optDouble("rating", 4.8).toFloat(), obj.optLong("time"))
                                // The entry for this app's own package is not listed but supplies
                                // its downloads and rating; installed packages are skipped and a
                                // malformed entry is dropped without ending the loop.
                                if (app.packageName == name) {
                                    downloads = app.downloads
                                    rating = app.rating
                                } else if (!isInstalled(context, app.packageName)) list.add(app)
                            } catch (e: JSONException) { e.printStackTrace() }
                        }

                        // An empty result leaves the previous items in place; otherwise the list
                        // is replaced and sorted newest time first.
                        if (list.isNotEmpty()) mainThread.execute {
                            items.clear()
                            items.addAll(list)
                            if (items.size > 1) items.sortByDescending { it.time }
                        }
                    } catch (e: Exception) { e.printStackTrace() }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Posted to the same main handler after the list update, so onDone runs after items
            // has changed.
            mainThread.execute(object : Runnable {
                val success = loaded
                override fun run() {
                    layout.onDone(success)
                }
            })
        }
    }

    /**
     * Counts as online when the active network has cellular, Wi-Fi or Ethernet transport, or on
     * older versions is connected; any exception gives false.
     */
    internal fun isNetOn(context: Context): Boolean {
        var hit = false
        try {
            val connect = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (connect != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val capacity =
                        connect.getNetworkCapabilities(connect.activeNetwork)
                    if (capacity != null) {
                        if (capacity.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || capacity.hasTransport(
                                NetworkCapabilities.TRANSPORT_WIFI
                            ) || capacity.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        ) hit = true
                    }
                } else {
                    if (connect.activeNetworkInfo?.isConnected == true) hit = true
                }
            }
        } catch (e: Exception) { }
        return hit
    }

    /**
     * shutdownNow interrupts the running fetch, and the new executor lets a later execute run.
     */
    fun cancel() {
        if (!executor.isTerminated) executor.shutdownNow()
        executor = Executors.newSingleThreadExecutor()
    }

    /**
     * Any lookup failure, including an unknown package, counts as not installed.
     */
    fun isInstalled(context: Context, pack: String) : Boolean {
        try {
            context.packageManager.getPackageInfo(pack, 0)
            return true
        } catch (e: Exception) {  }
        return false
    }
}
