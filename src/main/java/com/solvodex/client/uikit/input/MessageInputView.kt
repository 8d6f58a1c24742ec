/*
 * Lays out a text field that grows, beside a send icon. A tap on the icon trims the text and
 * offers a non-empty result to the listener, whose answer decides whether the field is cleared.
 */
package com.solvodex.client.uikit.input

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.solvodex.client.R
import com.solvodex.client.uikit.dp

/**
 * A message field with a send button. The listener gets the trimmed text and returns true when
 * the message was taken, which clears the field; false keeps the draft.
 */
class MessageInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val editText = EditText(context).apply {
        // With an id, the framework can save and restore the typed draft along with the view
        // hierarchy.
        id = R.id.messageEditText
        hint = context.getString(R.string.comments_input_hint)
        // The field grows up to five lines, then scrolls inside itself.
        maxLines = 5
        background = ContextCompat.getDrawable(context, R.drawable.bg_uikit_input)
        setPadding(16.dp, 10.dp, 16.dp, 10.dp)
        inputType = EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES or EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE
    }

    val sendView = ImageView(context).apply {
        id = R.id.messageSendView
        setImageResource(R.drawable.ic_uikit_send)
        scaleType = ImageView.ScaleType.CENTER
        contentDescription = context.getString(R.string.comments_send)
    }

    /**
     * Until a listener is set, every send is refused and the draft stays.
     */
    private var listener: (CharSequence) -> Boolean = { false }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        setPadding(12.dp, 8.dp, 4.dp, 8.dp)
        addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(sendView, LayoutParams(48.dp, 48.dp))
        sendView.setOnClickListener { send() }
    }

    fun setInputListener(listener: (CharSequence) -> Boolean) {
        this.listener = listener
    }

    private fun send() {
        // Surrounding whitespace is dropped, e.g. "  hi " is passed as "hi". Blank text never
        // reaches the listener and nothing is cleared.
        val text = editText.text.trim()
        if (text.isNotEmpty() && listener(text)) editText.text = null
    }
}
