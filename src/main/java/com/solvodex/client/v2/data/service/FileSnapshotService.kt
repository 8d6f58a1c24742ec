/*
 * Reads two bundled raw JSON resources with Gson: a list of sync responses and a version record.
 * Each method opens its resource, parses it, and on a parse error logs it and returns a fallback:
 * EMPTY_SNAPSHOT, or version 0. The reader is closed in every outcome.
 */
package com.solvodex.client.v2.data.service

import android.content.Context
import com.solvodex.client.R
import com.solvodex.client.logger.Logger
import com.solvodex.client.v2.data.models.dto.EMPTY_SNAPSHOT
import com.solvodex.client.v2.data.models.dto.SnapshotVersionDto
import com.solvodex.client.v2.data.models.response.ClientSyncResponse
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import java.io.InputStreamReader

internal class FileSnapshotService(
    private val context: Context,
    private val gson: Gson,
) : SnapshotService {

    /**
     * An anonymous TypeToken subclass keeps the List element type that erasure would drop, so Gson
     * builds ClientSyncResponse items.
     */
    private val snapshotType = object : TypeToken<List<ClientSyncResponse>>() {}.type

    override fun loadSnapshot(): List<ClientSyncResponse> {
        val input = context.resources.openRawResource(R.raw.snapshot)
        val reader = InputStreamReader(input)
        return try {
            // Only JsonParseException is caught; other failures propagate after finally closes the
            // reader.
            gson.fromJson(reader, snapshotType)
        } catch (e: JsonParseException) {
            Logger.log(Logger.Priority.ERROR, null, throwable = e)
            EMPTY_SNAPSHOT
        } finally {
            reader.close()
        }
    }

    override fun getSnapshotVersion(): SnapshotVersionDto {
        val input = context.resources.openRawResource(R.raw.snapshot_version)
        val reader = InputStreamReader(input)
        return try {
            gson.fromJson(reader, SnapshotVersionDto::class.java)
        } catch (e: JsonParseException) {
            Logger.log(Logger.Priority.ERROR, null, throwable = e)
            SnapshotVersionDto(version = 0)
        } finally {
            reader.close()
        }
    }
}
