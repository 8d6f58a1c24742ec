/*
 * Maps pre-trip item types, pre-trip items and on-trip documents between server DTOs, stored rows
 * and domain models. Each DTO-to-row mapping takes the sync version from the caller. An item is
 * stored together with its type row, which is looked up in a map keyed by type id. Turning that
 * relation back into a domain item needs the type row to be present. Raw integer codes for the
 * rendering type and the document type are turned into enums only on the way to the domain.
 */
package com.solvodex.client.v2.data.mapper

import com.solvodex.client.v2.data.mapper.enum_.toOntripDocumentType
import com.solvodex.client.v2.data.mapper.enum_.toRenderingType
import com.solvodex.client.v2.data.models.dto.OntripDocumentDto
import com.solvodex.client.v2.data.models.dto.PreTripItemDto
import com.solvodex.client.v2.data.models.dto.PreTripItemTypeDto
import com.solvodex.client.v2.data.models.entity.OntripDocumentEntity
import com.solvodex.client.v2.data.models.entity.PreTripItemEntity
import com.solvodex.client.v2.data.models.entity.PreTripItemTypeEntity
import com.solvodex.client.v2.data.models.entity.relation.PreTripItemRelation
import com.solvodex.client.v2.domain.model.OntripDocument
import com.solvodex.client.v2.domain.model.PreTripItem
import com.solvodex.client.v2.domain.model.PreTripItemType

internal fun PreTripItemTypeDto.toEntity(version: Long) = PreTripItemTypeEntity(
    preTripItemTypeId = id,
    version = version,
    name = name,
    renderingType = renderingType
)

/**
 * The stored rendering code is decoded by toRenderingType; name and version are copied unchanged.
 */
internal fun PreTripItemTypeEntity.toDomain() = PreTripItemType(
    preTripItemTypeId = preTripItemTypeId,
    version = version,
    name = name,
    renderingType = renderingType.toRenderingType()
)

/**
 * The type is looked up by id; an unknown type id leaves it null in the relation.
 */
internal fun PreTripItemDto.toRelation(
    version: Long,
    allPreTripItemTypes: Map<Int, PreTripItemTypeEntity>
) = PreTripItemRelation(
    preTripItem = toEntity(version),
    preTripItemType = allPreTripItemTypes[preTripItemTypeId]
)

/**
 * A missing deep-link flag is stored as false.
 */
internal fun PreTripItemDto.toEntity(version: Long) = PreTripItemEntity(
    preTripItemId = id,
    version = version,
    name = name,
    preTripItemTypeId = preTripItemTypeId,
    text = text,
    link = link,
    isDeepLink = isDeepLink ?: false
)

/**
 * An item needs its type; a relation whose type row is missing throws IllegalStateException.
 */
internal fun PreTripItemRelation.toDomain() = PreTripItem(
    preTripItemId = preTripItem.preTripItemId,
    version = preTripItem.version,
    name = preTripItem.name,
    preTripItemType = checkNotNull(preTripItemType) {
        "PreTripItemType ${preTripItem.preTripItemTypeId} not found"
    }.toDomain(),
    text = preTripItem.text,
    link = preTripItem.link,
    isDeepLink = preTripItem.isDeepLink
)

/**
 * A missing deep-link flag is stored as false.
 */
internal fun OntripDocumentDto.toEntity(version: Long) = OntripDocumentEntity(
    ontripDocumentId = id,
    version = version,
    name = name,
    link = link,
    type = type,
    deepLink = deepLink ?: false
)

/**
 * The row's version is not passed to the domain model, and a null type code stays null instead of
 * reaching toOntripDocumentType.
 */
internal fun OntripDocumentEntity.toDomain() = OntripDocument(
    ontripDocumentId = ontripDocumentId,
    name = name,
    link = link,
    type = type?.toOntripDocumentType(),
    deepLink = deepLink
)
