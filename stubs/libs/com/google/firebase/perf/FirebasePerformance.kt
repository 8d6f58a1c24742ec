// Stand-in for com.google.firebase.perf.FirebasePerformance and Trace (firebase-perf): traces are timed on
// the device and the finished ones kept in memory instead of being sent to Firebase.
package com.google.firebase.perf

import android.os.SystemClock

class FirebasePerformance private constructor() {

    /** Finished traces, oldest first. */
    val finishedTraces: MutableList<Trace> = java.util.Collections.synchronizedList(mutableListOf())

    fun newTrace(name: String) = Trace(name, this)

    companion object {
        private val instance = FirebasePerformance()

        @JvmStatic
        fun getInstance() = instance
    }
}

class Trace internal constructor(val name: String, private val owner: FirebasePerformance) {

    private var startMs = -1L
    var durationMs = -1L
        private set
    private val attributes = mutableMapOf<String, String>()

    fun start() {
        if (startMs < 0) startMs = SystemClock.elapsedRealtime()
    }

    /** Only a started trace is recorded, and only once. */
    fun stop() {
        if (startMs < 0 || durationMs >= 0) return
        durationMs = SystemClock.elapsedRealtime() - startMs
        owner.finishedTraces += this
    }

    /**
     * No cap on count or length, unlike the real five-attribute limit.
     */
    fun putAttribute(name: String, value: String) {
        attributes[name] = value
    }

    fun getAttribute(name: String): String? = attributes[name]
}
