/*
 * Converts a nullable domain image into a UI-kit Image. A null image becomes a local placeholder
 * drawable; any other image becomes a UrlImage whose address comes from ImageMapper applied to the
 * given settings. The circle variant adds a circular shape transformation and circle placeholders.
 * The default variant delegates to the configurable one with a white loader on a rectangle
 * background.
 */
package com.solvodex.client.uikit

import com.solvodex.client.R
import com.solvodex.client.ui.image.ImageMapper
import com.solvodex.client.v2.domain.model.SettingsImage
import com.solvodex.client.v2.domain.model.Image as DomainImage

/**
 * The missing-image case and a failed load both show the same circle placeholder drawable.
 */
fun DomainImage?.toUiKitImageWithCircleConfig(
    imageMapper: ImageMapper,
    settings: SettingsImage,
): Image {
    return if (this == null) {
        ResourceImage(drawable = R.drawable.bg_uikit_image_placeholder_circle)
    } else {
        UrlImage(
            url = imageMapper.map(settings = settings, image = this),
            loadingPlaceholder = UrlImage.Placeholder.Loader(
                loaderColorId = R.color.white,
                backgroundDrawableId = R.drawable.bg_uikit_placeholder_circle,
            ),
            errorPlaceholder = UrlImage.Placeholder.Resource(drawableId = R.drawable.bg_uikit_image_placeholder_circle),
            transformations = ImageTransformations(
                shape = ShapeTransformation.Circle,
            )
        )
    }
}

/**
 * Differs from toUiKitImageWithConfig only in fixing the loader colour and background, and it sets
 * no transformations.
 */
fun DomainImage?.toUiKitImageWithDefaultConfig(
    imageMapper: ImageMapper,
    settings: SettingsImage
) = toUiKitImageWithConfig(
    imageMapper = imageMapper,
    settings = settings,
    loaderColorId = R.color.white,
    backgroundDrawableId = R.drawable.bg_uikit_placeholder_rectangle
)

/**
 * Use :
 *      - UrlImage if [DomainImage] != null
 *      - ResourceImage if [DomainImage] == null
 */
fun DomainImage?.toUiKitImageWithConfig(
    imageMapper: ImageMapper,
    settings: SettingsImage,
    loaderColorId: Int,
    backgroundDrawableId: Int?
): Image = if (this == null) {
    // Null input uses the same coming-soon drawable that the error placeholder below falls back
    // to.
    ResourceImage(
        drawable = R.drawable.bg_uikit_image_placeholder_comming_soon
    )
} else {
    // A null backgroundDrawableId is passed unchanged to the loading placeholder.
    UrlImage(
        url = imageMapper.map(settings = settings, image = this),
        loadingPlaceholder = UrlImage.Placeholder.Loader(
            loaderColorId = loaderColorId,
            backgroundDrawableId = backgroundDrawableId,
        ),
        errorPlaceholder = UrlImage.Placeholder.Resource(drawableId = R.drawable.bg_uikit_image_placeholder_comming_soon)
    )
}
