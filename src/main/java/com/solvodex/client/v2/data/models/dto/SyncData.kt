package com.solvodex.client.v2.data.models.dto

import com.solvodex.client.v2.data.models.entity.CurrencyEntity
import com.solvodex.client.v2.data.models.entity.OntripDocumentEntity
import com.solvodex.client.v2.data.models.entity.PreTripItemTypeEntity
import com.solvodex.client.v2.data.models.entity.SettingsEntity
import com.solvodex.client.v2.data.models.entity.TimelineTypeEntity
import com.solvodex.client.v2.data.models.entity.TransportTypeEntity
import com.solvodex.client.v2.data.models.entity.TripTypeEntity
import com.solvodex.client.v2.data.models.entity.UserEntity
import com.solvodex.client.v2.data.models.entity.relation.ActivityRelation
import com.solvodex.client.v2.data.models.entity.relation.CountryRelation
import com.solvodex.client.v2.data.models.entity.relation.ItineraryRelation
import com.solvodex.client.v2.data.models.entity.relation.PreTripItemRelation
import com.solvodex.client.v2.data.models.entity.relation.RegionRelation
import com.solvodex.client.v2.data.models.entity.relation.TourOperatorRelation
import com.solvodex.client.v2.data.models.entity.relation.TourRelation
import com.solvodex.client.v2.data.models.response.ClientSyncResponse

/**
 * The payload of one sync record. As read from the server it is the record type's DTO and holds
 * no stored form yet (every member below is null); before saving, the cache replaces it by a
 * [SyncEntities] carrying the entity or relation to save under the record's type.
 */
interface SyncData {
    /**
     * Every member defaults to null, so a DTO implements this interface with no body. A reader
     * takes the one member that matches the record type and finds null in all the others.
     */
    val currency: CurrencyEntity? get() = null
    /**
     * Members named as relations hold a row together with its linked rows, so one value carries
     * everything saved for that record.
     */
    val tourOperatorRelations: TourOperatorRelation? get() = null
    val regionRelations: RegionRelation? get() = null
    val countryRelations: CountryRelation? get() = null
    val tripType: TripTypeEntity? get() = null
    val preTripItemType: PreTripItemTypeEntity? get() = null
    val preTripItemRelation: PreTripItemRelation? get() = null
    val transportType: TransportTypeEntity? get() = null
    val timelineType: TimelineTypeEntity? get() = null
    val ontripDocument: OntripDocumentEntity? get() = null
    /**
     * Activities, tours and itineraries also arrive as relations, which carry their child rows
     * with them.
     */
    val activityRelation: ActivityRelation? get() = null
    val tourRelation: TourRelation? get() = null
    val itineraryRelation: ItineraryRelation? get() = null
    /**
     * The user and settings records follow the same pattern: one nullable slot per record type.
     */
    val user: UserEntity? get() = null
    val settings: SettingsEntity? get() = null
}

/**
 * The stored form of one sync record's payload; only the member of the record's type is set.
 */
data class SyncEntities(
    override val currency: CurrencyEntity? = null,
    override val tourOperatorRelations: TourOperatorRelation? = null,
    override val regionRelations: RegionRelation? = null,
    override val countryRelations: CountryRelation? = null,
    override val tripType: TripTypeEntity? = null,
    override val preTripItemType: PreTripItemTypeEntity? = null,
    override val preTripItemRelation: PreTripItemRelation? = null,
    override val transportType: TransportTypeEntity? = null,
    override val timelineType: TimelineTypeEntity? = null,
    override val ontripDocument: OntripDocumentEntity? = null,
    override val activityRelation: ActivityRelation? = null,
    override val tourRelation: TourRelation? = null,
    override val itineraryRelation: ItineraryRelation? = null,
    override val user: UserEntity? = null,
    override val settings: SettingsEntity? = null,
) : SyncData

/**
 * What a snapshot that cannot be read yields; compared by equality, so any empty list matches.
 */
val EMPTY_SNAPSHOT: List<ClientSyncResponse> = emptyList()
