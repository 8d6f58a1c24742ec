/*
 * Reports connectivity from the active network, either once or as a stream fed by a network
 * callback.
 */
package com.solvodex.client.base

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import io.reactivex.Observable

class AndroidNetworkStatusProvider(context: Context) : NetworkStatusProvider {

    private val connectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * activeNetworkInfo is deprecated, hence the suppression. It describes only the active default
     * network.
     */
    @Suppress("DEPRECATION")
    override fun isConnected(): Boolean = connectivityManager.activeNetworkInfo?.isConnected == true

    /** Emits the current state first, then each change until disposed. */
    override fun observeNetworkStatus(): Observable<Boolean> = Observable.create<Boolean> { emitter ->
        val callback = object : ConnectivityManager.NetworkCallback() {
            // The callback fires for any matching network, so each event re-reads the active
            // network's state instead of trusting the network passed in.
            override fun onAvailable(network: Network) {
                emitter.onNext(isConnected())
            }

            override fun onLost(network: Network) {
                emitter.onNext(isConnected())
            }
        }
        connectivityManager.registerNetworkCallback(NetworkRequest.Builder().build(), callback)
        emitter.setCancellable { connectivityManager.unregisterNetworkCallback(callback) }
        // Registration comes before the first emission. distinctUntilChanged then hides callbacks
        // that leave the answer unchanged.
        emitter.onNext(isConnected())
    }.distinctUntilChanged()
}
