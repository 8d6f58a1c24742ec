package com.solvodex.client.v2.domain.model

/**
 * One contact of the tour operator; [contact] is the phone number or address itself.
 */
data class SupportContact(
    val contactType: ContactType?,
    val subType: SubType?,
    val name: String?,
    val contact: String?,
    val enabled: Boolean?,
    val sequence: Int?
) {

    enum class ContactType {
        /**
         * For PHONE the contact holds a number, and for EMAIL an address.
         */
        PHONE,
        EMAIL
    }

    /**
     * Which desk of the operator answers on this contact.
     */
    enum class SubType {
        GENERAL,
        SALES,
        OPERATIONS,
        OTHERS
    }
}
