package com.solvodex.client.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.jakewharton.rxrelay2.BehaviorRelay
import com.solvodex.client.R
import com.solvodex.client.base.BasePm
import com.solvodex.client.base.IOData
import com.solvodex.client.base.ScreenStateMapper
import com.solvodex.client.base.Services
import com.solvodex.client.base.subscribeSafe
import com.solvodex.client.base.toBundle
import com.solvodex.client.ui.app.PmFragment
import com.solvodex.client.ui.assistant.AssistantFlow
import com.solvodex.client.ui.explore.flow.ExploreFlow
import com.solvodex.client.ui.home.HomeFlowContract.DomainState
import com.solvodex.client.ui.home.HomeFlowContract.InputData
import com.solvodex.client.ui.home.HomeFlowContract.Tab
import com.solvodex.client.ui.my_trips.flow.MyTripsFlow
import com.solvodex.client.ui.home.HomeFlowContract.UiState
import com.solvodex.client.ui.profile.ProfileScreen
import com.solvodex.client.uikit.bottom_navigation.BottomView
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
    mapper: ScreenStateMapper<DomainState, UiState>,
    inputData: InputData,
    services: Services
) : BasePm(services) {

    /**
     * Read once, when the presentation model is created.
     */
    private val supportedTabs = homeTabsRepository.getSupportedTabs()

    // a tab that is not supported opens the first one
    private val selectedTab = BehaviorRelay.createDefault(inputData.tab.takeIf { it in supportedTabs } ?: supportedTabs.firstOrNull() ?: inputData.tab)

    /**
     * Taps on unsupported tabs are ignored. A supported tab goes into the selection relay.
     */
    val selectTabAction = action<Tab> {
        filter { it in supportedTabs }.doOnNext(selectedTab)
    }

    /**
     * Nothing is emitted until the unread count first emits. After that, either source remaps the
     * bar.
     */
    val uiState = state {
        Observable.combineLatest(chatRepository.observeUnreadMessages(), selectedTab) { unread, tab ->
            mapper.mapState(DomainState(hasUnreadMessages = unread, supportedTabs = supportedTabs, selectedTab = tab))
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Both polls run from create until destroy.
        syncRepository.pollData().subscribeSafe().untilDestroy()
        twistRepository.pollUnreadThreads().subscribeSafe().untilDestroy()
    }
}

/**
 * Hosts the bottom bar and one child screen per tab.
 */
class HomeFlow : PmFragment<InputData, HomeFlowPm>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.screen_home, container, false)

    override fun onBindPresentationModel(pm: HomeFlowPm) {
        super.onBindPresentationModel(pm)
        val bottomView = requireView().findViewById<BottomView>(R.id.bottomView)
        // The item id is the Tab the mapper put there, so the cast relies on that mapper.
        bottomView.setOnItemSelectedListener { pm.selectTabAction.consumer.accept(it.id as Tab) }
        pm.uiState bindTo { state ->
            bottomView.setItems(state.items, state.selectedTab)
            showTab(state.selectedTab as Tab)
        }
    }

    /** Each tab's screen is made once and kept: switching away hides and pauses it, switching back resumes it. */
    private fun showTab(tab: Tab) {
        val manager = childFragmentManager
        // Does nothing if the tab is already shown, so repeated states don't redo the transaction.
        if (manager.primaryNavigationFragment?.tag == tab.name) return
        // commitNow applies the change at once, so the next call's tag and primary checks already
        // see this tab.
        val transaction = manager.beginTransaction()
        // Hidden tabs are capped at STARTED. They pause, but keep their views and state.
        manager.fragments.filter { it.tag != tab.name }.forEach { transaction.hide(it).setMaxLifecycle(it, Lifecycle.State.STARTED) }
        // An existing tab is shown and resumed. A new one is added under its tab name, the tag
        // later lookups depend on.
        val fragment = manager.findFragmentByTag(tab.name)?.also { transaction.show(it).setMaxLifecycle(it, Lifecycle.State.RESUMED) }
            ?: tabFragment(tab).also { transaction.add(R.id.homeContentView, it, tab.name) }
        // the shown tab gets the back presses, e.g. to leave a chat thread
        transaction.setPrimaryNavigationFragment(fragment).commitNow()
    }

    /**
     * The when is exhaustive, so a new Tab needs a screen here. The tabs get the home input.
     */
    private fun tabFragment(tab: Tab): Fragment = when (tab) {
        Tab.ASSISTANT -> AssistantFlow.newInstance(inputData)
        Tab.PROFILE -> ProfileScreen.newInstance(IOData.EmptyInput)
        Tab.MY_TRIPS -> MyTripsFlow.newInstance(inputData)
        Tab.EXPLORE -> ExploreFlow.newInstance(inputData)
    }

    override fun providePresentationModel() = with(AppComponent.factory) {
        HomeFlowPm(
            homeTabsRepository = homeTabsRepository,
            chatRepository = chatRepository,
            syncRepository = syncRepository,
            twistRepository = twistRepository,
            mapper = HomeFlowStateMapper(resources),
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
