/*
 * Request body naming a thread, recipients as a single string, and comment content.
 */
package com.solvodex.client.v2.data.models.response

import com.google.gson.annotations.SerializedName

data class TwistAddCommentBody(
    @SerializedName("thread_id") val threadId: Int,
    @SerializedName("recipients") val recipients: String,
    @SerializedName("content") val content: String
)
