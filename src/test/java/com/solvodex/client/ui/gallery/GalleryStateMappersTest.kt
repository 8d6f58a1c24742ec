/*
 * Checks that the grid and full-screen gallery mappers report the selected image's index counted
 * in sequence order, not in list order. Both mappers get the same domain state, whose three images
 * are listed in an order that differs from their sequence order.
 */
package com.solvodex.client.ui.gallery

import com.solvodex.client.base.Data
import com.solvodex.client.ui.gallery.gallery_fullscreen.GalleryFullScreenStateMapper
import com.solvodex.client.ui.gallery.gallery_grid.GalleryGridScreenStateMapper
import com.solvodex.client.ui.image.ImageMapperImpl
import com.solvodex.client.v2.domain.model.Image
import com.solvodex.client.v2.domain.model.ImageWrapper
import com.solvodex.client.v2.domain.model.SettingsAllowedImage
import com.solvodex.client.v2.domain.model.SettingsImage
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The position both galleries open at: the selected image in sequence order.
 */
class GalleryStateMappersTest {

    private val grid = GalleryGridScreenStateMapper(ImageMapperImpl())
    private val full = GalleryFullScreenStateMapper(ImageMapperImpl())
    /**
     * The sequences 2, 1, 3 sort the images as id 2, id 1, id 3, so each image's index in sequence
     * order differs from its place in this list for the first two.
     */
    private val images = listOf(image(1, sequence = 2), image(2, sequence = 1), image(3, sequence = 3))

    @Test
    fun `the selected image is found in sequence order`() {
        // images[1] has the lowest sequence (1), so it is expected at index 0 although it sits
        // second in the list. images[2] has the highest sequence (3), so it is expected at index
        // 2.
        assertEquals(0, grid.mapState(domain(images[1])).currentIndex)
        assertEquals(2, full.mapState(domain(images[2])).currentIndex)
    }

    private fun domain(selected: ImageWrapper?) = GalleryScreenContract.DomainState(
        title = "Sintra",
        controlVisible = false,
        images = images,
        selectedImage = selected,
        settings = Data(SettingsImage("https://img/", SettingsAllowedImage(listOf("crop"), listOf(640), listOf(480)))),
        isOnline = true
    )

    private fun image(id: Int, sequence: Int) = ImageWrapper(id, Image("p$id", ".jpg"), sequence, null, null)
}
