/*
 * Room row for the Region table, keyed by regionId and carrying a version alongside its display
 * fields.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "Region")
data class RegionEntity(
    @PrimaryKey val regionId: Int,
    val version: Long,
    val name: String,
    val cardArrangement: String,
    val sequence: Int
)
