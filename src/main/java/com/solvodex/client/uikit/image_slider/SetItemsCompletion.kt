/*
 * Wraps an optional completion callback so that invoking the wrapper runs that callback, if there
 * is one, and then refreshes the slider view's label.
 */
package com.solvodex.client.uikit.image_slider

private class SetItemsCompletion(private val completed: (() -> Unit)?, private val view: ImageSliderView): () -> Unit {

    override fun invoke() {
        completed?.invoke()
        view.updateLabel()
    }
}
