/*
 * Builds the TourModel for a booked tour from DataRepositoryImpl's cache. It maps the cached
 * activities, converts the tour for the current user id and pairs it with the image settings. When
 * either the tour or the settings is missing, requireNotNull throws IllegalArgumentException.
 */
package com.solvodex.client.v2.data.repository

import com.solvodex.client.v2.data.mapper.toDomain
import com.solvodex.client.v2.domain.model.Tour
import com.solvodex.client.v2.domain.model.TourModel

internal class SearchBookingTourFunction(val repository: DataRepositoryImpl) : Function1<Int, TourModel> {

    override fun invoke(tourId: Int): TourModel {
        val activities = with(repository) { toMap(cache.getActivities()) }
        val tour: Tour? = repository.cache.getTour(tourId)?.toDomain(repository.authStorage.userId, activities, emptyList())
        val settings = repository.cache.getSettings()?.toDomain()?.images
        requireNotNull(tour) { "Tour with id=$tourId not found" }
        requireNotNull(settings) { "Image settings not found" }

        return TourModel(
            settings = settings,
            tour = tour
        )
    }
}
