package com.solvodex.client.push

import android.content.Intent

/** The destination a tapped notification carries, or null for any other start. */
fun Intent.getPushDestination(): PushDestination? = getParcelableExtra(PushDestination.ARG_PUSH_DESTINATION)
