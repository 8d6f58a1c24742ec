/*
 * Hosts the full-screen gallery: a horizontal list that snaps to one image per swipe, under a
 * toolbar whose title and visibility come from GalleryFullScreenPm, which also sets the scroll
 * position. Views are looked up in onViewCreated before the model's states are bound to them. Only
 * simple image items get a delegate.
 */
package com.solvodex.client.ui.gallery.gallery_fullscreen

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.solvodex.client.R
import com.solvodex.client.base.BaseListScreen
import com.solvodex.client.base.toBundle
import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemDelegate
import com.solvodex.client.ui.common.delegates.ImageDelegate
import com.solvodex.client.ui.common.items.ImageItem
import com.solvodex.client.ui.gallery.GalleryScreenContract
import com.solvodex.client.uikit.imageDisplayer
import com.solvodex.client.uikit.toolbar.ToolbarView
import com.solvodex.client.uikit.toolbar.createBackArrowIcon
import com.solvodex.client.v2.di.AppComponent
import me.dmdev.rxpm.bindTo

/** The images full screen, swiped one at a time. */
internal class GalleryFullScreen :
    BaseListScreen<GalleryScreenContract.InputData, GalleryFullScreenPm>(R.layout.screen_gallery_full) {

    private lateinit var toolbarView: ToolbarView
    private lateinit var itemsView: RecyclerView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbarView = view.findViewById(R.id.toolbarView)
        itemsView = view.findViewById(R.id.itemsView)
        // The snap helper settles the list on exactly one item after each fling, which gives the
        // page-by-page swipe.
        PagerSnapHelper().attachToRecyclerView(itemsView)
        toolbarView.backItem = createBackArrowIcon(toolbarView.transparent)
        toolbarView.setBackClickListener { presentationModel.router.back() }
    }

    /**
     * Horizontal and not reversed, so index 0 is the leftmost page.
     */
    override fun createLayoutManager(context: Context): RecyclerView.LayoutManager =
        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

    override fun onBindPresentationModel(pm: GalleryFullScreenPm) {
        super.onBindPresentationModel(pm)
        pm.titleState bindTo { toolbarView.setTitle(it) }
        // GONE, so the hidden toolbar takes no layout space.
        pm.controlVisibleState bindTo { toolbarView.visibility = if (it) View.VISIBLE else View.GONE }
        // Jumps without animation to the page the model names; the model sends this at most once
        // per presentation model.
        pm.scrollToIndexCommand bindTo { itemsView.scrollToPosition(it) }
    }

    override fun providePresentationModel() = with(AppComponent.factory) {
        GalleryFullScreenPm(
            networkStatusProvider = networkStatusProvider,
            dataRepository = dataRepository,
            stateMapper = GalleryFullScreenStateMapper(imageMapper),
            inputData = inputData,
            services = services
        )
    }

    override fun create(item: Item): ItemDelegate? = when (item) {
        is ImageItem.Simple -> ImageDelegate.Simple(imageDisplayer)
        else -> null
    }

    companion object {
        /**
         * The input is stored in the arguments bundle.
         */
        fun newInstance(inputData: GalleryScreenContract.InputData) = GalleryFullScreen().apply {
            arguments = inputData.toBundle()
        }
    }
}
