package com.solvodex.client.ui.home

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.jakewharton.rxrelay2.BehaviorRelay
import com.solvodex.client.R
import com.solvodex.client.base.BasePm
import com.solvodex.client.base.Services
import com.solvodex.client.base.subscribeSafe
import com.solvodex.client.base.toBundle
import com.solvodex.client.ui.app.PmFragment
import com.solvodex.client.ui.assistant.screen.comments.CommentsScreen
import com.solvodex.client.ui.assistant.screen.comments.CommentsScreenContract
import com.solvodex.client.ui.explore.flow.ExploreFlow
import com.solvodex.client.ui.home.HomeFlowContract.DomainState
import com.solvodex.client.ui.home.HomeFlowContract.InputData
import com.solvodex.client.ui.home.HomeFlowContract.Tab
import com.solvodex.client.v2.di.AppComponent
import com.solvodex.client.v2.domain.repository.ChatRepository
import com.solvodex.client.v2.domain.repository.HomeTabsRepository
import com.solvodex.client.v2.domain.repository.SyncRepository
import com.solvodex.client.v2.domain.repository.TwistRepository
import io.reactivex.Observable
import me.dmdev.rxpm.action
import me.dmdev.rxpm.bindTo
import me.dmdev.rxpm.state

/**
 * The signed-in home: the supported tabs with an unread badge on the assistant, the chosen tab's
 * content. While it is shown, the cache is kept in sync and unread chat threads are polled.
 */
class HomeFlowPm(
    homeTabsRepository: HomeTabsRepository,
    chatRepository: ChatRepository,
    private val syncRepository: SyncRepository,
    private val twistRepository: TwistRepository,
    inputData: InputData,
    services: Services
) : BasePm(services) {

    private val supportedTabs = homeTabsRepository.getSupportedTabs()

    // a tab that is not supported opens the first one
    private val selectedTab = BehaviorRelay.createDefault(inputData.tab.takeIf { it in supportedTabs } ?: supportedTabs.firstOrNull() ?: inputData.tab)

    val selectTabAction = action<Tab> {
        filter { it in supportedTabs }.doOnNext(selectedTab)
    }

    val domainState = state {
        Observable.combineLatest(chatRepository.observeUnreadMessages(), selectedTab) { unread, tab ->
            DomainState(hasUnreadMessages = unread, supportedTabs = supportedTabs, selectedTab = tab)
        }
    }

    override fun onCreate() {
        super.onCreate()
        syncRepository.pollData().subscribeSafe().untilDestroy()
        twistRepository.pollUnreadThreads().subscribeSafe().untilDestroy()
    }
}

class HomeFlow : PmFragment<InputData, HomeFlowPm>() {

    private lateinit var contentView: TextView
    private lateinit var tabsView: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val padding = (16 * resources.displayMetrics.density).toInt()
        contentView = TextView(context).apply {
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
        }
        tabsView = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(FrameLayout(context).apply {
                id = R.id.homeContentView
                addView(contentView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(tabsView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    override fun onBindPresentationModel(pm: HomeFlowPm) {
        super.onBindPresentationModel(pm)
        pm.domainState bindTo { state ->
            showTabs(state)
            showContent(state.selectedTab as Tab)
        }
    }

    private fun showTabs(state: DomainState) {
        tabsView.removeAllViews()
        val padding = (12 * resources.displayMetrics.density).toInt()
        state.supportedTabs.forEach { tab ->
            tabsView.addView(TextView(requireContext()).apply {
                val title = getString(tab.titleId())
                text = if (tab == Tab.ASSISTANT && state.hasUnreadMessages) getString(R.string.home_tab_unread, title) else title
                gravity = Gravity.CENTER
                setPadding(0, padding, 0, padding)
                setTypeface(null, if (tab == state.selectedTab) Typeface.BOLD else Typeface.NORMAL)
                setOnClickListener { presentationModel.selectTabAction.consumer.accept(tab) }
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    /** The assistant tab opened for a chat thread shows that thread, the explore tab the catalogue; other tabs have no screen here yet. */
    private fun showContent(tab: Tab) {
        val thread = (inputData as? InputData.Thread)?.takeIf { tab == Tab.ASSISTANT && it.threadId != null }
        val shown = childFragmentManager.findFragmentById(R.id.homeContentView)
        if (thread != null) {
            if (shown == null) {
                val input = CommentsScreenContract.InputData(thread.threadId!!, thread.threadTitle.orEmpty(), standalone = false)
                childFragmentManager.beginTransaction().add(R.id.homeContentView, CommentsScreen.newInstance(input)).commit()
            }
        } else if (tab == Tab.EXPLORE) {
            if (shown !is ExploreFlow) childFragmentManager.beginTransaction().replace(R.id.homeContentView, ExploreFlow.newInstance(inputData)).commit()
        } else if (shown != null) {
            childFragmentManager.beginTransaction().remove(shown).commit()
        }
        contentView.visibility = if (thread == null && tab != Tab.EXPLORE) View.VISIBLE else View.GONE
        contentView.text = getString(R.string.home_tab_empty, getString(tab.titleId()))
    }

    private fun Tab.titleId() = when (this) {
        Tab.EXPLORE -> R.string.home_tab_explore
        Tab.MY_TRIPS -> R.string.home_tab_my_trips
        Tab.ASSISTANT -> R.string.home_tab_assistant
        Tab.PROFILE -> R.string.home_tab_profile
    }

    override fun providePresentationModel() = with(AppComponent.factory) {
        HomeFlowPm(
            homeTabsRepository = homeTabsRepository,
            chatRepository = chatRepository,
            syncRepository = syncRepository,
            twistRepository = twistRepository,
            inputData = inputData,
            services = services
        )
    }

    companion object {
        fun newInstance(inputData: InputData) = HomeFlow().apply {
            arguments = inputData.toBundle()
        }
    }
}
