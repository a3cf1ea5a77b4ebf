/*
 * The banner view passed to either callback is not used. On a failed load the frame goes GONE
 * rather than INVISIBLE, so the empty frame takes no layout space.
 */
package vija.ui

import android.view.View
import android.widget.FrameLayout

import com.startapp.sdk.ads.banner.BannerListener

/** Shows the banner container when an ad arrives and hides it when none does. */
class LoadBannerListener(private val layout: FrameLayout) : BannerListener {

    override fun onReceiveAd(banner: View) {
        layout.visibility = View.VISIBLE
    }

    override fun onFailedToReceiveAd(banner: View) {
        layout.visibility = View.GONE
    }
}
