/*
 * Base fragment for list screens. It reads its input from the arguments, builds a fresh
 * ItemsAdapter and layout manager with each view, and forwards row events to the model's
 * itemEventAction. The model lives from onCreate to onDestroy, but its bindings last only from
 * onStart to onStop, so items, progress, toasts and navigation reach the view only while it is
 * started.
 */
package com.solvodex.client.base

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.annotation.LayoutRes
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvodex.client.R
import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemDelegate
import com.solvodex.client.items.ItemsAdapter
import me.dmdev.rxpm.PmView
import me.dmdev.rxpm.bindTo

/**
 * A screen showing its model's items in the layout's `itemsView` list (and its optional
 * `progressView`). The input comes from the arguments written by [toBundle].
 */
abstract class BaseListScreen<I : IOData.Input, PM : BaseListPm<I>>(@LayoutRes layoutId: Int) :
    Fragment(layoutId), PmView<PM> {

    /** Theme attribute of the screen background colour; 0 keeps the layout's own. */
    open val backgroundColorAttr: Int = 0

    open val statusBarConfig: StatusBarConfig = StatusBarConfig.TRANSPARENT

    /**
     * Read lazily, so the first access throws if the arguments hold no input.
     */
    val inputData: I by lazy { requireNotNull(arguments.toInputData<I>()) { "No input data in the arguments" } }

    private val pmDelegate = PmViewDelegate(this)

    override val presentationModel: PM
        get() = checkNotNull(pmDelegate.pm) { "The presentation model exists only between onCreate and onDestroy" }

    /** Made anew with each view. */
    lateinit var adapter: ItemsAdapter
        private set

    private var progressView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pmDelegate.onCreate()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A theme attribute that does not resolve leaves the background as it is.
        if (backgroundColorAttr != 0) {
            val value = TypedValue()
            if (view.context.theme.resolveAttribute(backgroundColorAttr, value, true)) {
                view.setBackgroundColor(value.data)
            }
        }
        // The event callback reads presentationModel at call time, so an event that arrives with
        // no model throws.
        adapter = ItemsAdapter(::create) { presentationModel.itemEventAction.consumer.accept(it) }
        view.findViewById<RecyclerView>(R.id.itemsView).let {
            it.layoutManager = createLayoutManager(view.context)
            it.adapter = adapter
        }
        progressView = view.findViewById(R.id.progressView)
    }

    override fun onStart() {
        super.onStart()
        // Status bar colour and icon tone are reapplied on every start, because the window is
        // shared with the activity's other screens.
        activity?.window?.let { window ->
            window.statusBarColor = statusBarConfig.color
            // A light status bar appearance means dark icons, hence the negation of lightIcons.
            WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = !statusBarConfig.lightIcons
        }
        pmDelegate.onStart()
    }

    override fun onResume() {
        super.onResume()
        pmDelegate.onResume()
    }

    override fun onPause() {
        pmDelegate.onPause()
        super.onPause()
    }

    override fun onStop() {
        pmDelegate.onStop()
        super.onStop()
    }

    override fun onDestroyView() {
        // Dropping the view reference lets the old view be collected while the fragment stays on
        // the back stack.
        progressView = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        pmDelegate.onDestroy()
        super.onDestroy()
    }

    open fun createLayoutManager(context: Context): RecyclerView.LayoutManager = LinearLayoutManager(context)

    override fun onBindPresentationModel(pm: PM) {
        pm.itemsState bindTo { adapter.setItems(it) }
        // progressView is optional in the layout, so a missing one is ignored.
        pm.progressState bindTo { progressView?.visibility = if (it) View.VISIBLE else View.GONE }
        pm.bindMessages({ activity }) { dispatchNavigationMessage(it) }
    }

    abstract fun create(item: Item): ItemDelegate?
}
