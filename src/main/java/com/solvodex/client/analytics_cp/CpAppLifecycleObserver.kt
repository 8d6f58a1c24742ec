package com.solvodex.client.analytics_cp

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.solvodex.client.analytics.Analytics
import com.solvodex.client.analytics.AppBackgroundEvent
import com.solvodex.client.analytics.AppForegroundEvent

/** Observes the process lifecycle: the app coming to the foreground and leaving it. */
class CpAppLifecycleObserver(private val analytics: Analytics) : LifecycleObserver {

    /**
     * Start and stop come in pairs, so foreground and background events alternate.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() = analytics.track(AppForegroundEvent)

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() = analytics.track(AppBackgroundEvent)
}
