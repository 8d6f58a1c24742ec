package com.solvodex.client.performance

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.ViewTreeObserver

/** Times each activity from its creation to the first frame it draws. */
class FirebaseFirstDrawLifecycleCallback : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Named by class, so every instance of one activity class uses the same name.
        val name = "FirstDraw-${activity.javaClass.simpleName}"
        startTrace(name)
        val decorView = activity.window.decorView
        // The first draw ends the trace; draws before the posted removal call stopTrace again,
        // which does nothing for a stopped name.
        decorView.viewTreeObserver.addOnDrawListener(object : ViewTreeObserver.OnDrawListener {
            override fun onDraw() {
                stopTrace(name)
                // a listener can't be removed while the draw pass walks the listeners
                decorView.post { decorView.viewTreeObserver.removeOnDrawListener(this) }
            }
        })
    }

    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
