/*
 * Two-field user value; data-class equality compares both id and shortName.
 */
package com.solvodex.client.v2.domain.model

data class TwistUser(
    val id: Int,
    val shortName: String
)
