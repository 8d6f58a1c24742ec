package com.solvodex.client.v2.data.models.entity.relation

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation
import com.solvodex.client.v2.data.models.entity.CurrencyEntity
import com.solvodex.client.v2.data.models.entity.ItineraryDayEntity
import com.solvodex.client.v2.data.models.entity.ItineraryImageEntity
import com.solvodex.client.v2.data.models.entity.ItineraryEntity
import com.solvodex.client.v2.data.models.entity.ItineraryPreTripItemEntity
import com.solvodex.client.v2.data.models.entity.RegionEntity
import com.solvodex.client.v2.data.models.entity.TripTypeEntity
import com.solvodex.client.v2.data.models.entity.join.ItineraryAndImageWrapperJoin
import com.solvodex.client.v2.data.models.entity.join.ItineraryAndItineraryDayJoin
import com.solvodex.client.v2.data.models.entity.join.ItineraryAndItineraryPreTripItemJoin
import com.solvodex.client.v2.data.models.entity.join.ItineraryAndRegionJoin
import com.solvodex.client.v2.data.models.entity.join.ItineraryAndTripTypeJoin

/**
 * An itinerary with its currency, days, images, pre-trip items, regions and trip types.
 */
data class ItineraryRelation(
    @Embedded val itinerary: ItineraryEntity,
    @Relation(parentColumn = "currencyId", entityColumn = CurrencyEntity.colId)
    val currency: CurrencyEntity?,
    @Relation(
        entity = ItineraryDayEntity::class,
        parentColumn = "itineraryId",
        entityColumn = "itineraryDayId",
        associateBy = Junction(ItineraryAndItineraryDayJoin::class)
    )
    val itineraryDayRelations: List<ItineraryDayRelation>?,
    @Relation(
        parentColumn = "itineraryId",
        entityColumn = "itinerary_image_id",
        associateBy = Junction(ItineraryAndImageWrapperJoin::class)
    )
    val itineraryImages: List<ItineraryImageEntity>?,
    @Relation(
        entity = ItineraryPreTripItemEntity::class,
        parentColumn = "itineraryId",
        entityColumn = "itineraryPreTripItemId",
        associateBy = Junction(ItineraryAndItineraryPreTripItemJoin::class)
    )
    val itineraryPreTripItemRelations: List<ItineraryPreTripItemRelation>?,
    @Relation(
        entity = RegionEntity::class,
        parentColumn = "itineraryId",
        entityColumn = "regionId",
        associateBy = Junction(ItineraryAndRegionJoin::class)
    )
    val regionRelations: List<RegionRelation>?,
    @Relation(
        parentColumn = "itineraryId",
        entityColumn = "tripTypeId",
        associateBy = Junction(ItineraryAndTripTypeJoin::class)
    )
    val tripTypes: List<TripTypeEntity>?
)
