package com.solvodex.client.v2.data.mapper

import com.solvodex.client.AssignTo
import com.solvodex.client.logger.Logger
import com.solvodex.client.v2.data.mapper.enum_.toCardArrangement
import com.solvodex.client.v2.data.models.dto.RegionDto
import com.solvodex.client.v2.data.models.entity.RegionEntity
import com.solvodex.client.v2.data.models.entity.relation.CountryRelation
import com.solvodex.client.v2.data.models.entity.relation.RegionRelation
import com.solvodex.client.v2.domain.model.Region

private const val TAG = "RegionMapper"

fun RegionDto.toRelation(
    version: Long,
    allCountryRelations: Map<Int, CountryRelation>
): RegionRelation {
    val regionEntity = this.toEntity(version)
    // Countries must already be mapped, because ids are only looked up, never built. For example,
    // ids [1, 2] with only 1 in the map yields one country and one error log.
    val countryRelations = countryIds?.mapNotNull { countryId ->
        val countryRelation = allCountryRelations[countryId]

        if (countryRelation != null) {
            // The relation from the map is used as it stands, with no further mapping.
            countryRelation
        } else {
            Logger.log(
                Logger.Priority.ERROR, TAG, "Country not found", metadata = mapOf(
                    "region_id" to id.toString(),
                    "country_id" to countryId.toString(),
                    "assign_to" to AssignTo.DET.tag,
                )
            )
            null
        }
    }

    return RegionRelation(
        region = regionEntity,
        countryRelations = countryRelations ?: emptyList()
    )
}


/**
 * Version comes from the caller, not from the DTO, so every region mapped in one call shares the
 * version passed in.
 */
fun RegionDto.toEntity(version: Long): RegionEntity {
    return RegionEntity(
        regionId = id,
        version = version,
        name = name,
        cardArrangement = cardArrangement,
        sequence = sequence
    )
}

fun RegionRelation.toDomain(): Region {
    return Region(
        regionId = region.regionId,
        version = region.version,
        name = region.name,
        countries = countryRelations.map { it.toDomain() },
        cardArrangement = region.cardArrangement.toCardArrangement(),
        sequence = region.sequence
    )
}
