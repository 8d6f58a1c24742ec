/*
 * Looks up a string resource and formats it with the given arguments.
 */
package com.solvodex.client.base

import androidx.annotation.StringRes

interface Resources {
    fun getString(@StringRes id: Int, vararg formatArgs: Any): String
}
