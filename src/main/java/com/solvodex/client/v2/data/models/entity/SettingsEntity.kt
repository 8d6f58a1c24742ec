/*
 * Room row for the settings table; the optional image fields are flattened into columns prefixed
 * with image_.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "settings")
data class SettingsEntity(
    @ColumnInfo(name = "phone_prefix") val phonePrefix: String,
    @ColumnInfo(name = "google_maps_key") val googleMapsKey: String?,
    @Embedded(prefix = "image_") val images: SettingsImageEmbedded?
) {
    /**
     * Kept out of the constructor, so it is left out of equals, hashCode and copy; when null, Room
     * generates it on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "settings_id")
    var settingsId: Int? = null
}
