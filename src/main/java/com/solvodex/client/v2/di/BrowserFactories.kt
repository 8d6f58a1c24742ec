/*
 * Builds the browser interactor on the shared factory's session holder and context provider, and
 * creates new session holders.
 */
package com.solvodex.client.v2.di

import com.solvodex.client.ui.app.CustomTabsSessionHolder
import com.solvodex.client.v2.domain.browser.BrowserInteractor

internal fun SharedFactory.createBrowserInteractor() = BrowserInteractor(sessionHolder, contextProvider)

internal fun SharedFactory.createSessionHolder() = CustomTabsSessionHolder()
