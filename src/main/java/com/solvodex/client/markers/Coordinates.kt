/*
 * A geographic point as a latitude and longitude pair.
 */
package com.solvodex.client.markers

data class Coordinates(
    val latitude: Double,
    val longitude: Double
)
