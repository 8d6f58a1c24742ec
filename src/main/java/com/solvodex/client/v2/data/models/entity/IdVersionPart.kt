package com.solvodex.client.v2.data.models.entity

/**
 * Common shape for id and version pairs, so one toMap serves every entity type.
 */
abstract class IdVersionPart {
    abstract val id: Int
    abstract val version: Long
}
