package com.solvodex.client.navigation.screen

/**
 * A destination; the hosting activity turns it into a fragment or an intent.
 */
interface NavigationScreen
