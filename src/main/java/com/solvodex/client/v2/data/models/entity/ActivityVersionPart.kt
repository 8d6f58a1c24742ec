/*
 * Pairs an activity id with its version, reading the id from the activity key column.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo

data class ActivityVersionPart(@ColumnInfo(name = ActivityEntity.colId) override val id: Int, override val version: Long) : IdVersionPart()
