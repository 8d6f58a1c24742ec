package com.solvodex.client.performance

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.Trace

/** Named traces; stopping a name that was not started does nothing. */
class FirebasePerformanceTracker : PerformanceTracker {

    /**
     * One trace per name; a stopped name is removed, so it can be timed again.
     */
    private val traces = mutableMapOf<String, Trace>()

    @Synchronized
    override fun startTrace(name: String) {
        traces.getOrPut(name) { FirebasePerformance.getInstance().newTrace(name) }.start()
    }

    @Synchronized
    override fun stopTrace(name: String) {
        traces.remove(name)?.stop()
    }
}
