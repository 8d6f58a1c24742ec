// Stand-in for the Huawei install-referrer listener interface (com.huawei.hms:ads-installreferrer, not served).
// Branch's install-referrer code names this type, so the class verifier needs it to exist; nothing here calls it.
package com.huawei.hms.ads.installreferrer.api

interface InstallReferrerStateListener {
    fun onInstallReferrerSetupFinished(responseCode: Int)
    fun onInstallReferrerServiceDisconnected()
}
