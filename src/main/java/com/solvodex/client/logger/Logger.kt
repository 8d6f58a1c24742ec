/*
 * Writes each entry to logcat, then passes it to every listener in the order they were registered.
 * Logcat gets one text joining the message, the metadata and the stack trace. Listeners get the
 * parts separately, with the tag as passed, which may be null. The copy-on-write list lets
 * listeners be added while logging runs.
 */
package com.solvodex.client.logger

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's log: every entry goes to logcat and to the registered listeners (Sentry forwarding
 * registers one). [metadata] carries ids and the "assign_to" team tag of an entry.
 */
object Logger {

    /**
     * Logcat tag used when the caller passes null.
     */
    private const val DEFAULT_TAG = "CPAPP"

    enum class Priority(val logcat: Int) {
        DEBUG(Log.DEBUG),
        INFO(Log.INFO),
        WARN(Log.WARN),
        ERROR(Log.ERROR)
    }

    fun interface Listener {
        fun onLog(
            priority: Priority,
            tag: String?,
            message: String?,
            throwable: Throwable?,
            metadata: Map<String, String>?
        )
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun log(
        priority: Priority,
        tag: String?,
        message: String? = null,
        throwable: Throwable? = null,
        metadata: Map<String, String>? = null
    ) {
        // Separators appear only between present parts, e.g. message "sync" with metadata {id=7}
        // and an exception gives "sync {id=7}", a newline, then the stack trace.
        val text = buildString {
            message?.let { append(it) }
            if (!metadata.isNullOrEmpty()) {
                if (isNotEmpty()) append(' ')
                append(metadata)
            }
            if (throwable != null) {
                if (isNotEmpty()) append('\n')
                append(Log.getStackTraceString(throwable))
            }
        }
        Log.println(priority.logcat, tag ?: DEFAULT_TAG, text)
        listeners.forEach { it.onLog(priority, tag, message, throwable, metadata) }
    }

    fun i(message: String) = log(Priority.INFO, null, message)

    fun e(tag: String?, message: String? = null, throwable: Throwable? = null) =
        log(Priority.ERROR, tag, message, throwable)
}
