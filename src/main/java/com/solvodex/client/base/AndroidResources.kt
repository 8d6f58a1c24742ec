/*
 * Resolves string resources and formats them only when arguments are given.
 */
package com.solvodex.client.base

import android.content.Context

class AndroidResources(private val context: Context) : Resources {
    override fun getString(id: Int, vararg formatArgs: Any): String =
        if (formatArgs.isEmpty()) context.getString(id) else context.getString(id, *formatArgs)
}
