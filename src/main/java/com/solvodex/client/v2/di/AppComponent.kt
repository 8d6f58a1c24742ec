package com.solvodex.client.v2.di

/**
 * A process-wide holder, so nothing may read it before App.onCreate runs.
 */
object AppComponent {

    /**
     * Assigned by App.onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var factory: SharedFactory
}
