/*
 * Holds a role id and a name, either of which may be null.
 */
package com.solvodex.client.v2.domain.model

data class RoleParticipant(
    val roleId: Int?,
    val name: String?,
)
