/*
 * Request body sending threadId under the JSON key id, alongside obj_index.
 */
package com.solvodex.client.v2.data.models.response

import com.google.gson.annotations.SerializedName

data class TwistMarkThreadAsReadBody(
    @SerializedName("id") val threadId: Int,
    @SerializedName("obj_index") val objIndex: Int
)
