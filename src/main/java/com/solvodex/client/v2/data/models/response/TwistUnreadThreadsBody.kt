/*
 * Gson request body holding only the integer workspace_id to query.
 */
package com.solvodex.client.v2.data.models.response

import com.google.gson.annotations.SerializedName

data class TwistUnreadThreadsBody(
    @SerializedName("workspace_id")
    val workspaceId: Int
)
