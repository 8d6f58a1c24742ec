/*
 * Callers build one mapper per batch and call toEntities on each record. Each record comes back
 * with its DTO wrapped in SyncEntities under the field for its type, and its version is kept.
 * Relations that point at other types resolve ids through lazily built maps. Some of these maps
 * are built from others: regions from countries, countries from currencies, and pre-trip items
 * from their types. Cache reads therefore happen the first time a record needs one of these maps.
 */
package com.solvodex.client.v2.data.cache

import com.solvodex.client.v2.data.mapper.toEntity
import com.solvodex.client.v2.data.mapper.toRelation
import com.solvodex.client.v2.data.models.dto.ActivityDto
import com.solvodex.client.v2.data.models.dto.CountryDto
import com.solvodex.client.v2.data.models.dto.CurrencyDto
import com.solvodex.client.v2.data.models.dto.ItineraryDto
import com.solvodex.client.v2.data.models.dto.OntripDocumentDto
import com.solvodex.client.v2.data.models.dto.PreTripItemDto
import com.solvodex.client.v2.data.models.dto.PreTripItemTypeDto
import com.solvodex.client.v2.data.models.dto.RegionDto
import com.solvodex.client.v2.data.models.dto.SettingsDto
import com.solvodex.client.v2.data.models.dto.SyncData
import com.solvodex.client.v2.data.models.dto.SyncEntities
import com.solvodex.client.v2.data.models.dto.TimelineTypeDto
import com.solvodex.client.v2.data.models.dto.TourDto
import com.solvodex.client.v2.data.models.dto.TourOperatorDto
import com.solvodex.client.v2.data.models.dto.TransportTypeDto
import com.solvodex.client.v2.data.models.dto.TripTypeDto
import com.solvodex.client.v2.data.models.dto.UserDto
import com.solvodex.client.v2.data.models.response.ClientSyncResponse

/**
 * Turns the DTO payloads of one sync batch into the entities and relations the cache saves. The
 * id lookups a relation needs (currencies, countries, activities, ...) hold the stored rows and,
 * over them, the records of the same batch, so the order in which the types are saved does not
 * matter. Lookups are read once, on first use.
 */
internal class SyncEntitiesMapper(private val cache: Cache, batch: List<ClientSyncResponse>) {

    /**
     * Records without data are dropped here, so they never enter a lookup.
     */
    private val records = batch.filter { it.data != null }

    /**
     * The reified T lets the as? T cast check each payload's runtime type. Records of other types
     * are skipped, and each kept record is mapped with its own version.
     */
    private inline fun <reified T : SyncData, V> fromBatch(map: (T, Long) -> V): List<V> =
        records.mapNotNull { record -> (record.data as? T)?.let { map(it, record.version) } }

    /**
     * associateBy keeps the last value for a key, and batch rows are appended after cache rows, so
     * a batch row replaces a stored row with the same id. For example, stored currency 5 at
     * version 1 plus batch currency 5 at version 3 leaves version 3 in the map. A default lazy
     * builds each map at most once per mapper.
     */
    private val allCurrencies by lazy {
        (cache.getCurrencies() + fromBatch<CurrencyDto, _> { dto, version -> dto.toEntity(version) })
            .associateBy { it.currencyId }
    }
    /**
     * Reading allCurrencies here means the first use of the country map also builds the currency
     * map.
     */
    private val allCountryRelations by lazy {
        (cache.getCountries() + fromBatch<CountryDto, _> { dto, version -> dto.toRelation(version, allCurrencies) })
            .associateBy { it.country.countryId }
    }
    /**
     * Builds on the country map, which in turn builds the currency map.
     */
    private val allRegionRelations by lazy {
        (cache.getRegions() + fromBatch<RegionDto, _> { dto, version -> dto.toRelation(version, allCountryRelations) })
            .associateBy { it.region.regionId }
    }
    private val allTripTypes by lazy {
        (cache.getTripTypes() + fromBatch<TripTypeDto, _> { dto, version -> dto.toEntity(version) })
            .associateBy { it.tripTypeId }
    }
    private val allPreTripItemTypes by lazy {
        (cache.getPreTripItemTypes() + fromBatch<PreTripItemTypeDto, _> { dto, version -> dto.toEntity(version) })
            .associateBy { it.preTripItemTypeId }
    }
    /**
     * Builds on allPreTripItemTypes, so pre-trip item types are resolved before the items.
     */
    private val allPreTripItemRelations by lazy {
        (cache.getPreTripItems() + fromBatch<PreTripItemDto, _> { dto, version -> dto.toRelation(version, allPreTripItemTypes) })
            .associateBy { it.preTripItem.preTripItemId }
    }
    /**
     * Activity relations need no lookup, so this map reads only the cache and the batch.
     */
    private val allActivities by lazy {
        (cache.getActivities() + fromBatch<ActivityDto, _> { dto, version -> dto.toRelation(version) })
            .associateBy { it.activity.activityId }
    }
    private val allTimelineTypes by lazy {
        (cache.getTimelineTypes() + fromBatch<TimelineTypeDto, _> { dto, version -> dto.toEntity(version) })
            .associateBy { it.timelineTypeId }
    }
    private val allTransportTypes by lazy {
        (cache.getTransportTypes() + fromBatch<TransportTypeDto, _> { dto, version -> dto.toEntity(version) })
            .associateBy { it.transportTypeId }
    }

    /**
     * The record with its DTO replaced by the stored form; a payload of no known type stays as it
     * is, so it saves nothing.
     */
    fun toEntities(record: ClientSyncResponse): ClientSyncResponse {
        val version = record.version
        // A payload's own type is also in the lookups it reads, because those maps merge the
        // batch. Settings is mapped without a version. The tour and itinerary branches trigger the
        // most lookups.
        val entities = when (val dto = record.data) {
            is CurrencyDto -> SyncEntities(currency = dto.toEntity(version))
            is TourOperatorDto -> SyncEntities(tourOperatorRelations = dto.toRelation(version))
            is RegionDto -> SyncEntities(regionRelations = dto.toRelation(version, allCountryRelations))
            is CountryDto -> SyncEntities(countryRelations = dto.toRelation(version, allCurrencies))
            is TripTypeDto -> SyncEntities(tripType = dto.toEntity(version))
            is PreTripItemTypeDto -> SyncEntities(preTripItemType = dto.toEntity(version))
            is PreTripItemDto -> SyncEntities(preTripItemRelation = dto.toRelation(version, allPreTripItemTypes))
            is TransportTypeDto -> SyncEntities(transportType = dto.toEntity(version))
            is TimelineTypeDto -> SyncEntities(timelineType = dto.toEntity(version))
            is OntripDocumentDto -> SyncEntities(ontripDocument = dto.toEntity(version))
            is ActivityDto -> SyncEntities(activityRelation = dto.toRelation(version))
            is TourDto -> SyncEntities(
                tourRelation = dto.toRelation(
                    version, allTimelineTypes, allTransportTypes, allActivities, allCurrencies, allPreTripItemRelations,
                ),
            )
            is ItineraryDto -> SyncEntities(
                itineraryRelation = dto.toRelation(
                    version, allRegionRelations, allTripTypes, allPreTripItemRelations, allActivities, allCurrencies,
                ),
            )
            is UserDto -> SyncEntities(user = dto.toEntity(version))
            is SettingsDto -> SyncEntities(settings = dto.toEntity())
            else -> dto
        }
        // copy keeps every other field of the record and swaps only data. A record whose data is
        // null comes back with null.
        return record.copy(data = entities)
    }
}
