/*
 * Declares Twist messaging access as RxJava types: Data-wrapped streams for channels, threads
 * within a channel, comments within a thread and unread threads, plus Completable writes to post a
 * comment and mark a thread read.
 */
package com.solvodex.client.v2.domain.repository

import com.solvodex.client.base.Data
import com.solvodex.client.v2.domain.model.TwistChannel
import com.solvodex.client.v2.domain.model.TwistComment
import com.solvodex.client.v2.domain.model.TwistThread
import com.solvodex.client.v2.domain.model.TwistUnreadThread

import io.reactivex.Completable
import io.reactivex.Observable

interface TwistRepository {

    fun observeTwistChannels(): Observable<Data<List<TwistChannel>>>

    fun observeTwistThreads(channelId: Int): Observable<Data<List<TwistThread>>>

    fun observeTwistComments(threadId: Int): Observable<Data<List<TwistComment>>>

    fun sendComment(threadId: Int, comment: String): Completable

    fun observeUnreadThreads(): Observable<Data<List<TwistUnreadThread>>>

    fun pollUnreadThreads(): Observable<Data<List<TwistUnreadThread>>>

    /**
     * Needs a comment index as well as the thread id.
     */
    fun markThreadAsRead(threadId: Int, lastCommentIndex: Int): Completable
}
