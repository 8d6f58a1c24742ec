/*
 * Four constants; their declaration order fixes each ordinal and the order of values().
 */
package com.solvodex.client.v2.domain.model.enum_

enum class ActivityType {
    THINGS_TO_DO,
    FOOD_AND_DRINK,
    LODGING,
    TRANSPORTATION
}
