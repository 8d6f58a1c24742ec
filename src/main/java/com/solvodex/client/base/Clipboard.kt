/*
 * Lets callers copy text to a clipboard without touching Android types.
 */
package com.solvodex.client.base

interface Clipboard {
    fun copy(text: String)
}
