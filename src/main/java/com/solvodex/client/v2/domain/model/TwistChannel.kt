/*
 * A channel with its id, name, description and archived flag.
 */
package com.solvodex.client.v2.domain.model

data class TwistChannel(
    val id: Int,
    val archived: Boolean,
    val name: String,
    val description: String
)
