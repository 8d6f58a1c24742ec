package com.solvodex.client.v2.data.mapper

import com.solvodex.client.v2.data.mapper.enum_.toPaymentType
import com.solvodex.client.v2.data.mapper.enum_.toPriceLevel
import com.solvodex.client.v2.data.mapper.enum_.toPriceType
import com.solvodex.client.v2.data.models.dto.ItineraryActivityDto
import com.solvodex.client.v2.data.models.entity.CurrencyEntity
import com.solvodex.client.v2.data.models.entity.ItineraryActivityEntity
import com.solvodex.client.v2.data.models.entity.relation.ActivityRelation
import com.solvodex.client.v2.data.models.entity.relation.ItineraryActivityRelation
import com.solvodex.client.v2.domain.model.ItineraryActivity

/**
 * If currencyId is not a key of allCurrencies, currency is null.
 */
fun ItineraryActivityDto.toRelation(
	activity: ActivityRelation,
	allCurrencies: Map<Int, CurrencyEntity>,
) = ItineraryActivityRelation(
	itineraryActivity = toEntity(),
	activityRelation = activity,
	currency = allCurrencies[this.currencyId],
)

fun ItineraryActivityDto.toEntity() = ItineraryActivityEntity(
	activityId = this.activityId,
	sequence = this.sequence,
	isSelected = this.isSelected,
	paymentType = this.paymentType,
	priceType = this.priceType,
	priceLevel = this.priceLevel,
	costMin = this.costMin,
	costMax = this.costMax,
	currencyId = this.currencyId,
	costPrefix = this.costPrefix,
	costUnit = this.costUnit,
)

/**
 * itineraryActivityId is asserted non-null, so this needs an entity whose id has been filled in
 * and otherwise throws NullPointerException. paymentType and priceType are always converted, but a
 * null priceLevel stays null.
 */
fun ItineraryActivityRelation.toDomain(activities: Map<Int, ActivityRelation>) = ItineraryActivity(
	itineraryActivityId = this.itineraryActivity.itineraryActivityId!!,
	activity = this.activityRelation.toDomain(activities, null),
	sequence = this.itineraryActivity.sequence,
	isSelected = this.itineraryActivity.isSelected,
	paymentType = this.itineraryActivity.paymentType.toPaymentType(),
	priceType = this.itineraryActivity.priceType.toPriceType(),
	priceLevel = this.itineraryActivity.priceLevel?.toPriceLevel(),
	costMin = this.itineraryActivity.costMin,
	costMax = this.itineraryActivity.costMax,
	currency = this.currency?.toDomain(),
	costPrefix = this.itineraryActivity.costPrefix,
	costUnit = this.itineraryActivity.costUnit,
)
