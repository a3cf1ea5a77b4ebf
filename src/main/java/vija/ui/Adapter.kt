/*
 * Shows the entries of AppHelper.items in a RecyclerView, picking one of two item layouts from the
 * vertical flag and opening the tapped entry through AppLayout.openApp. The count and each bind
 * read the shared list directly, so the adapter must be notified after AppHelper replaces it. In
 * horizontal mode, image sizes come from AppHelper.moreHeight, which is filled in from the first
 * measured holder.
 */
package vija.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.pixel.android.Pixel

class Adapter(private val vertical: Boolean = false, val appLayout: AppLayout) : RecyclerView.Adapter<Adapter.RV>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RV {
        return RV(LayoutInflater.from(parent.context).inflate(if (vertical) R.layout.itv else R.layout.it, parent, false), vertical)
    }

    override fun onBindViewHolder(holder: RV, position: Int) {
        val app = AppHelper.items[position]
        holder.bind(app)
        holder.itemView.setOnClickListener {
            appLayout.openApp(app.packageName)
        }
    }

    override fun getItemCount(): Int {
        return AppHelper.items.size
    }

    open class RV(itemView: View, vertical: Boolean) : RecyclerView.ViewHolder(itemView) {

        private val image: ImageView = itemView.findViewById(R.id.im)
        private val text: TextView = itemView.findViewById(R.id.tx)

        /**
         * In vertical mode the width is the screen width divided by 3.1 and the height is 1.2
         * times that, e.g. a 1080 px screen gives 348 by 417.
         */
        init {
            if (vertical) {
                val metrics = itemView.context.resources.displayMetrics
                image.layoutParams.width = ((metrics.widthPixels) / 3.1f).toInt()
                image.layoutParams.height = (image.layoutParams.width * 1.2f).toInt()
            } else {
                // horizontal
                if (AppHelper.moreHeight > 0) {
                    // Keeps the same 1:1.2 ratio from the stored height, e.g. 240 px high gives
                    // 200 px wide.
                    image.layoutParams.width = (AppHelper.moreHeight / 1.2f).toInt()
                    image.layoutParams.height = AppHelper.moreHeight
                } else itemView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        itemView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        AppHelper.moreHeight = image.height
                    }
                })
            }
        }

        fun bind(app: App) {
            text.text = app.name
            Pixel.load(app.thumbUrl, null, image)
        }
    }
}
