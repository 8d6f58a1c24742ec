/*
 * Maps the Twist chat API's DTOs for channels, threads, comments, unread threads, users and errors
 * to domain models. Most fields are copied across unchanged. The exceptions are that thread titles
 * lose their parenthesised UID markers, comment timestamps are multiplied by 1000, and error
 * messages are sorted into typed errors. The caller supplies a comment's incoming flag, because
 * the DTO doesn't carry it.
 */
package com.solvodex.client.v2.data.mapper

import com.solvodex.client.v2.data.models.dto.TwistChannelDto
import com.solvodex.client.v2.data.models.dto.TwistCommentDto
import com.solvodex.client.v2.data.models.dto.TwistErrorDto
import com.solvodex.client.v2.data.models.dto.TwistThreadDto
import com.solvodex.client.v2.data.models.dto.TwistUnreadThreadDto
import com.solvodex.client.v2.data.models.dto.TwistUserDto
import com.solvodex.client.v2.domain.model.TwistChannel
import com.solvodex.client.v2.domain.model.TwistComment
import com.solvodex.client.v2.domain.model.TwistError
import com.solvodex.client.v2.domain.model.TwistThread
import com.solvodex.client.v2.domain.model.TwistUnreadThread
import com.solvodex.client.v2.domain.model.TwistUser

/**
 * The lazy .*? stops at the first closing parenthesis, and only the bracketed part is removed. For
 * example, "Trip (UID #42) notes" becomes "Trip  notes", keeping both spaces.
 */
private val uidRegex = Regex("\\((UID #.*?)\\)")

internal fun TwistChannelDto.toDomain() = TwistChannel(
    id = id,
    archived = archived,
    name = name,
    description = description
)

internal fun TwistThreadDto.toDomain() = TwistThread(
    id = id,
    title = title.replace(uidRegex, ""),
    snippet = snippet,
    snippetCreator = snippetCreator,
    pinned = pinned,
    archived = archived
)

/**
 * postedTs is multiplied by 1000, so a value in seconds becomes milliseconds. For example, 1700
 * becomes 1700000.
 */
internal fun TwistCommentDto.toDomain(incoming: Boolean) = TwistComment(
    id = id,
    incoming = incoming,
    creatorId = creator,
    creatorName = creatorName,
    createdTimestamp = postedTs * 1000,
    content = content,
    objIndex = objIndex,
    reactions = reactions
)

internal fun TwistUnreadThreadDto.toDomain() = TwistUnreadThread(
    channelId = channelId,
    threadId = threadId,
    objIndex = objIndex,
    directMention = directMention
)

internal fun TwistUserDto.toDomain() = TwistUser(
    id = id,
    shortName = shortName
)

internal fun TwistErrorDto.toDomain() = when {
    // Only a message equal to "Invalid token", ignoring case, maps to InvalidToken. "Invalid
    // token." or any longer text becomes Other.
    message.equals("Invalid token", ignoreCase = true) -> TwistError.InvalidToken(message)
    else -> TwistError.Other(message)
}
