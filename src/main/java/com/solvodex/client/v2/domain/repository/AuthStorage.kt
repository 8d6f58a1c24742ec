/*
 * Declares the storage contract for the signed-in user's session: ids, tokens, Twist and Twilio
 * credentials and account flags as mutable properties, with the email and restricted-login flag
 * also exposed as Rx streams.
 */
package com.solvodex.client.v2.domain.repository

import com.solvodex.client.base.Optional
import com.solvodex.client.v2.data.models.response.AuthResponse
import com.solvodex.client.v2.data.models.response.TwilioTokensResponse

import io.reactivex.Observable

interface AuthStorage {

    /**
     * Nullable, yet its stream emits Optional, since RxJava 2 observables cannot emit null.
     */
    var userEmail: String?

    val userEmailObservable: Observable<Optional<String>>

    var userId: Int

    var twistId: String?

    var twistWorkspaceId: String?

    val installationId: String

    var sessionId: String?

    var twilioTokensResponse: TwilioTokensResponse?

    var tempAuthResponse: AuthResponse?

    var accessToken: String?

    var isEmailVerified: Boolean

    var twistApiKey: String?

    var isStaff: Boolean

    var isLocationRequired: Boolean

    var isRestrictedLogin: Boolean

    val isRestrictedLoginObservable: Observable<Boolean>
}
