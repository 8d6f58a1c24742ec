/*
 * Room row for the support_contact table, in which every data column may be null.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "support_contact")
data class SupportContactEntity(
    @ColumnInfo(name = "contact_type") val contactType: Int?,
    @ColumnInfo(name = "sub_type") val subType: Int?,
    val name: String?,
    val contact: String?,
    val enabled: Boolean?,
    val sequence: Int?
) {
    /**
     * Kept out of the constructor, so two contacts with equal data compare equal whatever their
     * ids; when null, Room generates it on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "support_contact_id")
    var supportContactId: Int? = null
}
