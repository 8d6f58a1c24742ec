package com.solvodex.client.ui.auth.verification

import com.solvodex.client.base.IOData
import com.solvodex.client.ui.home.HomeFlowContract
import kotlinx.parcelize.Parcelize

/**
 * Every field may be null; newInstance turns a missing input into one with all three fields null.
 */
interface AuthVerificationScreenContract {
    /**
     * email: where the code was sent; code: the code of an opened magic link, verified at once;
     * homeInput: where the home screen opens after signing in.
     */
    @Parcelize
    data class InputData(
        val email: String?,
        val code: String?,
        val homeInput: HomeFlowContract.InputData?
    ) : IOData.Input
}
