package com.solvodex.client.error

/**
 * The backend answered HTTP 401: the stored access token is missing, expired or revoked.
 */
class UnauthorizedException(cause: Throwable? = null) : Exception("HTTP 401 Unauthorized", cause)
