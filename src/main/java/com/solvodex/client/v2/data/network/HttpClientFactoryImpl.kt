package com.solvodex.client.v2.data.network

import com.solvodex.client.base.Resources
import com.solvodex.client.v2.domain.repository.AuthStorage

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * The OkHttp clients of the app. All share one connection pool, the timeouts of configModel and
 * the User-Agent; the auth headers are read from authStorage on every request, so a sign-in or
 * sign-out applies to the next call.
 */
class HttpClientFactoryImpl(
    configModel: ConfigModel,
    private val authStorage: AuthStorage,
    resources: Resources,
) {

    /**
     * Built once; clients derived with newBuilder share its connection pool, dispatcher and
     * User-Agent interceptor.
     */
    private val baseHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(configModel.connectTimeout, TimeUnit.SECONDS)
        .readTimeout(configModel.readTimeout, TimeUnit.SECONDS)
        .writeTimeout(configModel.writeTimeout, TimeUnit.SECONDS)
        .addInterceptor(UserAgentInterceptor(resources))
        .build()

    /**
     * Backend calls of a signed-in user: "Authorization: Token <access token>" when one is stored.
     */
    private val backendAuthInterceptor = Interceptor { chain ->
        val token = authStorage.accessToken
        // With no token, before sign-in or after sign-out, the request goes out unchanged.
        val request = if (token.isNullOrEmpty()) {
            chain.request()
        } else {
            // header() replaces any Authorization already on the request rather than adding a
            // second one.
            chain.request().newBuilder().header(AUTHORIZATION, "Token $token").build()
        }
        chain.proceed(request)
    }

    /**
     * Chat calls carry the user's Twist API key as a bearer token.
     */
    private val twistAuthInterceptor = Interceptor { chain ->
        val apiKey = authStorage.twistApiKey
        val request = if (apiKey.isNullOrEmpty()) {
            chain.request()
        } else {
            chain.request().newBuilder().header(AUTHORIZATION, "Bearer $apiKey").build()
        }
        chain.proceed(request)
    }

    val imageHttpClient: OkHttpClient = baseHttpClient

    val notAuthorisedHttpClient: OkHttpClient = baseHttpClient

    /**
     * Interceptors run in the order added, so the token header is set after the User-Agent one.
     */
    val authorisedHttpClient: OkHttpClient = baseHttpClient.newBuilder()
        .addInterceptor(backendAuthInterceptor)
        .build()

    /**
     * Analytics calls reuse this client, so they carry the user's token too.
     */
    val analyticsHttpClient: OkHttpClient = authorisedHttpClient

    /**
     * Gets only the Twist key, never the backend token.
     */
    val twistHttpClient: OkHttpClient = baseHttpClient.newBuilder()
        .addInterceptor(twistAuthInterceptor)
        .build()

    /**
     * Files come by full URL, possibly from other hosts, so no credentials are sent with them.
     */
    val filesHttpClient: OkHttpClient = baseHttpClient

    private companion object {
        const val AUTHORIZATION = "Authorization"
    }
}
