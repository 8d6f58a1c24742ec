/*
 * Holds one activity's place in a tour, with order, selection, onward transport, pricing and
 * booking details, and reads address, documents and coordinates through the wrapped activity.
 */
package com.solvodex.client.v2.domain.model

import com.solvodex.client.markers.Coordinates
import com.solvodex.client.v2.domain.model.enum_.BookingState
import com.solvodex.client.v2.domain.model.enum_.OntripDocumentsType
import com.solvodex.client.v2.domain.model.enum_.PaymentType
import com.solvodex.client.v2.domain.model.enum_.PriceLevel
import com.solvodex.client.v2.domain.model.enum_.PriceType

data class TourActivity(
  var tourActivityId: Int,
  val activity: Activity,
  val sequence: Int,
  val isSelected: Boolean,
  val nextTransportType: TransportType?,
  val paymentType: PaymentType,
  val priceType: PriceType,
  val priceLevel: PriceLevel?,
  val costMin: Double?,
  val costMax: Double?,
  val currency: Currency?,
  val costPrefix: String?,
  val costUnit: String?,
  val bookingState: BookingState?,
  val confirmation: String?,
  val transportText: String?,
  val ontripDocumentsType: OntripDocumentsType,
  val tourActivityDocuments: List<ActivityDocument>?,
  @Deprecated("This field should be ignored due to CP-2165")
  val displayOnMap: Boolean,
) {

  /**
   * True only when the activity address is neither null nor empty; a string of spaces still
   * counts.
   */
  val hasAddress: Boolean
    get() = !activity.address.isNullOrEmpty()

  /**
   * FROM_ACTIVITY returns the activity's own documents; every other type falls back to
   * tourActivityDocuments, which may be null.
   */
  val documents: List<ActivityDocument>?
    get() = when (ontripDocumentsType) {
      OntripDocumentsType.FROM_ACTIVITY -> activity.documents
      else -> tourActivityDocuments
    }

  val coordinates: Coordinates?
    get() = activity.coordinates
}
