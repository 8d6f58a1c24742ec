/*
 * Contract for supplying the snapshot list of sync responses and its version record.
 */
package com.solvodex.client.v2.data.service

import com.solvodex.client.v2.data.models.dto.SnapshotVersionDto
import com.solvodex.client.v2.data.models.response.ClientSyncResponse

interface SnapshotService {

    fun loadSnapshot(): List<ClientSyncResponse>

    fun getSnapshotVersion(): SnapshotVersionDto
}
