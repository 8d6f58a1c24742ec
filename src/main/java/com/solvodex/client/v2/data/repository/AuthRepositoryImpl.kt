/*
 * Handles sign-in, session and sign-out. Each sign-in path calls AuthService and then, in order,
 * startSession wipes the previous user's storage and cache and stores the new token, the flags are
 * written, and saveAccount stores the user, chat workspace and settings. All session state lives
 * in authStorage, cache and syncStorage. logout clears the same state plus permissions, the
 * unread-chat flag, the chat client and the image cache, and the init block keeps
 * authStorage.isLocationRequired in step with the tour dates.
 */
package com.solvodex.client.v2.data.repository

import com.solvodex.client.base.onIo
import com.solvodex.client.base.subscribeSafe
import com.solvodex.client.components.CPChatClient
import com.solvodex.client.v2.data.cache.Cache
import com.solvodex.client.v2.data.mapper.toDomain
import com.solvodex.client.v2.data.mapper.toEntity
import com.solvodex.client.v2.data.models.body.CheckUserExistsBody
import com.solvodex.client.v2.data.models.body.CreateMagicLinkBody
import com.solvodex.client.v2.data.models.dto.SettingsDto
import com.solvodex.client.v2.data.models.dto.TourOperatorDto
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
import io.reactivex.Observable
import io.reactivex.Single

/**
 * chatClient may be null, in which case logout skips its shutdown.
 */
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
        observeLocationRequired().subscribeSafe(onNext = { authStorage.isLocationRequired = it })
    }

    /**
     * A tour counts only when its sharing is REQUIRED and it is active or upcoming. An empty list
     * gives false, and so do a past REQUIRED tour plus an active tour with another setting.
     */
    override fun observeLocationRequired(): Observable<Boolean> =
        cache.observeToursDates()
            .map { dates ->
                dates.map { it.toDomain() }
                    .any { it.locationSharing == LocationSharing.REQUIRED && (it.isActive || it.isUpComing) }
            }
            .onIo()

    override fun isRestrictedLogin(): Boolean = authStorage.isRestrictedLogin

    /**
     * Checks only that a token is stored, not that the server still accepts it.
     */
    override fun isLoggedIn(): Boolean = authStorage.accessToken != null

    /**
     * True when the server started a session; false for a known e-mail, whose owner has to use a
     * magic link.
     */
    override fun checkUser(email: String?): Single<Boolean> {
        // The installation id goes with every check, with or without an e-mail.
        return authService
            .checkUserExists(CheckUserExistsBody(email = email, deviceId = authStorage.installationId))
            .map { response ->
                val token = response.token ?: return@map false
                // startSession must run first because it clears userEmail and the flags; values
                // written before it would be wiped.
                startSession(token)
                authStorage.userEmail = email
                // The check answer carries no operator or settings, so the chat workspace id is
                // stored as null.
                saveAccount(response.user, null, null)
                // Null flags from the server count as false, so a null isRestrictedLogin yields an
                // unrestricted login.
                authStorage.isEmailVerified = response.emailVerified == true
                authStorage.isRestrictedLogin = response.isRestrictedLogin == true
                true
            }
            .onIo()
    }

    override fun sendMagicLink(email: String): Completable {
        // The e-mail is stored only once the request completes, so a failed send keeps the
        // previous value.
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
                // These flags are set directly, not read from the response.
                authStorage.isEmailVerified = true
                authStorage.isRestrictedLogin = false
                saveAccount(response.user, response.tourOperator, response.settings)
            }
            .ignoreElement()
            .onIo()
    }

    override fun loginByCode(code: String): Single<Boolean> {
        // requireNotNull fails the Single with IllegalArgumentException when no token comes back,
        // before startSession runs, so the previous session is kept.
        return authService
            .loginByCode(code)
            .map { response ->
                startSession(requireNotNull(response.token) { "No token for the invitation code" })
                authStorage.isEmailVerified = response.emailVerified == true
                authStorage.isRestrictedLogin = response.isRestrictedLogin == true
                saveAccount(response.user, response.tourOperator, response.settings)
                // The result is the restricted flag just stored, which tells the caller whether
                // the invitation gave only a restricted login.
                authStorage.isRestrictedLogin
            }
            .onIo()
    }

    override fun logout(): Completable {
        return Completable
            .fromAction {
                // andThen subscribes to clearing the image cache only after this action succeeds.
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
        // Because clearing comes first, signing in with a second account keeps nothing of the
        // first.
        clearSession()
        authStorage.accessToken = token
    }

    /** The signed-in user, the operator's chat workspace and the settings that a sign-in answers with. */
    private fun saveAccount(user: UserDto?, tourOperator: TourOperatorDto?, settings: SettingsDto?) {
        // A null user leaves id, e-mail and chat keys at the values clearSession gave them.
        user?.let {
            authStorage.userId = it.id
            authStorage.userEmail = it.email
            authStorage.twistId = it.twistId
            authStorage.twistApiKey = it.twistApiKey
            authStorage.isStaff = it.isStaff == true
            cache.saveUser(listOf(it.toEntity(0L)))
        }
        // Unlike user and settings, the workspace id is overwritten even with null when no
        // operator comes back.
        authStorage.twistWorkspaceId = tourOperator?.twistWorkspaceId
        // Null settings keep whatever settings the cache already holds.
        settings?.let { cache.saveSettings(it.toEntity()) }
    }

    private fun clearSession() {
        authStorage.accessToken = null
        authStorage.sessionId = null
        authStorage.userId = 0
        authStorage.userEmail = null
        authStorage.isEmailVerified = false
        // When signed out, the stored flag reads restricted until a sign-in sets it.
        authStorage.isRestrictedLogin = true
        authStorage.isStaff = false
        authStorage.twistId = null
        authStorage.twistApiKey = null
        authStorage.twistWorkspaceId = null
        authStorage.twilioTokensResponse = null
        authStorage.tempAuthResponse = null
        // Both the cache and the sync storage drop the user's data here.
        cache.clearUserData()
        syncStorage.clearUserData()
    }
}
