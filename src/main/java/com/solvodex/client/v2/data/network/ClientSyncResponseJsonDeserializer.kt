/*
 * Turns one element of a sync feed into a ClientSyncResponse. It reads version, type, id, action
 * and data from a JSON object, picks a DTO class from the type string, and hands the data object
 * back to the Gson context to decode. The context applies whatever adapters its Gson instance has,
 * so nested DTO parsing follows that configuration. The constants in the companion object are the
 * JSON keys both steps read.
 */
package com.solvodex.client.v2.data.network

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
import com.solvodex.client.v2.data.models.dto.TimelineTypeDto
import com.solvodex.client.v2.data.models.dto.TourDto
import com.solvodex.client.v2.data.models.dto.TourOperatorDto
import com.solvodex.client.v2.data.models.dto.TransportTypeDto
import com.solvodex.client.v2.data.models.dto.TripTypeDto
import com.solvodex.client.v2.data.models.dto.UserDto
import com.solvodex.client.v2.data.models.response.ClientSyncResponse
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class ClientSyncResponseJsonDeserializer : JsonDeserializer<ClientSyncResponse> {

    /**
     * Example: {"version":12,"type":"tour","id":5,"action":1,"data":{...}} yields
     * ClientSyncResponse(12, "tour", 5, 1, a TourDto).
     */
    override fun deserialize(json: JsonElement,
                             typeOfT: Type,
                             context: JsonDeserializationContext): ClientSyncResponse {
        // A missing version becomes -1 and a missing action becomes 0, while a missing type or id
        // stays null.
        val version = json.asJsonObject?.getAsJsonPrimitive(VERSION_KEY)?.asLong ?: -1L
        val type = json.asJsonObject?.getAsJsonPrimitive(TYPE_KEY)?.asString
        val id = json.asJsonObject?.getAsJsonPrimitive(ID_KEY)?.asInt
        val action = json.asJsonObject?.getAsJsonPrimitive(ACTION_KEY)?.asInt ?: 0

        val dataElement = json.asJsonObject?.get(DATA_KEY)
        // A data key that is absent or JSON null gives no data object, which leaves syncData null
        // below.
        val dataObject = if (dataElement == null || dataElement.isJsonNull) null else dataElement.asJsonObject

        // Type names are matched exactly and case-sensitively. A name not listed here, or a
        // missing type, yields null data while the rest of the response is still built. Each
        // branch result is assigned to SyncData?, so every listed DTO class must be a SyncData
        // subtype for this to compile. A new sync type needs its own branch here with its DTO
        // class.
        val syncData: SyncData? = dataObject?.let { newPartialData ->
            type?.let { newType ->
                when (newType) {
                    "user" -> context.deserialize<UserDto>(newPartialData, UserDto::class.java)
                    "itinerary" -> context.deserialize<ItineraryDto>(newPartialData, ItineraryDto::class.java)
                    "tour" -> context.deserialize<TourDto>(newPartialData, TourDto::class.java)
                    "activity" -> context.deserialize<ActivityDto>(newPartialData, ActivityDto::class.java)
                    "currency" -> context.deserialize<CurrencyDto>(newPartialData, CurrencyDto::class.java)
                    "ontrip_document" -> context.deserialize<OntripDocumentDto>(newPartialData, OntripDocumentDto::class.java)
                    "timeline_type" -> context.deserialize<TimelineTypeDto>(newPartialData, TimelineTypeDto::class.java)
                    "tour_operator" -> context.deserialize<TourOperatorDto>(newPartialData, TourOperatorDto::class.java)
                    "pre_trip_item" -> context.deserialize<PreTripItemDto>(newPartialData, PreTripItemDto::class.java)
                    "pre_trip_item_type" -> context.deserialize<PreTripItemTypeDto>(newPartialData, PreTripItemTypeDto::class.java)
                    "country" -> context.deserialize<CountryDto>(newPartialData, CountryDto::class.java)
                    "region" -> context.deserialize<RegionDto>(newPartialData, RegionDto::class.java)
                    "trip_type" -> context.deserialize<TripTypeDto>(newPartialData, TripTypeDto::class.java)
                    "transport_type" -> context.deserialize<TransportTypeDto>(newPartialData, TransportTypeDto::class.java)
                    "settings" -> context.deserialize<SettingsDto>(newPartialData, SettingsDto::class.java)
                    else -> null
                }
            }
        }
        // The response is built even when syncData is null, so an entry may carry only metadata
        // and no payload.
        return ClientSyncResponse(version, type, id, action, syncData)
    }

    companion object{

        const val VERSION_KEY = "version"
        const val TYPE_KEY = "type"
        const val ID_KEY = "id"
        const val ACTION_KEY = "action"
        const val DATA_KEY = "data"
    }

}
