package com.solvodex.client.v2.data.models.entity

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Each insert gets a new generated settingsId, so writing settings again adds a row.
 */
@Entity(tableName = "settings")
data class SettingsEntity(
    val phonePrefix: String,
    val googleMapsKey: String?,
    @Embedded val images: SettingsImageEmbedded?
) {
    /**
     * Stays null until Room assigns the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var settingsId: Int? = null
}
