/*
 * Request body whose workspaceId is sent under the JSON key id.
 */
package com.solvodex.client.v2.data.models.response

import com.google.gson.annotations.SerializedName

data class TwistGetUsersBody(
    @SerializedName("id") val workspaceId: Int,
)
