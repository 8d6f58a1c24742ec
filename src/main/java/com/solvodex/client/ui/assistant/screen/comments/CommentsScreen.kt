/*
 * Shows a comment chat as a list screen backed by CommentsScreenPm, which is built from shared app
 * services. Each item type is drawn by its own delegate. The list is laid out in reverse, so the
 * newest message is at position 0 at the bottom. Text from the input goes straight to the model's
 * sendMessage, and the toolbar title follows the model's title state. When the screen is not
 * standalone, it pads itself below the status bar.
 */
package com.solvodex.client.ui.assistant.screen.comments

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.solvodex.client.R
import com.solvodex.client.base.BaseListScreen
import com.solvodex.client.base.StatusBarConfig
import com.solvodex.client.base.toBundle
import com.solvodex.client.databinding.ScreenCommentsBinding
import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemDelegate
import com.solvodex.client.ui.common.delegates.ChatDateDelegate
import com.solvodex.client.ui.common.delegates.ChatMessageDelegate
import com.solvodex.client.ui.common.delegates.FullScreenStateDelegate
import com.solvodex.client.ui.common.items.ChatDateItem
import com.solvodex.client.ui.common.items.ChatMessageItem
import com.solvodex.client.ui.common.items.FullScreenStateItem
import com.solvodex.client.uikit.hideKeyboard
import com.solvodex.client.uikit.imageDisplayer
import com.solvodex.client.uikit.toolbar.createBackArrowIcon
import com.solvodex.client.v2.di.AppComponent
import me.dmdev.rxpm.bindTo

class CommentsScreen : BaseListScreen<CommentsScreenContract.InputData, CommentsScreenPm>(R.layout.screen_comments) {

    override val backgroundColorAttr: Int = R.attr.windows_bg
    override val statusBarConfig: StatusBarConfig = StatusBarConfig.WHITE
    private val binding by viewBinding(ScreenCommentsBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            toolbarView.transparent = false
            // The back icon is created after transparent is set to false, because it is built from
            // that flag.
            toolbarView.backItem = createBackArrowIcon(toolbarView.transparent)
            toolbarView.setBackClickListener {
                activity?.onBackPressed()
            }
            inputView.setInputListener {
                presentationModel.sendMessage(it.toString())
            }
            // The list is reversed, so new messages at position 0 are scrolled into view
            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    // Only inserts at the top, which is the newest end, scroll the list; inserts
                    // further down leave the scroll position alone.
                    if (positionStart == 0) {
                        itemsView.smoothScrollToPosition(positionStart)
                    }
                }
            })
            // In standalone mode all inset handling is skipped.
            if (inputData.standalone.not()) {
                ViewCompat.setOnApplyWindowInsetsListener(view) { v: View, windowInsets: WindowInsetsCompat ->
                    val systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                    // Only the top system-bar inset becomes padding, and the bottom is forced to
                    // 0. The insets are returned unconsumed so children still receive them.
                    v.updatePadding(top = systemBars.top, bottom = 0)
                    windowInsets
                }
                // Insets are requested again once the view attaches, since a request made before
                // attachment has no effect. The listener removes itself, so this happens only
                // once.
                view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        v.removeOnAttachStateChangeListener(this)
                        ViewCompat.requestApplyInsets(v)
                    }

                    override fun onViewDetachedFromWindow(v: View) = Unit
                })
                // An already attached view will not get the attach callback, so insets are
                // requested directly here.
                if (ViewCompat.isAttachedToWindow(view)) {
                    ViewCompat.requestApplyInsets(view)
                }
            }

            // Any touch on the list hides the keyboard; returning false lets the RecyclerView
            // still scroll normally.
            itemsView.setOnTouchListener { _, _ ->
                hideKeyboard(inputView)
                false
            }
        }
    }

    override fun createLayoutManager(context: Context): RecyclerView.LayoutManager {
        // reverseLayout is true, which puts item 0 at the bottom in chat order.
        return LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
    }

    override fun onBindPresentationModel(pm: CommentsScreenPm) {
        super.onBindPresentationModel(pm)
        // The toolbar title is reset each time titleState emits.
        pm.titleState.bindTo {
            binding.toolbarView.setTitle(it)
        }
    }

    /**
     * All dependencies come from the global AppComponent factory.
     */
    override fun providePresentationModel(): CommentsScreenPm {
        return CommentsScreenPm(
            networkStatusProvider = AppComponent.factory.networkStatusProvider,
            twistRepository = AppComponent.factory.twistRepository,
            mapper = CommentsScreenMapper(AppComponent.factory.resources),
            inputData = inputData,
            services = AppComponent.factory.services
        )
    }

    /**
     * Item types without a matching branch return null and get no delegate.
     */
    override fun create(item: Item): ItemDelegate? = when (item) {
        is FullScreenStateItem -> FullScreenStateDelegate(imageDisplayer)
        is ChatMessageItem.Incoming -> ChatMessageDelegate.Incoming(imageDisplayer)
        is ChatMessageItem.Outcoming -> ChatMessageDelegate.Outcoming(imageDisplayer)
        is ChatDateItem -> ChatDateDelegate()
        else -> null
    }

    companion object {
        /**
         * The input data is stored in the fragment arguments, which Android keeps across fragment
         * recreation.
         */
        fun newInstance(inputData: CommentsScreenContract.InputData) = CommentsScreen().apply {
            arguments = inputData.toBundle()
        }
    }
}
