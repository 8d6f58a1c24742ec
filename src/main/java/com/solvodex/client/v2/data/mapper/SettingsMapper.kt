/*
 * Converts app settings between DTO, stored entity with embedded image configuration, and domain
 * model, in both directions for DTO and entity. Each level delegates to the nested image and
 * allowed-image mappers, so a new field must be added in all three directions. The image block is
 * optional at the top level, but when it is present its allowed block is always mapped.
 */
package com.solvodex.client.v2.data.mapper

import com.solvodex.client.v2.data.models.dto.SettingsAllowedImageDto
import com.solvodex.client.v2.data.models.dto.SettingsDto
import com.solvodex.client.v2.data.models.dto.SettingsImageDto
import com.solvodex.client.v2.data.models.entity.SettingsAllowedImageEmbedded
import com.solvodex.client.v2.data.models.entity.SettingsEntity
import com.solvodex.client.v2.data.models.entity.SettingsImageEmbedded
import com.solvodex.client.v2.domain.model.Settings
import com.solvodex.client.v2.domain.model.SettingsAllowedImage
import com.solvodex.client.v2.domain.model.SettingsImage

/**
 * No settings id is assigned here, because the DTO carries none.
 */
fun SettingsDto.toEntity(): SettingsEntity {
    return SettingsEntity(
        phonePrefix = phonePrefix,
        googleMapsKey = googleMapsKey,
        images = images?.toEntity()
    )
}

/**
 * allowed is mapped without a null check, so an image block always brings its allowed dimensions
 * with it.
 */
fun SettingsImageDto.toEntity(): SettingsImageEmbedded {
    return SettingsImageEmbedded(
        base = base,
        allowed = allowed.toEntity()
    )
}

fun SettingsAllowedImageDto.toEntity(): SettingsAllowedImageEmbedded {
    return SettingsAllowedImageEmbedded(
        fit = fit,
        width = width,
        height = height
    )
}

/**
 * settingsId is dropped, so an entity converted back to a DTO loses its id.
 */
fun SettingsEntity.toDto(): SettingsDto {
    return SettingsDto(
        phonePrefix = phonePrefix,
        googleMapsKey = googleMapsKey,
        images = images?.toDto()
    )
}

fun SettingsImageEmbedded.toDto(): SettingsImageDto {
    return SettingsImageDto(
        base = base,
        allowed = allowed.toDto()
    )
}

fun SettingsAllowedImageEmbedded.toDto(): SettingsAllowedImageDto {
    return SettingsAllowedImageDto(
        fit = fit,
        width = width,
        height = height
    )
}

/**
 * settingsId!! throws if the id is null, so only entities whose id has been set may be passed
 * here.
 */
fun SettingsEntity.toDomain(): Settings {
    return Settings(
        settingsId = settingsId!!,
        phonePrefix = phonePrefix,
        googleMapsKey = googleMapsKey,
        images = images?.toDomain()
    )
}

fun SettingsImageEmbedded.toDomain(): SettingsImage {
    return SettingsImage(
        base = base,
        allowed = allowed.toDomain()
    )
}

fun SettingsAllowedImageEmbedded.toDomain(): SettingsAllowedImage {
    return SettingsAllowedImage(
        fit = fit,
        width = width,
        height = height
    )
}
