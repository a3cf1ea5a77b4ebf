/* Stand-in for the StartApp ad SDK (an ad service, not served): no ad network; init does nothing. */
package com.startapp.sdk.adsbase

import android.content.Context

object StartAppSDK {

    fun init(context: Context, appId: String, returnAds: Boolean) {
    }
}
