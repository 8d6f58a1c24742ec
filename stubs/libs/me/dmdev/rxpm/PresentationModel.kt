// Stand-in for me.dmdev.rxpm (RxPM 2.x, not served by the Maven registry here): only the members the
// app calls. Written for this project; it follows RxPM's names and lifecycle, not its code.
package me.dmdev.rxpm

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Holds the screen logic and outlives nothing but its view: created, bound while the view is
 * started, resumed, then unbound and destroyed.
 */
abstract class PresentationModel {

    enum class Lifecycle { CREATED, BINDED, RESUMED, PAUSED, UNBINDED, DESTROYED }

    private val destroyDisposables = CompositeDisposable()
    private val unbindDisposables = CompositeDisposable()
    private val pauseDisposables = CompositeDisposable()

    // States with a source and actions are subscribed on create, after every initialiser ran.
    internal val onCreateHooks = ArrayList<() -> Disposable>()

    internal var isBound = false
        private set

    internal val bindListeners = ArrayList<() -> Unit>()

    fun dispatchLifecycle(event: Lifecycle) {
        when (event) {
            Lifecycle.CREATED -> {
                onCreateHooks.forEach { destroyDisposables.add(it()) }
                onCreate()
            }
            Lifecycle.BINDED -> {
                isBound = true
                onBind()
                bindListeners.forEach { it() }
            }
            Lifecycle.RESUMED -> onResume()
            Lifecycle.PAUSED -> {
                pauseDisposables.clear()
                onPause()
            }
            Lifecycle.UNBINDED -> {
                isBound = false
                unbindDisposables.clear()
                onUnbind()
            }
            Lifecycle.DESTROYED -> {
                destroyDisposables.clear()
                onDestroy()
            }
        }
    }

    protected open fun onCreate() {}
    protected open fun onBind() {}
    protected open fun onResume() {}
    protected open fun onPause() {}
    protected open fun onUnbind() {}
    protected open fun onDestroy() {}

    fun Disposable.untilDestroy(): Disposable = also { destroyDisposables.add(it) }
    fun Disposable.untilUnbind(): Disposable = also { unbindDisposables.add(it) }
    fun Disposable.untilPause(): Disposable = also { pauseDisposables.add(it) }

    protected infix fun <T : Any> State<T>.accept(value: T) = relay.accept(value)
    protected infix fun <T : Any> Command<T>.accept(value: T) = send(value)
    protected infix fun <T : Any> Action<T>.accept(value: T) = relay.accept(value)

    internal fun <T> Observable<T>.subscribeUntilUnbind(consumer: (T) -> Unit) {
        subscribe(consumer).untilUnbind()
    }
}

/**
 * The view side: supplies the model and binds its states and commands to widgets.
 */
interface PmView<PM : PresentationModel> {
    val presentationModel: PM
    fun providePresentationModel(): PM
    fun onBindPresentationModel(pm: PM)
    fun onUnbindPresentationModel() {}
}
