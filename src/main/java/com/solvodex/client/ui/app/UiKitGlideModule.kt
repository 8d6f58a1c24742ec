// In package ui.app because Glide's compiler generates GlideApp in the package of the module, and
// UiKitImageDisplayer imports com.solvodex.client.ui.app.GlideApp.
package com.solvodex.client.ui.app

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * An app can have only one AppGlideModule, and Glide generates GlideApp from it.
 */
@GlideModule
class UiKitGlideModule : AppGlideModule()
