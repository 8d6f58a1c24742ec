package com.solvodex.client.features

/** Flags fixed for this build of the app. */
class FeaturesRepositoryImpl(private val enabled: Set<Feature> = setOf(Chat)) : FeaturesRepository {

    /**
     * Chat is on by default; an empty set turns every feature off.
     */
    override fun isEnabled(feature: Feature): Boolean = feature in enabled
}
