package com.solvodex.client.v2.domain.model

/**
 * An error answered by the Twist api; thrown into the Rx chains of the chat.
 */
sealed class TwistError(message: String) : Throwable(message) {

    /**
     * Kept apart from Other so that a refused token can be handled on its own.
     */
    class InvalidToken(message: String) : TwistError(message)

    class Other(message: String) : TwistError(message)
}
