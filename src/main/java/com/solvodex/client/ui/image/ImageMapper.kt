package com.solvodex.client.ui.image

import com.solvodex.client.v2.domain.model.Image
import com.solvodex.client.v2.domain.model.SettingsImage

/**
 * Builds the url of an image on the image server.
 */
interface ImageMapper {
    fun map(settings: SettingsImage, image: Image): String
}

/**
 * base + prefix + "/" + fit "_" width "x" height + suffix, with the first fit and the largest size
 * the server allows; without allowed sizes the original (prefix + suffix) is asked for.
 */
class ImageMapperImpl : ImageMapper {
    /**
     * Example: fit [crop, fill], widths [200, 800], heights [600, 400] gives "/crop_800x600".
     */
    override fun map(settings: SettingsImage, image: Image): String {
        val fit = settings.allowed.fit.firstOrNull()
        val width = settings.allowed.width.maxOrNull()
        val height = settings.allowed.height.maxOrNull()
        // Width and height are each taken at their maximum on their own. If any list is empty, the
        // size part is left out.
        val size = if (fit != null && width != null && height != null) "/${fit}_${width}x$height" else ""
        return settings.base + image.prefix + size + image.suffix
    }
}
