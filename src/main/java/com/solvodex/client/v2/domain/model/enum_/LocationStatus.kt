/*
 * Six location statuses; valueOf throws for any name outside these six.
 */
package com.solvodex.client.v2.domain.model.enum_

enum class LocationStatus {
    NOT_REPORTED,
    ALWAYS_ALLOWED,
    ALWAYS_WHILE_IN_USE,
    DENIED,
    RESTRICTED,
    UNKNOWN
}
