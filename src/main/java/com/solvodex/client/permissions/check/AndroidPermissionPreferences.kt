/*
 * Remembers in private shared preferences which permissions were requested, keyed by permission
 * name; no code here clears a flag once it is set.
 */
package com.solvodex.client.permissions.check

import android.content.Context

class AndroidPermissionPreferences(context: Context) : PermissionPreferences {

    private val preferences = context.getSharedPreferences("permission_preferences", Context.MODE_PRIVATE)

    override fun wasRequested(permission: String): Boolean = preferences.getBoolean(permission, false)

    override fun setRequested(permission: String) {
        preferences.edit().putBoolean(permission, true).apply()
    }
}
