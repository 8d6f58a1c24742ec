package com.solvodex.client.v2.data.repository

import com.solvodex.client.logger.Logger
import com.solvodex.client.v2.data.models.dto.BranchStartupDataDto
import com.solvodex.client.v2.data.models.dto.BranchStartupDataDto.Type.GROUP_TOUR_INVITE_LINK
import com.solvodex.client.v2.data.models.dto.BranchStartupDataDto.Type.MAGIC_AUTH
import com.solvodex.client.v2.data.models.dto.BranchStartupDataDto.Type.USER_ITINERARY_SHARING_LINK
import com.solvodex.client.v2.domain.model.BranchStartup
import com.solvodex.client.v2.domain.repository.BranchRepository
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import org.json.JSONObject

class BranchRepositoryImpl(private val gson: Gson) : BranchRepository {


    override fun parse(json: JSONObject): BranchStartup? {
        return try {
            val dto = gson.fromJson(json.toString(), BranchStartupDataDto::class.java)
            Logger.i("parse: dto=$dto")
            toDomain(dto).apply {
                Logger.i("parse: domain=$this")
            }
        } catch (exception: JsonSyntaxException) {
            // Only JsonSyntaxException is caught here; any other exception type thrown during
            // parsing passes on to the caller.
            Logger.i("parsing error: $exception")
            null
        }
    }

    /**
     * Every branch with an activity uses magicCode for authCode, or code when magicCode is null.
     * Detail activities fall back to a list screen when their id is missing: "tour" with a null
     * tourId gives MyTrips(tourId = null), and "trip_type" without tripTypeId gives Explore. An
     * unrecognized activity gives Unknown. Null comes back only when activity is null and either
     * code is null or type is not one of the three legacy types.
     */
    private fun toDomain(dto: BranchStartupDataDto): BranchStartup? {
        return when (val activity = dto.activity) {
            "explore" -> BranchStartup.Explore(
                authCode = dto.magicCode ?: dto.code,
                itineraryId = dto.itineraryId
            )
            "my_trips" -> BranchStartup.MyTrips(
                authCode = dto.magicCode ?: dto.code,
                tourId = dto.tourId
            )
            "chat" -> BranchStartup.Chat(authCode = dto.magicCode ?: dto.code)
            "profile" -> BranchStartup.Profile(authCode = dto.magicCode ?: dto.code)
            "permissions" -> BranchStartup.Permissions(authCode = dto.magicCode ?: dto.code)
            "itinerary" -> (dto.itineraryId ?: return BranchStartup.Explore(authCode = dto.magicCode ?: dto.code, itineraryId = null)).let { itineraryId ->
                BranchStartup.ItineraryDetails(authCode = dto.magicCode ?: dto.code, itineraryId = itineraryId)
            }
            "tour" -> (dto.tourId ?: return BranchStartup.MyTrips(authCode = dto.magicCode ?: dto.code, tourId = null)).let { tourId ->
                BranchStartup.TourDetails(
                    authCode = dto.magicCode ?: dto.code,
                    preTripItems = dto.preTripItems,
                    preTripItemTypeId = dto.preTripItemTypeId,
                    dayId = dto.dayId,
                    timeSlotId = dto.timeSlotId,
                    activityId = dto.activityId,
                    tourId = tourId
                )
            }
            "search_results" -> BranchStartup.SearchResult(
                authCode = dto.magicCode ?: dto.code,
                tripTypeIds = dto.tripTypeIds,
                regionsIds = dto.regionsIds,
                query = dto.query
            )
            "trip_type" -> (dto.tripTypeId ?: return BranchStartup.Explore(authCode = dto.magicCode ?: dto.code, itineraryId = null)).let { tripTypeId ->
                BranchStartup.TripType(authCode = dto.magicCode ?: dto.code, tripTypeId = tripTypeId)
            }
            // Links without an activity are resolved by their legacy type
            null -> dto.code?.let { code ->
                when (dto.type) {
                    // Legacy links take only code as authCode and ignore magicCode; a null code
                    // makes the result null whatever the type.
                    MAGIC_AUTH -> BranchStartup.Legacy.MagicAuth(authCode = code)
                    GROUP_TOUR_INVITE_LINK -> BranchStartup.Legacy.GroupTourInviteLink(authCode = code)
                    USER_ITINERARY_SHARING_LINK -> BranchStartup.Legacy.UserItinerarySharingLink(authCode = code)
                    else -> null
                }
            }
            else -> BranchStartup.Unknown(authCode = dto.magicCode ?: dto.code)
        }
    }

    private fun toTestLegacyDto(dto: BranchStartupDataDto, type: BranchStartupDataDto.Type) = dto.copy(
        type = type
    )

    private fun toTestDto(
        dto: BranchStartupDataDto,
        activity: String?,
        itineraryId: Int? = null,
        tourId: Int? = null,
        tripTypeId: Int? = null,
        regionsIds: List<Int>? = null,
        query: String? = null
    ) = dto.copy(
        activity = if (dto.type != null) activity else null,
        code = dto.code ?: dto.magicCode,
        tourId = tourId,
        tripTypeId = tripTypeId,
        regionsIds = regionsIds,
        query = query,
        itineraryId = itineraryId
    )

}
