package com.solvodex.client.v2.data.db.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Stores a list of strings as one JSON text column; null stays null.
 */
object StringListConverter {
    private val gson = Gson()
    private val type = object : TypeToken<List<String>>() {}.type

    @TypeConverter
    @JvmStatic
    fun from(list: List<String>?): String? = list?.let { gson.toJson(it) }

    @TypeConverter
    @JvmStatic
    fun to(value: String?): List<String>? = value?.let { gson.fromJson(it, type) }
}
