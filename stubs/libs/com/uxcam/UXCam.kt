// Stand-in for com.uxcam.UXCam (UXCam SDK, not served): events are kept in memory instead of being
// recorded into a session upload.
package com.uxcam

object UXCam {

    class Event(val name: String, val properties: Map<String, Any?>)

    private val events = mutableListOf<Event>()

    @JvmStatic
    fun logEvent(eventName: String, properties: Map<String, Any?>) {
        synchronized(events) { events += Event(eventName, properties) }
    }
}
