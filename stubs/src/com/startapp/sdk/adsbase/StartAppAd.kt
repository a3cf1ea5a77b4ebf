/* Stand-in for the StartApp ad SDK (an ad service, not served): no ad network; no splash or ad is shown. */
package com.startapp.sdk.adsbase

import android.app.Activity
import android.os.Bundle

import com.startapp.sdk.ads.splash.SplashConfig

object StartAppAd {

    fun showSplash(activity: Activity, savedInstanceState: Bundle?, config: SplashConfig) {
    }

    fun showAd(context: Activity) {
    }
}
