package com.solvodex.client.v2.domain.repository

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Signing in and out. A session is started by a magic link: the server e-mails a link whose code
 * is exchanged for the session token.
 */
interface AuthRepository {

    /**
     * This is also true after a restricted login. The app start test expects a session started by
     * checkUser(null) to be enough.
     */
    fun isLoggedIn(): Boolean

    /**
     * Gives true when the server started a session: for this device when email is null (a
     * restricted login) or for an e-mail not known yet. A known e-mail gives false; its owner
     * signs in by magic link.
     */
    fun checkUser(email: String?): Single<Boolean>

    /**
     * Asks the server to e-mail a magic link to email.
     */
    fun sendMagicLink(email: String): Completable

    /**
     * Exchanges the code of a magic link for a session and stores it.
     */
    fun signInWithMagicCode(code: String): Completable

    /**
     * Signs in by the code of an invitation link; gives whether the session is restricted.
     */
    fun loginByCode(code: String): Single<Boolean>

    /**
     * Completes once the session has ended, whichever way it was started.
     */
    fun logout(): Completable

    /**
     * Whether the signed-in user's position has to be reported.
     */
    fun isLocationRequired(): Boolean

    /**
     * The same, as the user's tours in the cache say it now and after each change.
     */
    fun observeLocationRequired(): Observable<Boolean>

    /**
     * The session was started without an e-mail of the user's own (see [checkUser]).
     */
    fun isRestrictedLogin(): Boolean
}
