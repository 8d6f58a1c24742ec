/*
 * Three currency choices; valueOf accepts only these three exact constant names.
 */
package com.solvodex.client.v2.domain.model.enum_

enum class CurrencyEnum {
    USD,
    LOCAL,
    DEVICE_LOCAL
}
