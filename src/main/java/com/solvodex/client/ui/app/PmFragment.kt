package com.solvodex.client.ui.app

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.solvodex.client.base.BasePm
import com.solvodex.client.base.IOData
import com.solvodex.client.base.PmViewDelegate
import com.solvodex.client.base.bindMessages
import com.solvodex.client.base.dispatchNavigationMessage
import com.solvodex.client.base.toInputData
import me.dmdev.rxpm.PmView

/**
 * A start screen (home, sign-in) whose views are built in code: the model lives from onCreate
 * to onDestroy and is bound while the fragment is started; its navigation goes to the activity.
 */
abstract class PmFragment<I : IOData.Input, PM : BasePm> : Fragment(), PmView<PM> {

    /**
     * Read on first use. The arguments must come from newInstance's bundle, or this throws.
     */
    val inputData: I by lazy { requireNotNull(arguments.toInputData<I>()) { "No input data in the arguments" } }

    private val pmDelegate = PmViewDelegate(this)

    /**
     * Throws before onCreate and after onDestroy.
     */
    override val presentationModel: PM
        get() = checkNotNull(pmDelegate.pm) { "The presentation model exists only between onCreate and onDestroy" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pmDelegate.onCreate()
    }

    override fun onStart() {
        super.onStart()
        pmDelegate.onStart()
    }

    override fun onResume() {
        super.onResume()
        pmDelegate.onResume()
    }

    override fun onPause() {
        // Teardown runs in reverse: the model is paused before the fragment itself.
        pmDelegate.onPause()
        super.onPause()
    }

    override fun onStop() {
        pmDelegate.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        // The model is destroyed before the fragment, mirroring onCreate.
        pmDelegate.onDestroy()
        super.onDestroy()
    }

    override fun onBindPresentationModel(pm: PM) {
        pm.bindMessages({ activity }) { dispatchNavigationMessage(it) }
    }
}
