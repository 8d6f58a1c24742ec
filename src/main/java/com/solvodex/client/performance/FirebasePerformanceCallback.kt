/*
 * Starts a trace named after a screen's class when an activity or fragment is created, and stops
 * it when that screen resumes, through the shared startTrace and stopTrace. Fragment callbacks are
 * registered on each FragmentActivity when it is created and removed when it is destroyed.
 */
package com.solvodex.client.performance

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/** Times each screen: an activity from create to resume, a fragment from create to resume. */
class FirebasePerformanceCallback : Application.ActivityLifecycleCallbacks {

    /**
     * One callback object serves the fragment manager of every activity.
     */
    private val fragmentCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
            startTrace(traceName(f))
        }

        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            stopTrace(traceName(f))
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // The true flag also covers fragments nested inside fragments.
        startTrace(traceName(activity))
        (activity as? FragmentActivity)?.supportFragmentManager?.registerFragmentLifecycleCallbacks(fragmentCallbacks, true)
    }

    override fun onActivityResumed(activity: Activity) {
        stopTrace(traceName(activity))
    }

    override fun onActivityDestroyed(activity: Activity) {
        (activity as? FragmentActivity)?.supportFragmentManager?.unregisterFragmentLifecycleCallbacks(fragmentCallbacks)
    }

    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    /**
     * Names come from the simple class name, e.g. a class MapFragment gives "Screen-MapFragment".
     */
    private fun traceName(screen: Any) = "Screen-${screen.javaClass.simpleName}"
}
