package com.solvodex.client.base

import com.solvodex.client.logger.Logger
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Subscribes on the io scheduler; callers that touch views add observeOn themselves.
 */
fun <T> Observable<T>.onIo(): Observable<T> = subscribeOn(Schedulers.io())

fun <T> Single<T>.onIo(): Single<T> = subscribeOn(Schedulers.io())

fun <T> Maybe<T>.onIo(): Maybe<T> = subscribeOn(Schedulers.io())

fun Completable.onIo(): Completable = subscribeOn(Schedulers.io())

/**
 * Logs the error and passes it on unchanged.
 */
fun <T> Observable<T>.logError(tag: String? = null): Observable<T> =
    doOnError { Logger.log(Logger.Priority.ERROR, tag, it.message, it) }

fun <T> Single<T>.logError(tag: String? = null): Single<T> =
    doOnError { Logger.log(Logger.Priority.ERROR, tag, it.message, it) }

fun Completable.logError(tag: String? = null): Completable =
    doOnError { Logger.log(Logger.Priority.ERROR, tag, it.message, it) }

/**
 * Default error handler of subscribeSafe; a null tag logs under the logger's default tag.
 */
private val logOnError: (Throwable) -> Unit = { Logger.log(Logger.Priority.ERROR, null, it.message, it) }

/**
 * Subscribes with an error handler that logs, so a failure never reaches the global Rx handler.
 */
fun <T> Observable<T>.subscribeSafe(
    onNext: (T) -> Unit = {},
    onError: (Throwable) -> Unit = logOnError
): Disposable = subscribe(onNext, onError)

fun <T> Single<T>.subscribeSafe(
    onSuccess: (T) -> Unit = {},
    onError: (Throwable) -> Unit = logOnError
): Disposable = subscribe(onSuccess, onError)

fun Completable.subscribeSafe(
    onComplete: () -> Unit = {},
    onError: (Throwable) -> Unit = logOnError
): Disposable = subscribe(onComplete, onError)

/**
 * Keeps the previous content while this value carries none, e.g. while reloading or after a
 * failed poll.
 */
infix fun <T> Data<T>.merge(previous: Data<T>?): Data<T> {
    // Only content is carried over; loading and error always come from this value.
    val previousContent = previous?.content
    // Example: this is loading with no content and previous held X, so the result is loading with
    // X.
    return if (content == null && previousContent != null) {
        Data(data = previousContent, loading = loading, error = error)
    } else {
        this
    }
}
