/*
 * Supplies five screenshot pages, screens/screen_1.webp through screen_5.webp, loaded with Pixel,
 * to both the preview strip and the fullscreen pager of AppLayout. The fullscreen flag stretches
 * each page to fill its parent, and a tap on any page passes its position to AppLayout.toggleFull.
 */
package vija.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import io.pixel.android.Pixel

class PreAdapter(private val fullscreen:Boolean,private val appLayout: AppLayout) : RecyclerView.Adapter<PreAdapter.RV>() {

    open class RV(fullscreen: Boolean, itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val image: ImageView =
            itemView.findViewById(R.id.im)

        /**
         * The inflated item's layout params are changed in place to MATCH_PARENT, which ViewPager2
         * requires of its pages.
         */
        init {
            if (fullscreen){
                val lp = itemView.layoutParams
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }

        fun bind(path: String) {
            Pixel.load(
                "screens/screen_$path.webp",
                null,
                image
            )
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RV {
        return RV(
            fullscreen, LayoutInflater.from(
                parent.context
            ).inflate(R.layout.prev, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RV, position: Int) {
        // Positions start at 0 and file names at 1, so position 0 loads screen_1.webp.
        holder.bind("${position + 1}")
        // The listener keeps the position from bind time, and the pager opens on that same index.
        holder.itemView.setOnClickListener {
            appLayout.toggleFull(position)
        }
    }

    override fun getItemCount(): Int {
        return 5
    }

}
