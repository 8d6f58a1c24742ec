/*
 * Hosts a presentation model and carries out navigation for an activity. The delegate ties the
 * model's lifecycle to the activity's and binds the model's navigation messages on start. Forward
 * and NewRoot either put a fragment into the container or start another activity. Back pops the
 * fragment back stack or finishes the activity.
 */
package com.solvodex.client.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.solvodex.client.navigation.base.NavigationMessage
import com.solvodex.client.navigation.base.NavigationMessageHandler
import com.solvodex.client.navigation.screen.NavigationScreen
import me.dmdev.rxpm.PmView
import me.dmdev.rxpm.PresentationModel

/**
 * The navigation host: screens with a fragment go into [getContainerId], the others are started
 * with [getActivityIntent].
 */
abstract class BaseAppActivity<I : IOData.Input, PM : PresentationModel>(@LayoutRes private val layoutRes: Int) :
    FragmentActivity(), PmView<PM>, NavigationMessageHandler {

    private val pmDelegate = PmViewDelegate(this)

    override val presentationModel: PM
        get() = checkNotNull(pmDelegate.pm) { "The presentation model exists only between onCreate and onDestroy" }

    abstract fun getContainerId(): Int

    open fun getFragment(screen: NavigationScreen): Fragment? = null

    abstract fun getActivityIntent(context: Context, screen: NavigationScreen): Intent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutRes)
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

    /**
     * On the way down the model is notified before the framework tears down, the reverse of the
     * order on the way up.
     */
    override fun onPause() {
        pmDelegate.onPause()
        super.onPause()
    }

    override fun onStop() {
        pmDelegate.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        pmDelegate.onDestroy()
        super.onDestroy()
    }

    override fun onBindPresentationModel(pm: PM) {
        (pm as? BasePm)?.bindMessages({ this }) { handleNavigationMessage(it) }
    }

    /**
     * Always returns true, so the activity is the last stop for every message.
     */
    override fun handleNavigationMessage(message: NavigationMessage): Boolean {
        when (message) {
            is NavigationMessage.Forward -> open(message.screen, newRoot = false)
            is NavigationMessage.NewRoot -> open(message.screen, newRoot = true)
            NavigationMessage.Back -> {
                if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack() else finish()
            }
        }
        return true
    }

    private fun open(screen: NavigationScreen, newRoot: Boolean) {
        val fragment = getFragment(screen)
        if (fragment == null) {
            // A screen with no fragment starts an activity, and as a new root this activity
            // finishes behind it.
            startActivity(getActivityIntent(this, screen))
            if (newRoot) finish()
            return
        }
        val manager = supportFragmentManager
        // A new root clears the whole back stack before the replace.
        if (newRoot) manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // The first fragment placed in an empty container is not added to the back stack, so Back
        // from it finishes the activity instead of leaving an empty container.
        val first = manager.findFragmentById(getContainerId()) == null
        manager.beginTransaction()
            .replace(getContainerId(), fragment)
            .setPrimaryNavigationFragment(fragment)
            .apply { if (!newRoot && !first) addToBackStack(null) }
            .commit()
    }
}
