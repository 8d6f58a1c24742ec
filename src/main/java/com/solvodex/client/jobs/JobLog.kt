package com.solvodex.client.jobs

import com.solvodex.client.logger.Logger

// Short forms of Logger.log for the background jobs; their messages name the job themselves.

internal fun logd(message: String) = Logger.log(Logger.Priority.DEBUG, null, message)

internal fun logi(message: String) = Logger.log(Logger.Priority.INFO, null, message)

internal fun logw(message: String) = Logger.log(Logger.Priority.WARN, null, message)

/**
 * No message, so the logcat text is the stack trace alone.
 */
internal fun logw(throwable: Throwable) = Logger.log(Logger.Priority.WARN, null, throwable = throwable)

internal fun loge(message: String) = Logger.log(Logger.Priority.ERROR, null, message)
