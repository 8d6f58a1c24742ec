package com.solvodex.client.base

import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay

/**
 * App-wide event bus shared by all presentation models.
 */
object SingletonRxBusProvider {
    /**
     * Serialized, so events may be accepted from several threads at once.
     */
    val BUS: Relay<Any> = PublishRelay.create<Any>().toSerialized()
}
