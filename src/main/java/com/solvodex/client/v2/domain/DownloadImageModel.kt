package com.solvodex.client.v2.domain

import com.solvodex.client.v2.domain.model.Image
import com.solvodex.client.v2.domain.model.SettingsImage

/**
 * Images to download ahead for offline use, with the settings to build their urls.
 */
data class DownloadImageModel(
    val images: SettingsImage,
    val items: List<Item>
) {

    /**
     * The url is built from the model's settings when the image is downloaded.
     */
    data class Item(
        val priority: Priority,
        val image: Image
    )

    // Declaration order is download order
    enum class Priority {
        HIGH,
        NORMAL,
        LOW
    }
}
