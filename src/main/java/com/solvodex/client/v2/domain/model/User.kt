/*
 * Immutable user record that bundles identity, contact and name fields with an optional staff
 * flag, latest position, position status, avatar image and Twist credentials.
 */
package com.solvodex.client.v2.domain.model

import com.solvodex.client.v2.domain.model.enum_.PositionStatus

/**
 * Equality and hashCode compare all fourteen fields, version included.
 */
data class User(
        val userId: Int,
        val version: Long,
        val login: String,
        val email: String,
        val firstName: String,
        val lastName: String,
        val displayName: String,
        val phone: String,
        val isStaff: Boolean?,
        val latestPosition: UserLatestPosition?,
        val positionStatus: PositionStatus?,
        val avatarImage: Image?,
        val twistId: String?,
        val twistApiKey: String?
)
