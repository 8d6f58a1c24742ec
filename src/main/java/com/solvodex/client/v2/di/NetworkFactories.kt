package com.solvodex.client.v2.di

import com.solvodex.client.v2.data.network.ConfigModel
import com.solvodex.client.v2.data.network.HttpClientFactoryImpl

/**
 * Reads the auth storage and resources from the factory, so the factory must already hold them.
 */
internal fun createHttpClientFactory(configModel: ConfigModel, factory: SharedFactory): HttpClientFactoryImpl =
    HttpClientFactoryImpl(configModel, factory.authStorage, factory.resources)

/**
 * The backend serves each tour operator under its code, e.g. "https://host/v1/" and "tourmappers"
 * give "https://host/v1/tourmappers/". Retrofit needs the trailing slash.
 */
internal fun createUrlBase(configModel: ConfigModel): String =
    "${configModel.backendBaseUrl.trimEnd('/')}/${configModel.backendCode}/"
