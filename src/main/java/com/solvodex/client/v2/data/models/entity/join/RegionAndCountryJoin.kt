package com.solvodex.client.v2.data.models.entity.join

import androidx.room.Entity

/**
 * Join table for the many-to-many relationship between [Region] and [Country].
 *
 * A region can span multiple countries, and a country can belong to multiple regions.
 *
 * @property regionId The ID of the [Region].
 * @property countryId The ID of the [Country].
 */
@Entity(primaryKeys = ["regionId", "countryId"])
data class RegionAndCountryJoin(
    val regionId: Int,
    val countryId: Int
)
