/*
 * Pairs a tour id and its location-sharing setting with the start, end and position-tracking times
 * that the Dates interface requires.
 */
package com.solvodex.client.v2.domain.model

import com.solvodex.client.v2.domain.model.enum_.LocationSharing
import org.joda.time.DateTime

data class TourDates(
  val tourId: Int,
  val locationSharing: LocationSharing,
  override val startDate: DateTime,
  override val startDatetime: DateTime,
  override val endDate: DateTime?,
  override val positionTrackStartDatetime: DateTime?,
  override val positionTrackEndDatetime: DateTime?,
) : Dates
