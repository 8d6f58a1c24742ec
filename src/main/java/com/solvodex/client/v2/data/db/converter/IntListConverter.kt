package com.solvodex.client.v2.data.db.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Stores a list of ints as one JSON text column; null stays null.
 */
object IntListConverter {
    private val gson = Gson()
    /**
     * Without the TypeToken, Gson would read the numbers back as Double. With it, [1, 2] is stored
     * as "[1,2]" and reads back as Ints.
     */
    private val type = object : TypeToken<List<Int>>() {}.type

    @TypeConverter
    @JvmStatic
    fun from(list: List<Int>?): String? = list?.let { gson.toJson(it) }

    @TypeConverter
    @JvmStatic
    fun to(value: String?): List<Int>? = value?.let { gson.fromJson(it, type) }
}
