/*
 * Id-version pair whose id maps onto the regionId column used by Region rows.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo

data class RegionVersionPart(
    @ColumnInfo(name = "regionId") override val id: Int,
    override val version: Long
) : IdVersionPart()
