package com.solvodex.client.v2.domain.model

data class TourOperator(
    val tourOperatorId: Int,
    val version: Long,
    val name: String,
    val code: String,
    val email: String?,
    val url: String?,
    val bio: String?,
    val tripTypeText: String?,
    val searchBarText: String?,
    val searchBarTitle: String?,
    val externalPaymentProcessing: Boolean?,
    val paymentUrl: String?,
    val hideAlternativesForPrepaid: Boolean?,
    val allowCustomActivities: Boolean?,
    val logo: Image?,
    val twistWorkspaceId: String?,
    val ctaButton: CtaButton?,
    val supportContacts: List<SupportContact>
) {

    /**
     * The enabled phone contacts of the given desks, desk by desk in the order asked for and by
     * sequence within a desk; contacts of other desks are left out.
     */
    fun getPhonesInOrder(vararg subTypes: SupportContact.SubType): List<SupportContact> {
        // Only an explicit enabled == false drops a contact; a null enabled counts as enabled.
        val phones = supportContacts.filter {
            it.contactType == SupportContact.ContactType.PHONE && it.enabled != false
        }
        // Contacts without a sequence sort after the numbered ones of their desk, and equal
        // sequences keep list order. A desk asked for twice appears twice.
        return subTypes.flatMap { subType ->
            phones
                .filter { it.subType == subType }
                .sortedBy { it.sequence ?: Int.MAX_VALUE }
        }
    }
}
