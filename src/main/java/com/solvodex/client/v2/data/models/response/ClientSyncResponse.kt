package com.solvodex.client.v2.data.models.response

import com.solvodex.client.v2.data.models.dto.SyncData

/**
 * One record of the sync feed: [action] 0 saves [data] under [type], 1 deletes the object [id] of
 * [type]. Read by ClientSyncResponseJsonDeserializer.
 */
data class ClientSyncResponse(
    val version: Long,
    val type: String?,
    val id: Int?,
    val action: Int,
    val data: SyncData?
)
