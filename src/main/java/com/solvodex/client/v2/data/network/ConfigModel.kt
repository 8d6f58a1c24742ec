package com.solvodex.client.v2.data.network

/**
 * Network settings read from resources at app start. Timeouts are in seconds.
 */
data class ConfigModel(
    val connectTimeout: Long,
    val readTimeout: Long,
    val writeTimeout: Long,
    val backendBaseUrl: String,
    val backendCode: String,
    val backendHost: String,
    val twistBackendBaseUrl: String,
)
