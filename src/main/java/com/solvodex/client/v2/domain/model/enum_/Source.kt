/*
 * Two source constants; valueOf accepts only these two exact names.
 */
package com.solvodex.client.v2.domain.model.enum_

enum class Source {
    GOOGLE,
    CURATED_PLANET
}
