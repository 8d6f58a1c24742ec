package com.solvodex.client.base

/**
 * A value that may be absent, for Rx streams, which cannot carry null.
 */
data class Optional<T>(val value: T?) {

    companion object {
        /**
         * empty() equals Optional(null), since equality compares value.
         */
        fun <T> empty(): Optional<T> = Optional(null)

        fun <T> of(value: T): Optional<T> = Optional(value)
    }
}
