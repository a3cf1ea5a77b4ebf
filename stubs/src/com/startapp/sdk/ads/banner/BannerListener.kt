/* Stand-in for the StartApp ad SDK (an ad service, not served): what a banner tells of its load. */
package com.startapp.sdk.ads.banner

import android.view.View

interface BannerListener {

    fun onReceiveAd(banner: View)

    fun onFailedToReceiveAd(banner: View)
}
