package com.solvodex.client.v2.data.repository

import com.solvodex.client.base.onIo
import com.solvodex.client.base.subscribeSafe
import com.solvodex.client.components.CPChatClient
import com.solvodex.client.v2.data.cache.Cache
import com.solvodex.client.v2.data.mapper.toDomain
import com.solvodex.client.v2.data.mapper.toEntity
import com.solvodex.client.v2.data.models.body.CheckUserExistsBody
import com.solvodex.client.v2.data.models.body.CreateMagicLinkBody
import com.solvodex.client.v2.data.models.dto.UserDto
import com.solvodex.client.v2.data.network.AuthService
import com.solvodex.client.v2.data.storage.PermissionStorage
import com.solvodex.client.v2.data.storage.SyncStorage
import com.solvodex.client.v2.domain.model.enum_.LocationSharing
import com.solvodex.client.v2.domain.repository.AuthRepository
import com.solvodex.client.v2.domain.repository.AuthStorage
import com.solvodex.client.v2.domain.repository.ChatRepository
import com.solvodex.client.v2.domain.repository.ImageRepository
import io.reactivex.Completable
import io.reactivex.Single

class AuthRepositoryImpl(
    private val imageRepository: ImageRepository,
    private val authStorage: AuthStorage,
    private val authService: AuthService,
    private val syncStorage: SyncStorage,
    private val permissionsStorage: PermissionStorage,
    private val chatRepository: ChatRepository,
    private val chatClient: CPChatClient?,
    private val cache: Cache
) : AuthRepository {

    init {
        // Kept in the storage whenever the tours change, so that callers on the main thread read it
        // without a database query.
        cache.observeToursDates()
            .map { dates ->
                dates.map { it.toDomain() }
                    .any { it.locationSharing == LocationSharing.REQUIRED && (it.isActive || it.isUpComing) }
            }
            .onIo()
            .subscribeSafe(onNext = { authStorage.isLocationRequired = it })
    }

    override fun isLoggedIn(): Boolean = authStorage.accessToken != null

    /**
     * True when the server started a session; false for a known e-mail, whose owner has to use a
     * magic link.
     */
    override fun checkUser(email: String?): Single<Boolean> {
        return authService
            .checkUserExists(CheckUserExistsBody(email = email, deviceId = authStorage.installationId))
            .map { response ->
                val token = response.token ?: return@map false
                startSession(token)
                authStorage.userEmail = email
                response.user?.let(::storeUser)
                authStorage.isEmailVerified = response.emailVerified == true
                authStorage.isRestrictedLogin = response.isRestrictedLogin == true
                true
            }
            .onIo()
    }

    override fun sendMagicLink(email: String): Completable {
        return authService
            .createMagicLink(CreateMagicLinkBody(email = email))
            .doOnComplete { authStorage.userEmail = email }
            .onIo()
    }

    override fun signInWithMagicCode(code: String): Completable {
        return authService
            .verifyMagicLink(code)
            .doOnSuccess { response ->
                startSession(response.token)
                authStorage.isEmailVerified = true
                authStorage.isRestrictedLogin = false
                response.user?.let(::storeUser)
                authStorage.twistWorkspaceId = response.tourOperator?.twistWorkspaceId
                response.settings?.let { cache.saveSettings(it.toEntity()) }
            }
            .ignoreElement()
            .onIo()
    }

    override fun logout(): Completable {
        return Completable
            .fromAction {
                clearSession()
                permissionsStorage.clear()
                chatRepository.setUnreadMessages(false)
                chatClient?.shutdown()
            }
            .andThen(imageRepository.clearCache())
            .onIo()
    }

    /**
     * Required while one of the user's tours that is running or ahead asks for the position.
     */
    override fun isLocationRequired(): Boolean = authStorage.isLocationRequired

    /**
     * A new session drops what the previous user left in the cache and restarts the user's sync.
     */
    private fun startSession(token: String) {
        clearSession()
        authStorage.accessToken = token
    }

    /** The session's user: its id keys the user's data in the cache. */
    private fun storeUser(user: UserDto) {
        authStorage.userId = user.id
        authStorage.userEmail = user.email
        authStorage.twistId = user.twistId
        authStorage.twistApiKey = user.twistApiKey
        authStorage.isStaff = user.isStaff == true
        cache.saveUser(listOf(user.toEntity(0L)))
    }

    private fun clearSession() {
        authStorage.accessToken = null
        authStorage.sessionId = null
        authStorage.userId = 0
        authStorage.userEmail = null
        authStorage.isEmailVerified = false
        authStorage.isRestrictedLogin = true
        authStorage.isStaff = false
        authStorage.twistId = null
        authStorage.twistApiKey = null
        authStorage.twistWorkspaceId = null
        authStorage.twilioTokensResponse = null
        authStorage.tempAuthResponse = null
        cache.clearUserData()
        syncStorage.clearUserData()
    }
}
