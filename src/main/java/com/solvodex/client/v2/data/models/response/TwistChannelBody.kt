/*
 * Request body carrying only the workspace identifier, serialized as workspace_id.
 */
package com.solvodex.client.v2.data.models.response

import com.google.gson.annotations.SerializedName

data class TwistChannelBody(
    @SerializedName("workspace_id") val workspaceId: Int,
)
