package com.solvodex.client.base

/**
 * The screen the user is on and the one before it, for analytics events.
 */
class ScreenInfoHolder {
    var screen: String? = null
        private set
    var previousScreen: String? = null
        private set

    fun setScreen(name: String) {
        // Repeating the current name changes nothing, so previousScreen keeps the screen before.
        if (name != screen) {
            previousScreen = screen
            screen = name
        }
    }
}
