/*
 * Maps a tour operator and its support contacts from server DTOs to stored rows, and from the
 * stored relation to the domain operator. Integer codes for the contact type, the sub-type and the
 * call-to-action behaviour stay raw in the rows. They are decoded only on the way to the domain,
 * by the private lookups at the end, and any code outside their lists becomes null. Contacts
 * without a sequence sort after all numbered ones.
 */
package com.solvodex.client.v2.data.mapper

import com.solvodex.client.v2.data.models.dto.SupportContactDto
import com.solvodex.client.v2.data.models.dto.TourOperatorDto
import com.solvodex.client.v2.data.models.entity.SupportContactEntity
import com.solvodex.client.v2.data.models.entity.TourOperatorEntity
import com.solvodex.client.v2.data.models.entity.relation.TourOperatorRelation
import com.solvodex.client.v2.domain.model.CtaButton
import com.solvodex.client.v2.domain.model.SupportContact
import com.solvodex.client.v2.domain.model.TourOperator

internal fun TourOperatorDto.toRelation(version: Long) = TourOperatorRelation(
    tourOperator = toEntity(version),
    supportContacts = supportContacts?.map { it.toEntity() }
)

/**
 * The logo is kept as embedded image columns, and the button's text and behaviour code are stored
 * as two separate columns.
 */
internal fun TourOperatorDto.toEntity(version: Long) = TourOperatorEntity(
    tourOperatorId = id,
    version = version,
    name = name,
    code = code,
    email = email,
    url = url,
    bio = bio,
    tripTypeText = tripTypeText,
    searchBarText = searchBarText,
    searchBarTitle = searchBarTitle,
    externalPaymentProcessing = externalPaymentProcessing,
    paymentUrl = paymentUrl,
    hideAlternativesForPrepaid = hideAlternativesForPrepaid,
    allowCustomActivities = allowCustomActivities,
    logoEmbedded = logo?.toEntity(),
    twistWorkspaceId = twistWorkspaceId,
    ctaButtonText = ctaButtonText,
    ctaButtonBehavior = ctaButtonBehavior
)

internal fun SupportContactDto.toEntity() = SupportContactEntity(
    contactType = contactType,
    subType = subType,
    name = name,
    contact = contact,
    enabled = enabled,
    sequence = sequence
)

/**
 * Contacts come in sequence order; an operator without a known button behaviour has no button.
 */
internal fun TourOperatorRelation.toDomain() = TourOperator(
    tourOperatorId = tourOperator.tourOperatorId,
    version = tourOperator.version,
    name = tourOperator.name,
    code = tourOperator.code,
    email = tourOperator.email,
    url = tourOperator.url,
    bio = tourOperator.bio,
    tripTypeText = tourOperator.tripTypeText,
    searchBarText = tourOperator.searchBarText,
    searchBarTitle = tourOperator.searchBarTitle,
    externalPaymentProcessing = tourOperator.externalPaymentProcessing,
    paymentUrl = tourOperator.paymentUrl,
    hideAlternativesForPrepaid = tourOperator.hideAlternativesForPrepaid,
    allowCustomActivities = tourOperator.allowCustomActivities,
    logo = tourOperator.logoEmbedded?.toDomain(),
    twistWorkspaceId = tourOperator.twistWorkspaceId,
    ctaButton = tourOperator.ctaButtonBehavior?.toCtaButtonBehavior()?.let {
        // The stored text is used even when null. The button exists only for a known behaviour
        // code: code 2 gives a CONTACT_OPERATOR button, while code 5 gives no button.
        CtaButton(text = tourOperator.ctaButtonText, behavior = it)
    },
    supportContacts = supportContacts.orEmpty()
        .sortedBy { it.sequence ?: Int.MAX_VALUE }
        .map { it.toDomain() }
)

/**
 * Unknown type codes give a null type, so such a contact is never offered as a phone.
 */
internal fun SupportContactEntity.toDomain() = SupportContact(
    contactType = contactType?.toContactType(),
    subType = subType?.toSubType(),
    name = name,
    contact = contact,
    enabled = enabled,
    sequence = sequence
)

/**
 * Only codes 1 and 2 are known; any other code, such as 3, gives null.
 */
private fun Int.toContactType() = when (this) {
    1 -> SupportContact.ContactType.PHONE
    2 -> SupportContact.ContactType.EMAIL
    else -> null
}

/**
 * Codes 1 to 4 map to sub-types; any other code gives null.
 */
private fun Int.toSubType() = when (this) {
    1 -> SupportContact.SubType.GENERAL
    2 -> SupportContact.SubType.SALES
    3 -> SupportContact.SubType.OPERATIONS
    4 -> SupportContact.SubType.OTHERS
    else -> null
}

/**
 * Only 1 and 2 are behaviours; any other code leaves the operator without a button.
 */
private fun Int.toCtaButtonBehavior() = when (this) {
    1 -> CtaButton.Behavior.BOOKING_URL
    2 -> CtaButton.Behavior.CONTACT_OPERATOR
    else -> null
}
