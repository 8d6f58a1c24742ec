package com.solvodex.client.ui.app

import android.app.Activity
import android.content.Intent
import com.solvodex.client.logger.Logger
import com.solvodex.client.v2.domain.model.BranchStartup
import com.solvodex.client.v2.domain.repository.BranchRepository
import io.branch.referral.Branch
import io.branch.referral.BranchError
import org.json.JSONObject

/**
 * Starts (or, for a new intent, restarts) the Branch session of the activity. A launch through a
 * link, also the first launch after installing from one, gives [onDeferredInstallInitSuccess] the
 * link's destination; any other launch, also one where Branch could not be reached, gives
 * [onInitSuccess].
 */
class BranchActivityDelegate(
    private val branchRepository: BranchRepository,
    private val onInitSuccess: () -> Unit,
    private val onDeferredInstallInitSuccess: (BranchStartup) -> Unit,
) {

    private val listener = Branch.BranchReferralInitListener { params, error -> onInitFinished(params, error) }

    fun onCreate(intent: Intent, activity: Activity) {
        // The launch URI is handed over explicitly, so Branch sees the link this activity was
        // started with.
        Branch.sessionBuilder(activity).withCallback(listener).withData(intent.data).init()
    }

    fun onNewIntent(intent: Intent?, activity: Activity) {
        intent ?: return
        // Branch reads the link from the activity's intent
        activity.intent = intent
        // Without this extra, reInit keeps the current session and ignores the new link.
        intent.putExtra("branch_force_new_session", true)
        Branch.sessionBuilder(activity).withCallback(listener).reInit()
    }

    private fun onInitFinished(params: JSONObject?, error: BranchError?) {
        // A failed init is only logged. The launch still continues as a plain one below.
        if (error != null) Logger.log(Logger.Priority.WARN, TAG, "Branch init failed: ${error.message}")
        // Only params with +clicked_branch_link true are links. A link that parse turns into null
        // also falls back to a plain launch.
        val startup = params
            ?.takeIf { error == null && it.optBoolean(CLICKED_BRANCH_LINK) }
            ?.let(branchRepository::parse)
        if (startup != null) onDeferredInstallInitSuccess(startup) else onInitSuccess()
    }

    private companion object {
        const val TAG = "Branch"
        const val CLICKED_BRANCH_LINK = "+clicked_branch_link"
    }
}
