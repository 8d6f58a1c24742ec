/*
 * Loads one tour activity and the network status and keeps their latest combination as
 * domainState. uiState maps every domain state through the injected mapper, and on the way sets
 * the progress flag and the list items. onCreate starts the combined subscription, delivered on
 * the main thread and disposed when the model is destroyed, so no state exists before it.
 * onBottomBarClick asks the repository to select this activity: offline taps get a message, and
 * failures get another. Success changes nothing here, so the screen shows the choice only if the
 * observed model emits again. Image taps open a gallery that starts at the tapped image.
 */
package com.solvodex.client.ui.my_trips_details.activity_details

import com.solvodex.client.AppScreen
import com.solvodex.client.R
import com.solvodex.client.analytics.AnalyticsScreen
import com.solvodex.client.analytics.ScreenEvent
import com.solvodex.client.base.BaseListPm
import com.solvodex.client.base.NetworkStatusProvider
import com.solvodex.client.base.ScreenStateMapper
import com.solvodex.client.base.Services
import com.solvodex.client.base.subscribeSafe
import com.solvodex.client.items.ItemEvent
import com.solvodex.client.ui.common.items.ImageSliderItem
import com.solvodex.client.ui.gallery.GalleryScreenContract
import com.solvodex.client.ui.my_trips_details.activity_details.TourActivityDetailsScreenContract.DomainState
import com.solvodex.client.ui.my_trips_details.activity_details.TourActivityDetailsScreenContract.InputData
import com.solvodex.client.ui.my_trips_details.activity_details.TourActivityDetailsScreenContract.UiState
import com.solvodex.client.v2.domain.repository.DataRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import me.dmdev.rxpm.state

/**
 * An activity of a tour; when it is one of a slot's alternatives it can be chosen, online only.
 */
class TourActivityDetailsScreenPm(
    private val dataRepository: DataRepository,
    private val networkStatusProvider: NetworkStatusProvider,
    private val mapper: ScreenStateMapper<DomainState, UiState>,
    inputData: InputData,
    services: Services
) : BaseListPm<InputData>(inputData, services), AnalyticsScreen {

    /**
     * Names the screen for analytics under a fixed name.
     */
    override val screenEvent: ScreenEvent
        get() = ScreenEvent("TourActivityDetails")

    /**
     * Has no initial value, so it stays empty until the first combined emission and valueOrNull is
     * null before then.
     */
    private val domainState = state<DomainState>()

    val uiState = state {
        // Progress shows only on the first load, when there is no content yet and loading is true.
        // A reload that already has content keeps it hidden.
        domainState.observable
            .doOnNext { progressState accept (it.model.content == null && it.model.loading) }
            .map { mapper.mapState(it) }
            .doOnNext { itemsState accept it.items }
    }

    override fun onCreate() {
        super.onCreate()
        // combineLatest waits for one activity model and one network status, then emits again on
        // every change of either. So going offline or online remaps the state, with the input's
        // single flag copied in each time.
        Observables.combineLatest(
            dataRepository.observeTourActivityModel(inputData.tourId, inputData.slotId, inputData.tourActivityId),
            networkStatusProvider.observeNetworkStatus()
        ) { model, online -> DomainState(inputData.single, model, online) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeSafe({ domainState accept it })
            .untilDestroy()
    }

    fun onBottomBarClick() {
        // Checks the connection at click time instead of reading the online flag kept in
        // domainState.
        if (!networkStatusProvider.isConnected()) {
            messageCommand accept services.resources.getString(R.string.tour_choose_offline)
            return
        }
        // Only an error reaches the user, as a fixed message. untilDestroy drops the request's
        // result if the model is destroyed first.
        dataRepository.selectTourActivity(inputData.tourId, inputData.slotId, inputData.tourActivityId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeSafe(onError = { messageCommand accept services.resources.getString(R.string.tour_choose_error) })
            .untilDestroy()
    }

    override fun onItemEvent(event: ItemEvent) {
        if (event is ImageSliderItem.ImageClicked) {
            // Taps that arrive before the first state are ignored.
            val domain = domainState.valueOrNull ?: return
            // Uses the same sequence-sorted list as the slider, so event.index points to the same
            // image in the gallery.
            val images = TourActivityDetailsScreenStateMapper.images(domain)
            val title = domain.model.content?.tourActivity?.activity?.name.orEmpty()
            // getOrNull turns an index outside the list into a null starting image instead of
            // throwing.
            router.navigateTo(AppScreen.GalleryGrid(GalleryScreenContract.InputData(title, images, images.getOrNull(event.index))))
        }
    }
}
