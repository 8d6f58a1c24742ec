package com.solvodex.client.base

import android.os.Bundle
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Screen input travels in the fragment arguments or the intent, so it must be Parcelable.
 */
interface IOData {
    interface Input : Parcelable

    @Parcelize
    object EmptyInput : Input
}

private const val INPUT_DATA_KEY = "input_data"

/**
 * One fixed key per bundle, so a screen has exactly one input.
 */
fun IOData.Input.toBundle(): Bundle = Bundle().apply { putParcelable(INPUT_DATA_KEY, this@toBundle) }

@Suppress("DEPRECATION")
fun <I : IOData.Input> Bundle?.toInputData(): I? = this?.getParcelable(INPUT_DATA_KEY)
