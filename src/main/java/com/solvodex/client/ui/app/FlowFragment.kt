/*
 * Resolves Forward messages through getFragment and shows them in the flow's own container. Any
 * message the flow declines makes handleNavigationMessage return false, and
 * onBindPresentationModel then passes it on with dispatchNavigationMessage. Back pops the child
 * back stack only while it has entries, so Back on the flow's first screen reaches the parent.
 */
package com.solvodex.client.ui.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.solvodex.client.R
import com.solvodex.client.base.BasePm
import com.solvodex.client.base.IOData
import com.solvodex.client.base.bindMessages
import com.solvodex.client.base.dispatchNavigationMessage
import com.solvodex.client.navigation.base.NavigationMessage
import com.solvodex.client.navigation.base.NavigationMessageHandler
import com.solvodex.client.navigation.screen.NavigationScreen

/**
 * A flow: a container of screens that carries out their forward and back navigation itself.
 * A screen it has no fragment for, and a new root, go on to the parent flow or the activity.
 */
abstract class FlowFragment<I : IOData.Input, PM : BasePm> : PmFragment<I, PM>(), NavigationMessageHandler {

    abstract fun getFragment(screen: NavigationScreen): Fragment?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.flowContainerView }

    override fun onBindPresentationModel(pm: PM) {
        pm.bindMessages({ activity }) { if (!handleNavigationMessage(it)) dispatchNavigationMessage(it) }
    }

    /**
     * Returns true only when the message was handled here; a Forward for a screen that getFragment
     * maps to null returns false and goes on.
     */
    override fun handleNavigationMessage(message: NavigationMessage): Boolean = when (message) {
        is NavigationMessage.Forward -> getFragment(message.screen)?.also { open(it) } != null
        is NavigationMessage.NewRoot -> false
        NavigationMessage.Back -> (childFragmentManager.backStackEntryCount > 0).also { if (it) childFragmentManager.popBackStack() }
    }

    private fun open(fragment: Fragment) {
        // The first screen fills an empty container with no back stack entry, so Back on it is not
        // consumed here and reaches the parent.
        val first = childFragmentManager.findFragmentById(R.id.flowContainerView) == null
        childFragmentManager.beginTransaction()
            .replace(R.id.flowContainerView, fragment)
            .setPrimaryNavigationFragment(fragment)
            .apply { if (!first) addToBackStack(null) }
            .commit()
    }
}
