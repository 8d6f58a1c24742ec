/*
 * Holds the wire string of each sync record kind in value. Some constant names differ from their
 * strings, such as TRANSPORT for transport_type and ITINERARY_SHOT for itinerary.
 */
package com.solvodex.client.v2.data.cache

/**
 * The type strings of sync records, as the server sends them.
 */
enum class SyncResponseType(val value: String) {
    CURRENCY("currency"),
    TOUR_OPERATOR("tour_operator"),
    REGION("region"),
    COUNTRY("country"),
    TRIP_TYPE("trip_type"),
    PRETRIP_ITEM_TYPE("pre_trip_item_type"),
    PRETRIP_ITEM("pre_trip_item"),
    TRANSPORT("transport_type"),
    TIMELINE("timeline_type"),
    ONTRIP_DOCUMENT("ontrip_document"),
    ACTIVITY("activity"),
    TOUR("tour"),
    ITINERARY_SHOT("itinerary"),
    TOUR_RATE("tour_rate"),
    USER("user"),
    SETTINGS("settings"),
}
