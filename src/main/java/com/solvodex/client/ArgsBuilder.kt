/*
 * Extension helpers that fill a string-to-string argument map under fixed snake_case keys, turning
 * each Int id into its decimal string. Each put helper returns whatever MutableMap.put returns, so
 * calling one twice overwrites the earlier value. The assign_to entry has helpers to write it,
 * test for it and read it, and reading falls back to the DEV tag.
 */
package com.solvodex.client

const val ASSIGN_TO_KEY = "assign_to"

fun MutableMap<String, String>.putTourId(value: Int) = put("tour_id", value.toString())

fun MutableMap<String, String>.putTourTimeSlotId(value: Int) = put("tour_time_slot_id", value.toString())

fun MutableMap<String, String>.putTourActivityId(value: Int) = put("tour_activity_id", value.toString())

fun MutableMap<String, String>.putTourPreTripItemId(value: Int) =
    put("tour_pre_trip_item_id", value.toString())

fun MutableMap<String, String>.putItineraryId(value: Int) = put("itinerary_id", value.toString())

fun MutableMap<String, String>.putItineraryTimeSlotId(value: Int) = put("itinerary_time_slot_id", value.toString())

fun MutableMap<String, String>.putTripTypeId(value: Int) = put("trip_type_id", value.toString())

fun MutableMap<String, String>.putPreTripItemId(value: Int) = put("pre_trip_item_id", value.toString())

fun MutableMap<String, String>.putTimelineTypeId(value: Int) = put("timeline_type_id", value.toString())

fun MutableMap<String, String>.putTransportTypeId(value: Int) = put("transport_type_id", value.toString())

fun MutableMap<String, String>.putActivityId(value: Int) = put("activity_id", value.toString())

fun MutableMap<String, String>.putActivityDocumentId(value: Int) = put("activity_document_id", value.toString())

fun MutableMap<String, String>.putActivityImageId(value: Int) = put("activity_image_id", value.toString())

fun MutableMap<String, String>.putRegionId(value: Int) = put("region_id", value.toString())

fun MutableMap<String, String>.putCountryId(value: Int) = put("country_id", value.toString())

fun MutableMap<String, String>.putCurrencyId(value: Int) = put("currency_id", value.toString())

fun MutableMap<String, String>.putUrl(value: String) = put("url", value)

/**
 * The String? return is the tag that was previously stored under assign_to, or null if there was
 * none.
 */
fun MutableMap<String, String>.putAssignTo(value: AssignTo): String? = put(ASSIGN_TO_KEY, value.tag)

fun AssignTo.toMap(): Map<String, String> {
    return mapOf(ASSIGN_TO_KEY to tag)
}

fun Map<String, String>.hasAssignTo(): Boolean = this.containsKey(ASSIGN_TO_KEY)

/**
 * This can be called on a null map: both a null receiver and a missing key yield AssignTo.DEV.tag.
 */
fun Map<String, String>?.getAssignTo(): String = this?.get(ASSIGN_TO_KEY) ?: AssignTo.DEV.tag

/**
 * If value != null executes [block] with [value] as arg, otherwise executes [onNull]
 */
fun <T, R> T?.letOrNull(block: (T) -> R, onNull: () -> Unit): R? {
    // Returns null both when onNull ran and when block itself returned null, so callers cannot
    // tell those cases apart from the result alone.
    return if (this != null) block(this)
    else {
        onNull.invoke()
        null
    }
}
