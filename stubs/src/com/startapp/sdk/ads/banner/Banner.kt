/*
 * Stand-in for the StartApp ad SDK's banner (an ad service, not served): no ad network. It is a
 * blank view of the asked size (in dp, 320 x 50 by default) that tells its listener whether a
 * banner of that size could be laid out.
 */
package com.startapp.sdk.ads.banner

import android.app.Activity
import android.view.View
import android.view.ViewGroup

class Banner(activity: Activity) : View(activity) {

    private var listener: BannerListener? = null

    fun setBannerListener(listener: BannerListener) {
        this.listener = listener
    }

    fun loadAd() = loadAd(320, 50)

    fun loadAd(width: Int, height: Int) {
        val density = resources.displayMetrics.density
        val params = layoutParams ?: ViewGroup.LayoutParams(0, 0)
        params.width = (width * density).toInt()
        params.height = (height * density).toInt()
        layoutParams = params
        // Calls the listener inside loadAd itself, while the SDK calls it back later, after its
        // network request.
        if (width > 0 && height > 0) listener?.onReceiveAd(this) else listener?.onFailedToReceiveAd(this)
    }
}
