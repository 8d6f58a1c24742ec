/*
 * On first creation the flow pushes the assistant screen as its root. When its input is a Thread,
 * it pushes the comments screen for that thread on top, so Back from the thread returns to the
 * assistant instead of leaving the flow. Its presentation model is an anonymous BasePm with no
 * members of its own.
 */
package com.solvodex.client.ui.assistant

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.solvodex.client.AppScreen
import com.solvodex.client.base.BasePm
import com.solvodex.client.base.IOData
import com.solvodex.client.base.toBundle
import com.solvodex.client.navigation.base.NavigationMessage
import com.solvodex.client.navigation.screen.NavigationScreen
import com.solvodex.client.ui.app.FlowFragment
import com.solvodex.client.ui.assistant.screen.assistant.AssistantScreen
import com.solvodex.client.ui.assistant.screen.comments.CommentsScreen
import com.solvodex.client.ui.assistant.screen.comments.CommentsScreenContract
import com.solvodex.client.ui.home.HomeFlowContract
import com.solvodex.client.v2.di.AppComponent

/**
 * The assistant tab: the phone menu and the chat threads, a chosen thread above them. Opened for a
 * thread (a tapped notification), it shows that thread at once.
 */
class AssistantFlow : FlowFragment<HomeFlowContract.InputData, BasePm>() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After a restore, the fragment manager brings back the child screens and their back stack
        // itself, and pushing them again would stack duplicates.
        if (savedInstanceState != null) return
        handleNavigationMessage(NavigationMessage.Forward(AppScreen.Assistant))
        val thread = inputData as? HomeFlowContract.InputData.Thread
        thread?.threadId?.let { threadId ->
            childFragmentManager.executePendingTransactions()
            // A missing title becomes an empty string.
            val input = CommentsScreenContract.InputData(threadId, thread.threadTitle.orEmpty(), standalone = false)
            handleNavigationMessage(NavigationMessage.Forward(AppScreen.Comments(input)))
        }
    }

    override fun getFragment(screen: NavigationScreen): Fragment? = when (screen) {
        // The assistant screen takes no input.
        AppScreen.Assistant -> AssistantScreen.newInstance(IOData.EmptyInput)
        is AppScreen.Comments -> CommentsScreen.newInstance(screen.inputData)
        else -> null
    }

    override fun providePresentationModel(): BasePm = object : BasePm(AppComponent.factory.services) {}

    companion object {
        fun newInstance(inputData: HomeFlowContract.InputData) = AssistantFlow().apply {
            arguments = inputData.toBundle()
        }
    }
}
