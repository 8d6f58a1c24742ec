/*
 * Holds the payload a startup link carries, mapped from JSON by Gson through the serialized names
 * on each field and enum constant. The type value picks which group of fields matters: activity
 * filters, group tour invitations, shared user itineraries, curator referrals or itinerary links.
 * The two helper methods tell callers which sign-in path the payload asks for, one by whether a
 * magic code is present and one by the link type.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a key missing from the payload reads as null; the escaped dollar
 * sign makes the og keys start with a literal dollar.
 */
data class BranchStartupDataDto(
    @SerializedName("type") val type: Type?,
    @SerializedName("activity") val activity: String? = null,
// Regular Activity
    @SerializedName("code") val code: String? = null,
    @SerializedName("magic_code") val magicCode: String? = null,
    @SerializedName("tour_id") val tourId: Int? = null,
    @SerializedName("pre_trip_items") val preTripItems: Boolean?,
    @SerializedName("pre_trip_item_type") val preTripItemTypeId: Int?,
    @SerializedName("day_id") val dayId: Int?,
    @SerializedName("time_slot_id") val timeSlotId: Int?,
    @SerializedName("activity_id") val activityId: Int?,
    @SerializedName("trip_type_id") val tripTypeId: Int?,
    @SerializedName("trip_type_ids") val tripTypeIds: List<Int>?,
    @SerializedName("region_ids") val regionsIds: List<Int>?,
    @SerializedName("query") val query: String?,
// Group Tour
    @SerializedName("group_tour_user_id") val groupTourUserId: Int? = null,
    @SerializedName("is_new_user") val isNewUser: Boolean? = null,
// User Itinerary
    @SerializedName("user_itinerary_id") val userItineraryId: Int? = null,
    @SerializedName("sharingId") val sharingId: Int? = null,
    @SerializedName("\$og_title") val ogTitle: String? = null,
    @SerializedName("\$og_image_url") val ogImage: String? = null,
// Curator Reflink
    @SerializedName("curator_id") val curatorId: Int? = null,
    @SerializedName("curator_name") val curatorName: String? = null,
    @SerializedName("curator_email") val curatorEmail: String? = null,
    @SerializedName("curator_url") val curatorUrl: String? = null,
    @SerializedName("referral_code") val referralCode: String? = null,
    @SerializedName("socialmedia") val socialMediaId: Int? = null,
// Itinerary Link
    @SerializedName("itinerary_id") val itineraryId: Int? = null
) {
    // Gson matches the incoming type string against these serialized names; a string that matches
    // none of them leaves type null.
    enum class Type {
        @SerializedName("regular")
        REGULAR,

        @SerializedName("magic_auth")
        MAGIC_AUTH,

        @SerializedName("group_tour_invitation_link")
        GROUP_TOUR_INVITE_LINK,

        @SerializedName("user_itinerary_share_link")
        USER_ITINERARY_SHARING_LINK,

        @SerializedName("curator_reflink")
        CURATOR_REF_LINK,

        @SerializedName("itinerary_link")
        ITINERARY_LINK,

        @SerializedName("curator_itinerary_link")
        CURATOR_ITINERARY_LINK
    }

    // Checks only whether a magic code was sent, whatever the type.
    fun useMagicCodeAuth() = magicCode != null

    // True for exactly these three types, whether or not code was sent; a null type gives false.
    fun useCodeAuth() =
        (type == Type.MAGIC_AUTH || type == Type.GROUP_TOUR_INVITE_LINK || type == Type.USER_ITINERARY_SHARING_LINK)

    companion object {
        const val TAB_PROFILE = "profile"
        const val TAB_EXPLORE = "explore"
        const val TAB_MY_TRIPS = "my_trips"
        const val TAB_CHAT = "chat"
    }
}
