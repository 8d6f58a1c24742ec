package com.solvodex.client.v2.data.repository

import com.solvodex.client.permissions.UserPermissionsRepository
import com.solvodex.client.v2.data.cache.Cache
import com.solvodex.client.v2.data.storage.PermissionStorage
import com.solvodex.client.v2.domain.model.enum_.LocationStatus
import com.solvodex.client.v2.domain.model.enum_.NotificationStatus
import com.solvodex.client.v2.domain.repository.AuthStorage

/**
 * The OS permission states are written here by whoever checks them, and read back for each sync.
 */
class UserPermissionsRepositoryImpl(
    private val permissionsStorage: PermissionStorage,
    private val authStorage: AuthStorage,
    private val cache: Cache
) : UserPermissionsRepository {

    /**
     * With PermissionStorageImpl, an unset or unknown value reads DISABLED.
     */
    override var notificationStatus: NotificationStatus
        get() = permissionsStorage.notificationStatus
        set(value) {
            // Logout clears the permission storage, so this reads the default until the status is
            // checked again.
            permissionsStorage.notificationStatus = value
        }

    /**
     * With PermissionStorageImpl, an unset or unknown value reads NOT_REPORTED.
     */
    override var locationStatus: LocationStatus
        get() = permissionsStorage.locationStatus
        set(value) {
            permissionsStorage.locationStatus = value
        }

    /**
     * The user's own switch for sharing the position.
     */
    override fun isLocationEnabled(): Boolean = permissionsStorage.isLocationEnabled
}
