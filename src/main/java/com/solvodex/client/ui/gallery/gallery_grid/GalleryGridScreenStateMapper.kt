/*
 * Turns gallery domain state into the grid screen's UI state. It uses the same sort-and-locate
 * approach as the full-screen mapper, but builds overlay items with the default image config. Each
 * item carries its ImageWrapper in a parcel, which the grid presentation model reads back on
 * click. A play icon is added only for video images while the device is online.
 */
package com.solvodex.client.ui.gallery.gallery_grid

import com.solvodex.client.R
import com.solvodex.client.base.ScreenStateMapper
import com.solvodex.client.items.Item
import com.solvodex.client.ui.common.items.ImageItem
import com.solvodex.client.ui.gallery.GalleryScreenContract.DomainState
import com.solvodex.client.ui.gallery.GalleryScreenContract.UiState
import com.solvodex.client.ui.image.ImageMapper
import com.solvodex.client.uikit.ResourceImage
import com.solvodex.client.uikit.toUiKitImageWithDefaultConfig
import com.solvodex.client.v2.domain.model.ImageWrapper
import com.solvodex.client.v2.domain.model.SettingsImage

internal class GalleryGridScreenStateMapper(
    private val imageMapper: ImageMapper
) : ScreenStateMapper<DomainState, UiState> {

    override fun mapState(domain: DomainState): UiState {
        // With no settings content the result is an empty grid and a null index.
        val (currentIndex, items) = if (domain.settings.content != null) {
            mapImages(
                domain.settings.content,
                domain.selectedImage,
                domain.images,
                domain.isOnline
            )
        } else {
            null to listOf()
        }
        return UiState(
            title = domain.title,
            controlVisible = domain.controlVisible,
            currentIndex = currentIndex,
            items = items
        )
    }

    private fun mapImages(
        settings: SettingsImage,
        selectedImage: ImageWrapper?,
        images: List<ImageWrapper>,
        isOnline: Boolean
    ): Pair<Int?, List<Item>> {
        // sortedBy is stable, so images with equal sequence keep their input order. The index
        // found next refers to this sorted order.
        val sortedImages = images.sortedBy { it.sequence }
        // Null when there is no selection or it is not in the list.
        val selectedImageIndex =
            sortedImages.indexOfFirst { it.imageWrapperId == selectedImage?.imageWrapperId }.takeIf { it >= 0 }
        val items = sortedImages.map {
            ImageItem.Overlay(
                id = it.imageWrapperId,
                image = it.image.toUiKitImageWithDefaultConfig(imageMapper, settings),
                overlay = if (it.hasVideo && isOnline) ResourceImage(R.drawable.ic_uikit_play) else null,
                parcel = ImageItem.Parcel(it, it)
            )
        }
        return selectedImageIndex to items
    }
}
