package com.solvodex.client.v2.data.network

import com.solvodex.client.v2.data.models.body.CheckUserExistsBody
import com.solvodex.client.v2.data.models.body.CreateMagicLinkBody
import com.solvodex.client.v2.data.models.response.AuthResponse
import com.solvodex.client.v2.data.models.response.MagicLinkVerifiedResponse
import com.solvodex.client.v2.data.models.response.UserCheckResponse

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Sign-in calls, made before a session exists, so they go through the client without the auth
 * header.
 */
interface AuthService {

    /**
     * With an e-mail of a known user no token comes back: that user signs in by magic link. An
     * unknown e-mail signs up and gets a token; without an e-mail the device id gets a restricted
     * login (fake_email true).
     */
    @POST("client/auth/check/")
    fun checkUserExists(@Body body: CheckUserExistsBody): Single<UserCheckResponse>

    /**
     * The backend e-mails a link carrying a one-time magic code.
     */
    @POST("client/auth/magic-link/")
    fun createMagicLink(@Body body: CreateMagicLinkBody): Completable

    /**
     * Trades the magic code of the link for a session token; the code is then used up.
     */
    @POST("client/auth/magic-link/{code}/")
    fun verifyMagicLink(@Path("code") magicCode: String): Single<MagicLinkVerifiedResponse>

    /**
     * Signs in by the code of an invitation link (a tour or an itinerary shared with the user).
     */
    @POST("client/auth/code/{code}/")
    fun loginByCode(@Path("code") code: String): Single<AuthResponse>
}
