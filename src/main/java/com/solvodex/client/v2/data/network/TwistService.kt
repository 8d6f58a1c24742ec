/*
 * Retrofit interface for the Twist API v3. All methods but markThreadAsReadCp post a JSON body
 * object to a fixed path under the base URL. Each either decodes a list of DTOs or, as a
 * Completable, only reports success or failure. Reads of users, channels, threads, comments and
 * unread threads return Single lists, while adding a comment and marking threads read return
 * Completable.
 */
package com.solvodex.client.v2.data.network

import com.solvodex.client.v2.data.models.dto.TwistChannelDto
import com.solvodex.client.v2.data.models.dto.TwistCommentDto
import com.solvodex.client.v2.data.models.dto.TwistThreadDto
import com.solvodex.client.v2.data.models.dto.TwistUnreadThreadDto
import com.solvodex.client.v2.data.models.dto.TwistUserDto
import com.solvodex.client.v2.data.models.response.TwistAddCommentBody
import com.solvodex.client.v2.data.models.response.TwistChannelBody
import com.solvodex.client.v2.data.models.response.TwistCommentsBody
import com.solvodex.client.v2.data.models.response.TwistGetUsersBody
import com.solvodex.client.v2.data.models.response.TwistMarkThreadAsReadBody
import com.solvodex.client.v2.data.models.response.TwistMarkThreadAsReadBodyCp
import com.solvodex.client.v2.data.models.response.TwistThreadsBody
import com.solvodex.client.v2.data.models.response.TwistUnreadThreadsBody

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface TwistService {

    @POST("api/v3/workspaces/get_users")
    fun getUsers(@Body body: TwistGetUsersBody): Single<List<TwistUserDto>>

    @POST("api/v3/channels/get")
    fun getChannels(@Body body: TwistChannelBody): Single<List<TwistChannelDto>>

    @POST("api/v3/threads/get")
    fun getThreads(@Body body: TwistThreadsBody): Single<List<TwistThreadDto>>

    @POST("api/v3/comments/get")
    fun getComments(@Body body: TwistCommentsBody): Single<List<TwistCommentDto>>

    @POST("api/v3/comments/add")
    fun addComment(@Body body: TwistAddCommentBody): Completable

    @POST
    fun markThreadAsReadCp(@Url url: String, @Body body: TwistMarkThreadAsReadBodyCp): Completable

    @POST("api/v3/threads/mark_read")
    fun markThreadAsRead(@Body body: TwistMarkThreadAsReadBody): Completable

    @POST("api/v3/threads/get_unread")
    fun getUnreadThreads(@Body body: TwistUnreadThreadsBody): Single<List<TwistUnreadThreadDto>>
}
