package com.solvodex.client.performance

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Times the cold start: from register (during Application.onCreate) to the first activity
 * resumed. Unregisters itself afterwards, so later starts of activities are not counted.
 */
class FirebaseColdStartLifecycleCallback : Application.ActivityLifecycleCallbacks {

    /**
     * Held only to unregister on the first resume.
     */
    private var application: Application? = null

    fun register(application: Application) {
        this.application = application
        // Started before registering, so the trace already runs when any activity resumes.
        startTrace(TRACE)
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityResumed(activity: Activity) {
        // Any activity's first resume ends the trace; a second stop would do nothing, as the
        // tracker forgets stopped names.
        stopTrace(TRACE)
        application?.unregisterActivityLifecycleCallbacks(this)
        application = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit

    private companion object {
        const val TRACE = "Cold-Start"
    }
}
