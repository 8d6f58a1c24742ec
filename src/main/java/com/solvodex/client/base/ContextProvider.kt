package com.solvodex.client.base

import android.content.Context

/**
 * Gives the application context to code that must not hold an Activity.
 */
interface ContextProvider {

    fun get(): Context
}
