/*
 * Holds a settings id and phone prefix plus a nullable maps key and images.
 */
package com.solvodex.client.v2.domain.model

data class Settings(
    val settingsId: Int,
    val phonePrefix: String,
    val googleMapsKey: String?,
    val images: SettingsImage?,
)
