/*
 * Two origin constants: FROM_ACTIVITY at ordinal zero, FROM_TOUR_ACTIVITY at one.
 */
package com.solvodex.client.v2.domain.model.enum_

enum class OntripDocumentsType {
    FROM_ACTIVITY,
    FROM_TOUR_ACTIVITY
}
