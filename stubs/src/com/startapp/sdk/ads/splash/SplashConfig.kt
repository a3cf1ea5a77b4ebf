/* Stand-in for the StartApp ad SDK (an ad service, not served): the splash settings, which no splash reads. */
package com.startapp.sdk.ads.splash

class SplashConfig {

    enum class Theme { GLOOMY }

    /**
     * The theme argument is dropped here, while the SDK's SplashConfig keeps it.
     */
    fun setTheme(theme: Theme): SplashConfig = this

    companion object {
        @JvmStatic
        fun getDefaultSplashConfig() = SplashConfig()
    }
}
