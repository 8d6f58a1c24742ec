/*
 * Maps an itinerary day between DTO, stored relation and domain model, and carries its time slots
 * down to the activity level. Both directions pass the lookup maps on to the time-slot mappers, so
 * each slot resolves activities and currencies from shared maps.
 */
package com.solvodex.client.v2.data.mapper

import com.solvodex.client.v2.data.models.dto.ItineraryDayDto
import com.solvodex.client.v2.data.models.entity.CurrencyEntity
import com.solvodex.client.v2.data.models.entity.ItineraryDayEntity
import com.solvodex.client.v2.data.models.entity.relation.ActivityRelation
import com.solvodex.client.v2.data.models.entity.relation.ItineraryDayRelation
import com.solvodex.client.v2.domain.ItineraryDay

/**
 * A null timeslots list stays null and does not become an empty list.
 */
fun ItineraryDayDto.toRelation(
	allActivities: Map<Int, ActivityRelation>,
	allCurrencies: Map<Int, CurrencyEntity>,
) = ItineraryDayRelation(
	itineraryDay = toEntity(),
	itineraryTimeSlotRelations = this.timeslots?.map {
		it.toRelation(
			allActivities = allActivities,
			allCurrencies = allCurrencies,
		)
	},
)

/**
 * The image is optional, so a day without one has a null imageEmbedded.
 */
fun ItineraryDayDto.toEntity() = ItineraryDayEntity(
	itineraryDayId = this.id,
	daySpan = this.daySpan,
	sequence = this.sequence,
	title = this.title,
	subtitle = this.subtitle,
	description = this.description,
	footer = this.footer,
	imageEmbedded = this.image?.toEntity()
)

/**
 * This mirrors toRelation: the image and time slots are converted only when present, and each slot
 * receives the same activities map.
 */
fun ItineraryDayRelation.toDomain(activities: Map<Int, ActivityRelation>) = ItineraryDay(
	itineraryDayId = this.itineraryDay.itineraryDayId,
	daySpan = this.itineraryDay.daySpan,
	sequence = this.itineraryDay.sequence,
	title = this.itineraryDay.title,
	subtitle = this.itineraryDay.subtitle,
	description = this.itineraryDay.description,
	footer = this.itineraryDay.footer,
	image = this.itineraryDay.imageEmbedded?.toDomain(),
	itineraryTimeSlots = this.itineraryTimeSlotRelations?.map { it.toDomain(activities = activities) },
)
