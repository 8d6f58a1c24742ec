/*
 * Maps a view's Android lifecycle onto its presentation model's. The model is created on onCreate,
 * bound on onStart, unbound on onStop and dropped on onDestroy. The file also routes navigation
 * messages up the fragment tree and binds a model's commands to the view.
 */
package com.solvodex.client.base

import android.app.Activity
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.solvodex.client.navigation.base.NavigationMessage
import com.solvodex.client.navigation.base.NavigationMessageHandler
import me.dmdev.rxpm.PresentationModel
import me.dmdev.rxpm.PresentationModel.Lifecycle
import me.dmdev.rxpm.PmView
import me.dmdev.rxpm.bindTo

/**
 * Drives a model through its lifecycle for the screen class that owns it.
 */
internal class PmViewDelegate<PM : PresentationModel>(private val view: PmView<PM>) {

    var pm: PM? = null
        private set

    fun onCreate() {
        pm = view.providePresentationModel().also { it.dispatchLifecycle(Lifecycle.CREATED) }
    }

    fun onStart() {
        // Callbacks before onCreate or after onDestroy find no model and do nothing.
        val pm = pm ?: return
        // The view binds first, so its bindings already exist when the model receives BINDED.
        view.onBindPresentationModel(pm)
        pm.dispatchLifecycle(Lifecycle.BINDED)
    }

    fun onResume() = pm?.dispatchLifecycle(Lifecycle.RESUMED)

    fun onPause() = pm?.dispatchLifecycle(Lifecycle.PAUSED)

    fun onStop() {
        pm?.dispatchLifecycle(Lifecycle.UNBINDED)
        view.onUnbindPresentationModel()
    }

    fun onDestroy() {
        pm?.dispatchLifecycle(Lifecycle.DESTROYED)
        pm = null
    }
}

/**
 * A fragment's messages go to the nearest parent flow that handles them, else to the activity.
 */
internal fun Fragment.dispatchNavigationMessage(message: NavigationMessage) {
    var parent = parentFragment
    while (parent != null) {
        // A parent that is a handler but returns false lets the search continue upward.
        if (parent is NavigationMessageHandler && parent.handleNavigationMessage(message)) return
        parent = parent.parentFragment
    }
    (activity as? NavigationMessageHandler)?.handleNavigationMessage(message)
}

internal fun BasePm.bindMessages(activity: () -> Activity?, navigate: (NavigationMessage) -> Unit) {
    navigationMessagesCommand bindTo navigate
    // Only list models have messageCommand, and its messages show as short toasts while an
    // activity is attached.
    if (this is BaseListPm<*>) {
        messageCommand bindTo { message ->
            activity()?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
        }
    }
}
