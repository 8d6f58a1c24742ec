/*
 * Maps one itinerary image, keyed by itinerary_image_id, with its sequence, caption and optional
 * video link.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Without a prefix, ImageEmbedded's columns keep their own names here.
 */
@Entity(tableName = "itinerary_image")
data class ItineraryImageEntity(
    @PrimaryKey @ColumnInfo(name = "itinerary_image_id") val itineraryImageId: Int,
    @Embedded val imageEmbedded: ImageEmbedded,
    val sequence: Int,
    val caption: String?,
    val videoUrl: String?,
)
