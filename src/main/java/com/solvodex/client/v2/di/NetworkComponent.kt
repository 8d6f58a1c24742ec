/*
 * Global holder of a Gson Factory that must be set before reading.
 */
package com.solvodex.client.v2.di

import com.google.gson.Gson

object NetworkComponent {

    lateinit var factory: Factory

    class Factory(
        val gson: Gson,
    )
}
