/*
 * Gson request body holding a single optional email address.
 */
package com.solvodex.client.v2.data.models.body

import com.google.gson.annotations.SerializedName

data class CreateMagicLinkBody(
    @SerializedName("email")
    val email: String? = null
)
