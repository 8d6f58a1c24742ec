package com.solvodex.client.v2.data.models.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Every field is nullable; rows carry only a generated key, so identical contacts can coexist.
 */
@Entity(tableName = "supportContacts")
data class SupportContactEntity(
    val contactType: Int?,
    val subType: Int?,
    val name: String?,
    val contact: String?,
    val enabled: Boolean?,
    val sequence: Int?
) {
    /**
     * Stays null until Room assigns the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var supportContactId: Int? = null
}
