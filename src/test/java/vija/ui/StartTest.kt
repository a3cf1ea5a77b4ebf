/*
 * One test that steps the activity through its lifecycle by hand. After create alone the views
 * exist, more_apps is INVISIBLE and the fullscreen pager is GONE. After start, resume and visible,
 * the five previews get their images and the catalog load ends with more_apps VISIBLE and a
 * downloads text of 10000+.
 */
package vija.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startShowsTheScreenAndLoadsTheCatalog() {
        val controller = Screen.build().create()
        val act = controller.get()
        val moreApps = act.findViewById<View>(R.id.more_apps)
        assertEquals(View.INVISIBLE, moreApps.visibility)
        assertEquals(View.GONE, act.findViewById<ViewPager2>(R.id.view_pager2).visibility)
        for (id in intArrayOf(R.id.app_content, R.id.b_action, R.id.items, R.id.btn_more, R.id.b_like,
                R.id.b_share, R.id.b_policy, R.id.b_delete, R.id.banner))
            assertNotNull(act.findViewById(id))

        controller.start().resume().visible()
        val previews = act.findViewById<RecyclerView>(R.id.view_pager)
        assertEquals(5, previews.adapter!!.itemCount)
        // Waits until every laid-out preview ImageView has a drawable, idling the main looper so
        // the images set there arrive.
        Screen.waitFor { previews.childCount > 0 && (0 until previews.childCount).all { (previews.getChildAt(it) as ImageView).drawable != null } }
        Screen.waitFor { moreApps.visibility == View.VISIBLE }
        assertEquals("10000+", act.findViewById<TextView>(R.id.app_dl).text.toString())
    }
}
