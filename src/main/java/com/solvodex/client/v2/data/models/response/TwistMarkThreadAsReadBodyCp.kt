/*
 * Gson request body pairing a thread id with a user id, both sent as JSON strings.
 */
package com.solvodex.client.v2.data.models.response

import com.google.gson.annotations.SerializedName

data class TwistMarkThreadAsReadBodyCp(
    @SerializedName("twist_thread_id")
    val threadId: String,
    @SerializedName("cp_user_id")
    val cpUserId: String
)
