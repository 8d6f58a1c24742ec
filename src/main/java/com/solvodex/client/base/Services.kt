package com.solvodex.client.base

import com.jakewharton.rxrelay2.Relay
import com.solvodex.client.analytics.Analytics
import com.solvodex.client.navigation.base.NavigationMessageInterceptorsRegistry

/**
 * What every presentation model gets besides its own repositories.
 */
class Services(
    val resources: Resources,
    val navigationMessageInterceptorsRegistry: NavigationMessageInterceptorsRegistry,
    val analytics: Analytics,
    val clipboard: Clipboard,
    val bus: Relay<Any>,
    val locationStatusProvider: LocationStatusProvider,
    val screenInfoHolder: ScreenInfoHolder,
)
