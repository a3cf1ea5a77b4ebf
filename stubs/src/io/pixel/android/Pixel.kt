/*
 * Stand-in for the image loader io.pixel.android.Pixel, which no registry serves: a small working
 * loader. An http(s) path is fetched from the network, any other path is read from the app's
 * assets; the image is decoded off the main thread and set on the ImageView on the main thread.
 */
package io.pixel.android

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView

import java.net.URL
import java.util.WeakHashMap
import java.util.concurrent.Executors

object Pixel {

    private lateinit var context: Context
    private val worker = Executors.newFixedThreadPool(2)
    private val main = Handler(Looper.getMainLooper())
    // The last path asked for each view, so that a recycled view shows its newest image only.
    private val wanted = WeakHashMap<ImageView, String>()

    fun setContext(context: Context) {
        this.context = context
    }

    fun load(path: String, options: Any?, view: ImageView) {
        wanted[view] = path
        val assets = context.assets
        worker.execute {
            val bitmap = try {
                val input = if (path.startsWith("http://") || path.startsWith("https://")) URL(path).openStream()
                    else assets.open(path)
                input.use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            main.post {
                if (wanted[view] == path) view.setImageBitmap(bitmap)
            }
        }
    }
}
