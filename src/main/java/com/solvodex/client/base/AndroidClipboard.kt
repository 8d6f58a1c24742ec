/*
 * Copies text to the system clipboard as a plain-text clip.
 */
package com.solvodex.client.base

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

class AndroidClipboard(private val context: Context) : Clipboard {
    override fun copy(text: String) {
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The text also serves as the clip's label.
        manager.setPrimaryClip(ClipData.newPlainText(text, text))
    }
}
