/*
 * Room type converters that store a Map<String, Any?> column as Gson JSON text and read it back,
 * decoding through a custom adapter registered for that map type.
 */
package com.solvodex.client.analytics_cp.data.db.converter

import androidx.room.TypeConverter
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

class CpAnalyticsMapConverter {
    companion object {
        private val mapType = object : TypeToken<Map<String, Any?>>() {}.type
        private val gson = GsonBuilder().apply {
            registerTypeAdapter(mapType, MapDeserializerDoubleAsIntFix())
        }.create()

        @TypeConverter
        @JvmStatic
        fun to(data: Map<String, Any?>?): String = gson.toJson(data)

        @TypeConverter
        @JvmStatic
        fun from(data: String): Map<String, Any?> = gson.fromJson(data, mapType)
    }
}
