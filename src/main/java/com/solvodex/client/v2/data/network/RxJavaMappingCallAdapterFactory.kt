/*
 * Retrofit asks get for the adapter of each service method, the delegate builds the RxJava one,
 * and MappingCallAdapter wraps whatever reactive type it returns so that every error passes
 * through map before reaching subscribers. Values, scheduling and body conversion stay exactly as
 * the delegate made them.
 */
package com.solvodex.client.v2.data.network

import com.solvodex.client.error.UnauthorizedException

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

import java.lang.reflect.Type

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit

/**
 * Wraps the RxJava adapter so that an HTTP 401 reaches subscribers as UnauthorizedException; other
 * errors pass unchanged. Calls returning Response<T> get no HttpException, so they see the 401 in
 * the response itself.
 */
class RxJavaMappingCallAdapterFactory(private val delegate: CallAdapter.Factory) : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // A null from the delegate means it does not handle this return type, so returning null
        // lets Retrofit try its next factory; the cast is unchecked and verifies nothing.
        @Suppress("UNCHECKED_CAST")
        val adapter = delegate.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
        return MappingCallAdapter(adapter)
    }

    private class MappingCallAdapter(private val wrapped: CallAdapter<Any, Any>) : CallAdapter<Any, Any> {

        /**
         * The body type is the delegate's, so Retrofit converts responses exactly as it would
         * without the wrapper.
         */
        override fun responseType(): Type = wrapped.responseType()

        /**
         * Each reactive type gets its own branch because onErrorResumeNext is declared per type;
         * any other result passes through unmapped.
         */
        @Suppress("UNCHECKED_CAST")
        override fun adapt(call: Call<Any>): Any = when (val adapted = wrapped.adapt(call)) {
            is Single<*> -> (adapted as Single<Any>).onErrorResumeNext { error: Throwable -> Single.error(map(error)) }
            is Completable -> adapted.onErrorResumeNext { Completable.error(map(it)) }
            is Observable<*> -> (adapted as Observable<Any>).onErrorResumeNext { error: Throwable -> Observable.error(map(error)) }
            is Maybe<*> -> (adapted as Maybe<Any>).onErrorResumeNext { error: Throwable -> Maybe.error(map(error)) }
            is Flowable<*> -> (adapted as Flowable<Any>).onErrorResumeNext { error: Throwable -> Flowable.error(map(error)) }
            else -> adapted
        }

        /**
         * Example: an HttpException with code 401 becomes an UnauthorizedException wrapping it,
         * while a 403 or an IOException is returned unchanged.
         */
        private fun map(error: Throwable): Throwable =
                if (error is HttpException && error.code() == 401) UnauthorizedException(error) else error
    }
}
