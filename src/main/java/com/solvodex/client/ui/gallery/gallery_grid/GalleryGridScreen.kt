/*
 * Shows a place's gallery as a three-column grid of overlay image items under a toolbar with a
 * back arrow. Views are found in onViewCreated. The presentation model supplies the title and an
 * index to scroll to, and it is built from the app factory with the network status, the url
 * resolver, the repository and an image state mapper.
 */
package com.solvodex.client.ui.gallery.gallery_grid

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvodex.client.R
import com.solvodex.client.base.BaseListScreen
import com.solvodex.client.base.StatusBarConfig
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

/** The photos and videos of a place as a grid; a photo opens full screen, a video in a player. */
internal class GalleryGridScreen :
    BaseListScreen<GalleryScreenContract.InputData, GalleryGridScreenPm>(R.layout.screen_gallery_grid) {

    override val backgroundColorAttr: Int = R.attr.windows_bg
    override val statusBarConfig: StatusBarConfig = StatusBarConfig.WHITE
    private lateinit var toolbarView: ToolbarView
    private lateinit var itemsView: RecyclerView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbarView = view.findViewById(R.id.toolbarView)
        itemsView = view.findViewById(R.id.itemsView)
        toolbarView.backItem = createBackArrowIcon(toolbarView.transparent)
        // Back goes through the model's router rather than through the fragment manager.
        toolbarView.setBackClickListener { presentationModel.router.back() }
    }

    /**
     * Each row holds SPAN_COUNT cells, so 7 images, for example, fill rows of 3, 3 and 1.
     */
    override fun createLayoutManager(context: Context): RecyclerView.LayoutManager = GridLayoutManager(context, SPAN_COUNT)

    override fun onBindPresentationModel(pm: GalleryGridScreenPm) {
        super.onBindPresentationModel(pm)
        pm.titleState bindTo { toolbarView.setTitle(it) }
        // Jumps without animation to the position the model names.
        pm.scrollToIndexCommand bindTo { itemsView.scrollToPosition(it) }
    }

    /**
     * Both gallery screens give their state mapper the factory's imageMapper.
     */
    override fun providePresentationModel() = with(AppComponent.factory) {
        GalleryGridScreenPm(
            networkStatusProvider = networkStatusProvider,
            urlResolver = urlResolver,
            dataRepository = dataRepository,
            stateMapper = GalleryGridScreenStateMapper(imageMapper),
            inputData = inputData,
            services = services
        )
    }

    /**
     * Only overlay images get a delegate; any other item type yields null here.
     */
    override fun create(item: Item): ItemDelegate? = when (item) {
        is ImageItem.Overlay -> ImageDelegate.Overlay(imageDisplayer)
        else -> null
    }

    companion object {
        /**
         * Columns per grid row.
         */
        private const val SPAN_COUNT = 3

        fun newInstance(inputData: GalleryScreenContract.InputData) = GalleryGridScreen().apply {
            arguments = inputData.toBundle()
        }
    }
}
