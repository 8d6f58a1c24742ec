package com.solvodex.client.uikit.image_slider

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.solvodex.client.R
import com.solvodex.client.uikit.dp

/**
 * A horizontal pager of images with an "n / N" label in the corner.
 */
class ImageSliderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    val pager = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        PagerSnapHelper().attachToRecyclerView(this)
    }

    private val label = TextView(context).apply {
        setTextAppearance(R.style.UiKit_Slider_Label)
        setBackgroundResource(R.drawable.bg_uikit_menu_item)
        setPadding(8.dp, 2.dp, 8.dp, 2.dp)
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END).apply {
            setMargins(0, 0, 12.dp, 12.dp)
        })
        pager.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) updateLabel()
            }
        })
    }

    internal fun updateLabel() {
        val count = pager.adapter?.itemCount ?: 0
        val position = (pager.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        label.text = "${position.coerceAtLeast(0) + 1} / $count"
        label.visibility = if (count > 1) VISIBLE else GONE
    }
}
