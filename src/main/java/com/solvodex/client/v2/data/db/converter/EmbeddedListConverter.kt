/*
 * Room type converters that turn two embedded list types into JSON text with one shared Gson
 * instance and parse that text back with TypeTokens.
 */
package com.solvodex.client.v2.data.db.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solvodex.client.v2.data.models.entity.OpeningHoursEmbedded
import com.solvodex.client.v2.data.models.entity.ScheduleEmbedded

/**
 * Stores the opening hours of an activity and the schedules of an itinerary as JSON text columns;
 * null stays null.
 */
object EmbeddedListConverter {
    private val gson = Gson()
    /**
     * The TypeToken keeps the element type that erasure would otherwise drop, so Gson builds
     * OpeningHoursEmbedded objects instead of generic maps.
     */
    private val openingHoursType = object : TypeToken<List<OpeningHoursEmbedded>>() {}.type
    private val scheduleType = object : TypeToken<List<ScheduleEmbedded>>() {}.type

    /**
     * JvmStatic lets Room call these functions as static methods on the object.
     */
    @TypeConverter
    @JvmStatic
    fun fromOpeningHours(list: List<OpeningHoursEmbedded>?): String? = list?.let { gson.toJson(it) }

    @TypeConverter
    @JvmStatic
    fun toOpeningHours(value: String?): List<OpeningHoursEmbedded>? = value?.let { gson.fromJson(it, openingHoursType) }

    @TypeConverter
    @JvmStatic
    fun fromSchedules(list: List<ScheduleEmbedded>?): String? = list?.let { gson.toJson(it) }

    @TypeConverter
    @JvmStatic
    fun toSchedules(value: String?): List<ScheduleEmbedded>? = value?.let { gson.fromJson(it, scheduleType) }
}
