/*
 * Copies an image's prefix and suffix between the DTO, the embedded stored columns and the domain
 * model, in either direction, without changing either value.
 */
package com.solvodex.client.v2.data.mapper

import com.solvodex.client.v2.data.models.dto.ImageDto
import com.solvodex.client.v2.data.models.entity.ImageEmbedded
import com.solvodex.client.v2.domain.model.Image

internal fun ImageDto.toEntity() = ImageEmbedded(
    prefix = prefix,
    suffix = suffix
)

internal fun ImageEmbedded.toDomain() = Image(
    prefix = prefix,
    suffix = suffix
)

internal fun Image.toEntity() = ImageEmbedded(
    prefix = prefix,
    suffix = suffix
)
