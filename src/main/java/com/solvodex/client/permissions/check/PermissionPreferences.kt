package com.solvodex.client.permissions.check

/**
 * Remembers which permissions were asked for, so that a refusal with no rationale to show can be
 * told apart from a first request: it means "don't ask again".
 */
interface PermissionPreferences {

    /**
     * False until setRequested has been called for this permission.
     */
    fun wasRequested(permission: String): Boolean

    fun setRequested(permission: String)
}
