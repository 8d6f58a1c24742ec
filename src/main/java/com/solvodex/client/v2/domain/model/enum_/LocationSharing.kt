/*
 * Three sharing levels; their ordinals zero to two follow declaration order.
 */
package com.solvodex.client.v2.domain.model.enum_

enum class LocationSharing {
    DISABLED,
    NOT_REQUIRED,
    REQUIRED
}
