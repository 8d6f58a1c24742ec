package com.solvodex.client.utils

import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * dp to px with the system display density, so no Context is needed.
 */
fun getDp(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
