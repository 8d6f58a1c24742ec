/*
 * Supplies the application context, never the Activity it may be built from.
 */
package com.solvodex.client.base

import android.content.Context

class AndroidContextProvider(context: Context) : ContextProvider {

    private val context = context.applicationContext

    override fun get(): Context = context
}
