/*
 * Builds the assistant screen's toolbar from its domain state: a single phone icon whose submenu
 * holds guide or operator phone numbers. mapMenu picks a contact source by tour status, the
 * contacts are turned into MenuSubItems, and mapMenuItems wraps them in one icon. Contacts without
 * a number are dropped on the way. One remaining contact becomes call and copy actions carrying
 * its number, several become the submenu itself, and none yields an empty menu.
 */
package com.solvodex.client.ui.assistant.screen.assistant

import com.solvodex.client.R
import com.solvodex.client.base.Resources
import com.solvodex.client.ui.assistant.screen.assistant.AssistantScreenContract.DomainState
import com.solvodex.client.ui.assistant.screen.assistant.AssistantScreenContract.Parcel
import com.solvodex.client.ui.assistant.screen.assistant.AssistantScreenContract.UiState
import com.solvodex.client.uikit.toolbar.MenuItem
import com.solvodex.client.uikit.toolbar.MenuSubItem
import com.solvodex.client.uikit.toolbar.createMenuIcon
import com.solvodex.client.v2.domain.model.SupportContact
import com.solvodex.client.v2.domain.model.Tour
import com.solvodex.client.v2.domain.model.TourOperator
import com.solvodex.client.v2.domain.model.TourParticipantUser

class AssistantScreenMapper(
    private val resources: Resources
): AssistantScreenContract.Mapper {

    override fun mapState(domain: DomainState): UiState {
        return UiState(
            menu = mapMenu(domain.tours, domain.operator)
        )
    }

    // Guides of active tours first, then operator phones depending on whether a tour is upcoming
    private fun mapMenu(tours: List<Tour>, operator: TourOperator): List<MenuItem> {
        // Guides are taken only from tours that need location monitoring; guides without a phone
        // are removed later by mapGuide.
        val activeTours = tours.filter { it.isNeedToMonitorLocation }
        val guides = activeTours.flatMap { it.guidesWithPhones }
        val upcomingTours = tours.filter { it.isUpComing }
        // Branch order matters: one active tour plus two upcoming ones still gives guide phones,
        // because the active check comes first.
        return when {
            activeTours.isNotEmpty() -> {
                mapWhenActiveToursExist(guides, operator)
            }
            upcomingTours.isNotEmpty() -> {
                mapFallbackPhones(operator)
            }
            else -> mapSalesPhones(operator)
        }
    }

    private fun mapWhenActiveToursExist(guidesWithPhones: List<TourParticipantUser>, operator: TourOperator): List<MenuItem> {
        val guides = guidesWithPhones.mapNotNull { mapGuide(it) }
        // If no guide of an active tour has a phone, the menu falls back to operator phones
        // instead of disappearing.
        return if (guides.isNotEmpty()) {
            mapMenuItems(guides)
        } else {
            mapFallbackPhones(operator)
        }
    }

    private fun mapFallbackPhones(operator: TourOperator): List<MenuItem> {
        // For upcoming tours, or active tours without reachable guides, operations contacts are
        // requested first and sales contacts last.
        val supportContacts = operator.getPhonesInOrder(
            SupportContact.SubType.OPERATIONS,
            SupportContact.SubType.GENERAL,
            SupportContact.SubType.OTHERS,
            SupportContact.SubType.SALES,
        ).mapNotNull { mapSupportContact(it) }
        return mapMenuItems(supportContacts)
    }

    private fun mapSalesPhones(operator: TourOperator): List<MenuItem> {
        // This is the same mapping with the priority reversed, sales first and operations last,
        // used when no tour is active or upcoming.
        val supportContacts = operator.getPhonesInOrder(
            SupportContact.SubType.SALES,
            SupportContact.SubType.GENERAL,
            SupportContact.SubType.OTHERS,
            SupportContact.SubType.OPERATIONS,
        ).mapNotNull { mapSupportContact(it) }
        return mapMenuItems(supportContacts)
    }

    private fun mapMenuItems(subItems: List<MenuSubItem>): List<MenuItem> = when {
        // A lone contact is not shown as a list entry; the call and copy actions both carry its
        // parcel, so either action yields the number.
        subItems.size == 1 -> listOf(
            createMenuIcon(
                id = PHONE_NUMBER_BUTTON_ID,
                iconId = R.drawable.ic_phone,
                tintColorId = R.color.SolvoDexBlue,
                style = MenuItem.Style.WITHOUT_BACKGROUND,
                subItems = listOf(
                    MenuSubItem(
                        MAKE_CALL,
                        resources.getString(R.string.assistant_make_phone_call),
                        null,
                        subItems.first().parcel
                    ),
                    MenuSubItem(
                        COPY_PHONE,
                        resources.getString(R.string.assistant_copy_phone_number),
                        null,
                        subItems.first().parcel
                    ),
                )
            )
        )
        // With two or more contacts the contact items themselves form the submenu, keyed by guide
        // id or by phone number.
        subItems.size > 1 -> listOf(
            createMenuIcon(
                id = PHONE_NUMBER_BUTTON_ID,
                iconId = R.drawable.ic_phone,
                tintColorId = R.color.SolvoDexBlue,
                style = MenuItem.Style.WITHOUT_BACKGROUND,
                subItems = subItems
            )
        )
        else -> emptyList()
    }

    /**
     * The id is the participant id and the phone is the subtitle; a null phone returns null so
     * mapNotNull drops the guide.
     */
    private fun mapGuide(guide: TourParticipantUser): MenuSubItem? =
        guide.phone?.let { phone ->
            MenuSubItem(guide.tourParticipantUserId, guide.displayName, phone, Parcel.PhoneNumber(phone))
        }

    /**
     * With a name, the name is the title and the phone is the subtitle; without one, the phone is
     * the title and the subtitle is null, so the number is not shown twice.
     */
    private fun mapSupportContact(contact: SupportContact): MenuSubItem? =
        contact.contact?.let { phone ->
            MenuSubItem(
                phone,
                if (contact.name.isNullOrEmpty()) phone else contact.name,
                phone.takeIf { !contact.name.isNullOrEmpty() },
                Parcel.PhoneNumber(phone)
            )
        }

    /**
     * Ids for the phone icon and for the two actions built for a single contact.
     */
    companion object {
        const val PHONE_NUMBER_BUTTON_ID = "phone_number_button_id"
        const val MAKE_CALL = "make_call"
        const val COPY_PHONE = "copy_phone"
    }

}
