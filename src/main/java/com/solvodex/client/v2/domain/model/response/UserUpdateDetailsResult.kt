package com.solvodex.client.v2.domain.model.response

/**
 * The outcome of updating the user's details; an Error may have neither field set.
 */
sealed class UserUpdateDetailsResult {

    // The details as the server accepted them; blank values are sent and kept as null
    data class Success(
        val firstName: String?,
        val lastName: String?,
        val phone: String?
    ) : UserUpdateDetailsResult()

    // A failed request carries the throwable, a rejected one the server's message
    data class Error(
        val throwable: Throwable?,
        val message: String?
    ) : UserUpdateDetailsResult()
}
