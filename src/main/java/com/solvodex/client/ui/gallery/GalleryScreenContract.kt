/*
 * Declares the gallery screen's data shapes. The parcelable input holds the title, images and
 * preselected image. The domain state adds control visibility, image settings and online status.
 * The UI state keeps a nullable current index and rendered items.
 */
package com.solvodex.client.ui.gallery

import com.solvodex.client.base.Data
import com.solvodex.client.base.IOData
import com.solvodex.client.base.State
import com.solvodex.client.items.Item
import com.solvodex.client.v2.domain.model.ImageWrapper
import com.solvodex.client.v2.domain.model.SettingsImage
import kotlinx.parcelize.Parcelize

interface GalleryScreenContract {
    /**
     * Parcelize generates Parcelable support, so every property type must itself be parcelable.
     */
    @Parcelize
    data class InputData(
        val title: String,
        val images: List<ImageWrapper>,
        val selectedImage: ImageWrapper?
    ) : IOData.Input

    data class DomainState(
        val title: String,
        val controlVisible: Boolean,
        val images: List<ImageWrapper>,
        val selectedImage: ImageWrapper?,
        val settings: Data<SettingsImage>,
        val isOnline: Boolean
    ) : State.Domain

    data class UiState(
        val title: String,
        val controlVisible: Boolean,
        val currentIndex: Int?,
        val items: List<Item>,
    ) : State.Ui
}
