/*
 * Orders any Itinerary subtype by ascending sequence using compareValues.
 */
package com.solvodex.client.v2.data.repository

import com.solvodex.client.v2.domain.model.Itinerary

class ItinerarySequenceComparator<T : Itinerary> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(a.sequence, b.sequence)
}
