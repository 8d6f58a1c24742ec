package com.solvodex.client.v2.data.models.entity

/**
 * Pairs an activity id with its version so toMap can index it.
 */
data class ActivityVersionPart(override val id: Int, override val version: Long) : IdVersionPart()
