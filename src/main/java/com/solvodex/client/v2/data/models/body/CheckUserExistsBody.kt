/*
 * Gson request body whose fields all default to null; deviceId goes under the JSON key "did".
 */
package com.solvodex.client.v2.data.models.body

import com.google.gson.annotations.SerializedName

data class CheckUserExistsBody(
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("did")
    val deviceId: String? = null,
    @SerializedName("referral_code")
    val referralCode: String? = null
)
