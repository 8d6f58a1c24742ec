package com.solvodex.client.components

import com.solvodex.client.App
import com.solvodex.client.base.subscribeSafe
import com.solvodex.client.v2.data.models.response.TwilioTokensResponse
import com.solvodex.client.v2.di.AppComponent
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Hands the current chat token to the chat client and fetches a new one when 90% of its lifetime
 * has passed.
 */
class TwilioTokenManager(private val app: App) {

    var currentToken: TwilioTokensResponse? = null
        private set

    private var refresh: Disposable? = null

    @Synchronized
    fun setCurrentToken(token: TwilioTokensResponse) {
        currentToken = token
        app.chatClient?.updateToken(token.fcmToken)
        // At most one refresh is pending: a new token cancels the earlier timer.
        refresh?.dispose()
        // The period is read as milliseconds; defer looks up the repository and builds the request
        // only when the timer fires.
        refresh = Completable.timer(token.chatTokenUpdatePeriod, TimeUnit.MILLISECONDS)
            .andThen(Single.defer { AppComponent.factory.dataRepository.loadTwilio() })
            .subscribeSafe()
    }
}
