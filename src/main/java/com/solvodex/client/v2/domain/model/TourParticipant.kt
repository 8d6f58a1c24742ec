/*
 * Links one tour participant to its user details and an optional role.
 */
package com.solvodex.client.v2.domain.model

data class TourParticipant(
    val tourParticipantId: Int,
    val tourParticipantUser: TourParticipantUser,
    val roleParticipant: RoleParticipant?,
    val isUserSelf: Boolean,
) {
    /**
     * True for any non-null role, whatever that role is.
     */
    val isGuide: Boolean
        get() = roleParticipant != null
}
