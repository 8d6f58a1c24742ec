// Stand-in for me.dmdev.rxpm (RxPM 2.x, not served by the Maven registry here): State, Action,
// Command and the factory and binding functions the app calls.
package me.dmdev.rxpm

import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

/**
 * Latest value of some screen data; the view observes it, the model writes it.
 */
class State<T : Any> internal constructor(
    internal val pm: PresentationModel,
    initialValue: T?
) {
    internal val relay: BehaviorRelay<T> =
        if (initialValue == null) BehaviorRelay.create() else BehaviorRelay.createDefault(initialValue)

    /** Repeats of an equal value are not passed on. */
    val observable: Observable<T> = relay.distinctUntilChanged()

    val value: T get() = relay.value ?: throw UninitializedPropertyAccessException("The State has no value yet")

    val valueOrNull: T? get() = relay.value
}

/**
 * A one-shot message to the view; kept until a view is bound so none is lost between screens.
 */
class Command<T : Any> internal constructor(internal val pm: PresentationModel) {
    private val relay = PublishRelay.create<T>()
    private val pending = ArrayList<T>()

    val observable: Observable<T> = relay.hide()

    init {
        pm.bindListeners += {
            val buffered = pending.toList()
            pending.clear()
            buffered.forEach { relay.accept(it) }
        }
    }

    internal fun send(value: T) {
        if (pm.isBound && relay.hasObservers()) relay.accept(value) else pending += value
    }
}

/**
 * Input from the view; the chain given to [action] runs on each value.
 */
class Action<T : Any> internal constructor(internal val pm: PresentationModel) {
    internal val relay = PublishRelay.create<T>()
    val consumer: Consumer<T> = relay
}

fun <T : Any> PresentationModel.state(
    initialValue: T? = null,
    stateSource: (() -> Observable<T>)? = null
): State<T> {
    val state = State(this, initialValue)
    if (stateSource != null) {
        onCreateHooks += { stateSource().subscribe(state.relay) }
    }
    return state
}

fun <T : Any> PresentationModel.command(): Command<T> = Command(this)

/**
 * An error in the chain resubscribes it, so one failure does not end the action.
 */
fun <T : Any> PresentationModel.action(chain: Observable<T>.() -> Observable<*>): Action<T> {
    val action = Action<T>(this)
    onCreateHooks += { action.relay.chain().retry().subscribe() }
    return action
}

/**
 * Binds until the view unbinds; values arrive on the main thread.
 */
infix fun <T : Any> State<T>.bindTo(consumer: (T) -> Unit) {
    with(pm) { observable.observeOn(AndroidSchedulers.mainThread()).subscribeUntilUnbind(consumer) }
}

infix fun <T : Any> Command<T>.bindTo(consumer: (T) -> Unit) {
    with(pm) { observable.observeOn(AndroidSchedulers.mainThread()).subscribeUntilUnbind(consumer) }
}

/**
 * Passes values only while [progressState] is not true.
 */
fun <T : Any> Observable<T>.skipWhileInProgress(progressState: State<Boolean>): Observable<T> =
    filter { progressState.valueOrNull != true }

/**
 * Sets [progressState] to true while this runs, false once it ends in any way.
 */
fun Completable.bindProgress(progressState: State<Boolean>): Completable =
    doOnSubscribe { progressState.relay.accept(true) }
        .doFinally { progressState.relay.accept(false) }
