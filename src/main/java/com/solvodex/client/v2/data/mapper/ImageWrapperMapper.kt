package com.solvodex.client.v2.data.mapper

import com.solvodex.client.v2.data.models.dto.ActivityImageDto
import com.solvodex.client.v2.data.models.dto.ItineraryImageDto
import com.solvodex.client.v2.data.models.entity.ActivityImageEntity
import com.solvodex.client.v2.data.models.entity.ItineraryImageEntity
import com.solvodex.client.v2.domain.model.ImageWrapper

/**
 * image is asserted non-null, so a DTO without one throws NullPointerException rather than
 * producing an entity without a picture.
 */
fun ItineraryImageDto.toEntity() = ItineraryImageEntity(
    itineraryImageId = this.id,
    imageEmbedded = this.image!!.toEntity(),
    sequence = this.sequence,
    caption = this.caption,
    videoUrl = this.videoUrl
)

fun ItineraryImageEntity.toDomain() = ImageWrapper(
    imageWrapperId = this.itineraryImageId,
    image = this.imageEmbedded.toDomain(),
    sequence = this.sequence,
    caption = this.caption,
    videoUrl = this.videoUrl
)

/**
 * This follows the same rule as itinerary images, so a null image throws.
 */
fun ActivityImageDto.toEntity() = ActivityImageEntity(
    activityImageId = this.id,
    imageEmbedded = this.image!!.toEntity(),
    sequence = this.sequence,
    caption = this.caption,
    videoUrl = this.videoUrl
)

/**
 * The activity image id becomes imageWrapperId, so a wrapper does not record which kind of image
 * it came from.
 */
fun ActivityImageEntity.toDomain() = ImageWrapper(
    imageWrapperId = this.activityImageId,
    image = this.imageEmbedded.toDomain(),
    sequence = this.sequence,
    caption = this.caption,
    videoUrl = this.videoUrl
)
