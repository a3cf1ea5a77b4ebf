/*
 * Hands onCreate, onDestroy and back presses to an AppLayout built with this activity.
 * super.onCreate runs first and super.onDestroy runs last, and the back press does not call
 * Activity's own handler.
 */
package vija.ui

import android.app.Activity
import android.os.Bundle

class MainActivity : Activity() {

    private val appLayout = AppLayout(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appLayout.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        appLayout.onDestroy()
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        appLayout.onBackPressed()
    }
}
