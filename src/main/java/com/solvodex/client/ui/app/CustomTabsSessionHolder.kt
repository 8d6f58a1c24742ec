package com.solvodex.client.ui.app

import androidx.browser.customtabs.CustomTabsSession

/** The Custom Tabs session the current activity bound, shared with BrowserInteractor. */
class CustomTabsSessionHolder {
    /**
     * Null until the service connects, and again after it disconnects.
     */
    var session: CustomTabsSession? = null
}
