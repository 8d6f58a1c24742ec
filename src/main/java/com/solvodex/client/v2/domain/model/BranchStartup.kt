/*
 * Models the destinations the app can start at, one subclass per destination, each carrying an
 * optional authCode plus the ids that destination needs. Because the class is sealed, a `when`
 * over it can be exhaustive, and the nested Legacy branch lets three link kinds be matched as a
 * group.
 */
package com.solvodex.client.v2.domain.model

sealed class BranchStartup {

    /**
     * Every variant overrides this, so callers can read authCode without first checking the
     * variant.
     */
    abstract val authCode: String?

    data class MyTrips(
        override val authCode: String?,
        val tourId: Int?
    ) : BranchStartup()

    data class Chat(
        override val authCode: String?
    ) : BranchStartup()

    data class Explore(
        override val authCode: String?,
        val itineraryId: Int?
    ) : BranchStartup()

    data class Profile(
        override val authCode: String?
    ) : BranchStartup()

    /**
     * Unlike Explore, the itinerary id here is required (non-null).
     */
    data class ItineraryDetails(
        override val authCode: String?,
        val itineraryId: Int
    ) : BranchStartup()

    /**
     * Only tourId is required; each finer-grained field is nullable.
     */
    data class TourDetails(
        override val authCode: String?,
        val tourId: Int,
        val preTripItems: Boolean?,
        val preTripItemTypeId: Int?,
        val dayId: Int?,
        val timeSlotId: Int?,
        val activityId: Int?
    ) : BranchStartup()

    data class SearchResult(
        override val authCode: String?,
        val tripTypeIds: List<Int>?,
        val regionsIds: List<Int>?,
        val query: String?
    ) : BranchStartup()

    data class TripType(
        override val authCode: String?,
        val tripTypeId: Int
    ) : BranchStartup()

    data class Permissions(
        override val authCode: String?
    ) : BranchStartup()

    /**
     * Unknown carries no destination data beyond authCode.
     */
    data class Unknown(
        override val authCode: String?
    ) : BranchStartup()

    /**
     * Legacy is itself sealed and extends BranchStartup, so `is Legacy` matches all three of its
     * variants.
     */
    sealed class Legacy : BranchStartup() {
        data class MagicAuth(
            override val authCode: String?
        ) : Legacy()

        data class GroupTourInviteLink(
            override val authCode: String?
        ) : Legacy()

        data class UserItinerarySharingLink(
            override val authCode: String?
        ) : Legacy()
    }
}
