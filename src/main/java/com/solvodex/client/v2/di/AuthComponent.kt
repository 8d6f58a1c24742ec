package com.solvodex.client.v2.di

import com.solvodex.client.v2.domain.repository.AuthStorage

object AuthComponent {

    /**
     * Assigned by App.onCreate before Sentry and the DI graph, which both read the auth storage.
     */
    lateinit var factory: Factory

    /**
     * It holds only the auth storage, so it can be built before the full graph.
     */
    class Factory(
        val authStorage: AuthStorage,
    )
}
