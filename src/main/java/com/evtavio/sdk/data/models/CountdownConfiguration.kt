package com.evtavio.sdk.data.models

import android.widget.ProgressBar
import android.widget.TextView

/**
 * The views that count the ad's remaining seconds down.
 */
class CountdownConfiguration(
    val adTimerContainer: TextView,
    val circularProgressBar: ProgressBar
)
