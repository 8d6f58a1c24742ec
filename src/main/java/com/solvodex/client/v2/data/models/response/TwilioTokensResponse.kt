/*
 * Carries issued tokens and derives their refresh timing, with isExpired comparing the age of
 * createdTs against ninety percent of tokenTtl.
 */
package com.solvodex.client.v2.data.models.response

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

data class TwilioTokensResponse(
    @SerializedName("uid") val uid: Int,
    @SerializedName("identity") val identity: String,
    @SerializedName("apn_token") val apnToken: String,
    @SerializedName("fcm_token") val fcmToken: String,
    @SerializedName("token_ttl") val tokenTtl: Int,
    @SerializedName("voip_token") val voipToken: String?,
    @SerializedName("voip_token_ttl") val voipTokenTtl: Int?,
    @SerializedName("created_ts") val createdTs: Long?,
) {
    val channelName get() = "user-$uid"
    /**
     * Ninety percent of tokenTtl seconds, in milliseconds: 3600 gives 3,240,000.
     */
    val chatTokenUpdatePeriod get() = tokenTtl * 900L
    fun isExpired(): Boolean {
        // No creation time means expired.
        if (createdTs == null) return true
        // Elapsed milliseconds past 90% of the TTL count as expired.
        return DateTime.now().millis - createdTs > (tokenTtl * 0.9 * 1000)
    }
}
