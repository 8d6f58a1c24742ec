package com.solvodex.client.v2.data.network

import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Files are fetched by absolute URL, which replaces the Retrofit base URL.
 */
interface RawUrlService {

    /**
     * The full URL of the file; the body is streamed, not read into memory.
     */
    @Streaming
    @GET
    fun download(@Url url: String): Single<ResponseBody>
}
