/*
 * Turns gallery domain state into the full-screen screen's UI state. When the image settings have
 * content, mapImages orders the images by sequence, finds where the selected image sits in that
 * order and builds one captioned simple item per image. The images are rendered with those
 * settings and a white colour resource. Without settings content the screen gets an empty list and
 * no current index.
 */
package com.solvodex.client.ui.gallery.gallery_fullscreen

import com.solvodex.client.R
import com.solvodex.client.base.ScreenStateMapper
import com.solvodex.client.items.Item
import com.solvodex.client.ui.common.items.ImageItem
import com.solvodex.client.ui.gallery.GalleryScreenContract.DomainState
import com.solvodex.client.ui.gallery.GalleryScreenContract.UiState
import com.solvodex.client.ui.image.ImageMapper
import com.solvodex.client.uikit.toUiKitImageWithConfig
import com.solvodex.client.v2.domain.model.ImageWrapper
import com.solvodex.client.v2.domain.model.SettingsImage

internal class GalleryFullScreenStateMapper(
    private val imageMapper: ImageMapper
) : ScreenStateMapper<DomainState, UiState> {

    override fun mapState(domain: DomainState): UiState {
        // Content is null until settings are available, so the screen shows nothing and has no
        // position to open at.
        val (currentIndex, items) = if (domain.settings.content != null) {
            mapImages(domain.settings.content, domain.selectedImage, domain.images)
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
        images: List<ImageWrapper>
    ): Pair<Int?, List<Item>> {
        // The index is taken from the sorted list so it matches the item order. For example, with
        // sequences [3, 1, 2] and the image of sequence 3 selected, the index is 2.
        val sortedImages = images.sortedBy { it.sequence }
        // Null when nothing is selected or the selected image is absent.
        val selectedImageIndex = sortedImages.indexOfFirst { it.imageWrapperId == selectedImage?.imageWrapperId }.takeIf { it >= 0 }
        val items = sortedImages.map {
            ImageItem.Simple(
                id = it.imageWrapperId,
                image = it.image.toUiKitImageWithConfig(imageMapper, settings, R.color.white, null),
                caption = it.caption
            )
        }
        return selectedImageIndex to items
    }
}
