/*
 * Stamps each outgoing OkHttp request with a User-Agent built from the app-name string resource,
 * fixed version name, application id and build code, and the device's Android release.
 */
package com.solvodex.client.v2.data.network

import android.os.Build
import com.solvodex.client.R
import com.solvodex.client.base.Resources
import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor(private val resources: Resources) : Interceptor {
    
    override fun intercept(chain: Interceptor.Chain): Response {
        // Looked up on every request rather than cached in a field.
        val appName: String = resources.getString(R.string.AppName)
        val androidVersion: String = Build.VERSION.RELEASE
        val versionName = "2.5.0-tourmappers-release"
        val applicationId = "com.solvodex.client.tourmappers.release"
        val versionCode = 293
        
        // Builds e.g. "<AppName>/2.5.0-tourmappers-release
        // (com.solvodex.client.tourmappers.release; build:293; Android 14)" when the device
        // reports release "14".
        val userAgent = "$appName/$versionName ($applicationId; build:$versionCode; Android $androidVersion)"
        
        // header() replaces any User-Agent already set instead of adding a second one.
        val requestWithAppVersion = chain.request()
                .newBuilder()
                .header("User-Agent", userAgent)
                .build()
    
        // The response comes back from the rest of the chain unchanged.
        return chain.proceed(requestWithAppVersion)
    }
}
