package com.solvodex.client.v2.data.db.dao

import androidx.room.TypeConverter

/**
 * Reads an SQLite 0/1 result as a Boolean and writes it back the same way.
 */
object BooleanT {
    @TypeConverter
    @JvmStatic
    fun from(value: Int): Boolean = value != 0

    @TypeConverter
    @JvmStatic
    fun to(value: Boolean): Int = if (value) 1 else 0
}
