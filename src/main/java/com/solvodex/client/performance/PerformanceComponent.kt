/*
 * Holds the app's performance tracker. factory must be set before startTrace or stopTrace runs, or
 * they throw.
 */
package com.solvodex.client.performance

/** Holder of the performance tracker, same pattern as NetworkComponent. */
object PerformanceComponent {

    lateinit var factory: Factory

    class Factory(
        val tracker: PerformanceTracker,
    )
}

interface PerformanceTracker {
    fun startTrace(name: String)
    fun stopTrace(name: String)
}

fun startTrace(name: String) = PerformanceComponent.factory.tracker.startTrace(name)

fun stopTrace(name: String) = PerformanceComponent.factory.tracker.stopTrace(name)
