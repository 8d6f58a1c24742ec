/*
 * Holds one activity rating record read from JSON by Gson, which maps each snake_case key to its
 * field through SerializedName; per-star review counts sit beside a total count, a star rating, an
 * optional review source and two boolean flags.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

/**
 * Gson can build this class without calling its constructor, so a key missing from the JSON can
 * leave a non-null field null, zero or false instead of failing.
 */
data class ActivityRatingDto(
    @SerializedName("id")
    val activityRatingId: Int,

    @SerializedName("include_in_aggregate")
    val includeInAggregate: Boolean,

    @SerializedName("pcts_instead_of_counts")
    val pctsInsteadOfCounts: Boolean,

    @SerializedName("review_count_1_star")
    val reviewCount1Star: Long,

    @SerializedName("review_count_2_star")
    val reviewCount2Star: Long,

    @SerializedName("review_count_3_star")
    val reviewCount3Star: Long,

    @SerializedName("review_count_4_star")
    val reviewCount4Star: Long,

    @SerializedName("review_count_5_star")
    val reviewCount5Star: Long,

    @SerializedName("review_count")
    val reviewCount: Long,

    @SerializedName("review_source_name")
    val reviewSourceName: String?,

    @SerializedName("review_source_url")
    val reviewSourceUrl: String?,

    @SerializedName("star_rating")
    val starRating: Double,

    @SerializedName("date_last_updated")
    val dateLastUpdated: String?,

    @SerializedName("entry_type")
    val entryType: String,
)
