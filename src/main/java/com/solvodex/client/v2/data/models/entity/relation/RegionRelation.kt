package com.solvodex.client.v2.data.models.entity.relation

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation
import com.solvodex.client.v2.data.models.entity.CountryEntity
import com.solvodex.client.v2.data.models.entity.RegionEntity
import com.solvodex.client.v2.data.models.entity.join.RegionAndCountryJoin

/**
 * A region with the countries linked to it.
 */
data class RegionRelation(
    @Embedded val region: RegionEntity,
    @Relation(
        entity = CountryEntity::class,
        parentColumn = "regionId",
        entityColumn = CountryEntity.colId,
        associateBy = Junction(RegionAndCountryJoin::class, parentColumn = "regionId", entityColumn = "countryId")
    )
    val countryRelations: List<CountryRelation>
)
