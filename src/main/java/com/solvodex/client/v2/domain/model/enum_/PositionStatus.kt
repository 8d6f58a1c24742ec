/*
 * Four position statuses, with ordinals zero to three in declaration order.
 */
package com.solvodex.client.v2.domain.model.enum_

enum class PositionStatus {
    OK,
    WARNING,
    CRITICAL,
    UNKNOWN
}
