/*
 * Gives the id-and-version parts a shared base, so a list of them becomes an id lookup map.
 */
package com.solvodex.client.v2.data.models.entity

abstract class IdVersionPart {
    abstract val id: Int
    abstract val version: Long
}

fun List<IdVersionPart>.toMap(): Map<Int, Long> {
    val map = HashMap<Int, Long>(size)
    // On duplicate ids the later entry wins, so [(1,5),(1,7)] gives {1=7}.
    forEach { map[it.id] = it.version }
    return map
}
