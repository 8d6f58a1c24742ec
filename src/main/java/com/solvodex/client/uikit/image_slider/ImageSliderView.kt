/*
 * Shows images in a horizontal RecyclerView that snaps one page at a time, with a corner label
 * laid over it. setImages installs a new adapter and schedules a label update. The label is
 * updated again whenever scrolling comes to rest, reading the first fully visible page from the
 * layout manager.
 */
package com.solvodex.client.uikit.image_slider

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.solvodex.client.R
import com.solvodex.client.uikit.Image
import com.solvodex.client.uikit.dp
import com.solvodex.client.uikit.imageDisplayer

/**
 * A horizontal pager of images with an "n / N" label in the corner; a tap reports the image's index.
 */
class ImageSliderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    val pager = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The snap helper makes each fling stop on a whole page.
        PagerSnapHelper().attachToRecyclerView(this)
    }

    private val label = TextView(context).apply {
        setTextAppearance(R.style.UiKit_Slider_Label)
        setBackgroundResource(R.drawable.bg_uikit_menu_item)
        setPadding(8.dp, 2.dp, 8.dp, 2.dp)
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The label is added after the pager so it draws on top, anchored at the bottom end with
        // 12dp margins.
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END).apply {
            setMargins(0, 0, 12.dp, 12.dp)
        })
        pager.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The update happens only at rest, so the label doesn't change on every page
                // passed mid-swipe.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) updateLabel()
            }
        })
    }

    /**
     * Each call replaces the adapter. The label update is posted so it runs after the new pages
     * are laid out.
     */
    fun setImages(images: List<Image>, onClick: (Int) -> Unit) {
        pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = images.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                ImageView(context).apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    layoutParams = RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                }
            ) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                imageDisplayer.displayImage(images[position], holder.itemView as ImageView)
                // The position is read at tap time rather than captured at bind time, because a
                // holder is reused for other positions.
                holder.itemView.setOnClickListener { onClick(holder.bindingAdapterPosition) }
            }
        }
        post { updateLabel() }
    }

    internal fun updateLabel() {
        val count = pager.adapter?.itemCount ?: 0
        // This is -1 when no page is fully visible, e.g. before layout, and is then shown as page
        // 1. Three images with the second in view read "2 / 3"; one image or none hides the label.
        val position = (pager.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        label.text = "${position.coerceAtLeast(0) + 1} / $count"
        label.visibility = if (count > 1) VISIBLE else GONE
    }
}
