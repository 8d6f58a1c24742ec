package com.solvodex.client.v2.data.models.entity

/**
 * Last reported position of a user; the timestamp is kept as the text the server sent.
 */
data class UserLatestPositionEmbedded(
    val timestamp: String?,
    val latitude: Double,
    val longitude: Double
)
