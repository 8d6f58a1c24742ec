@file:JvmName("IdVersionPartKt")

package com.solvodex.client.v2.data.models.entity

/**
 * On duplicate ids the later element wins; an empty list gives an empty map.
 */
fun List<IdVersionPart>.toMap(): Map<Int, Long> {
    val map = HashMap<Int, Long>(size)
    forEach { map[it.id] = it.version }
    return map
}
