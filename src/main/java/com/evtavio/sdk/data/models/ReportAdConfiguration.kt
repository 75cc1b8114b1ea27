package com.evtavio.sdk.data.models

import android.widget.Button
import android.widget.ImageView

/**
 * The views of the "report this ad" panel.
 */
class ReportAdConfiguration(
    val adReportBackground: ImageView,
    val adReportButton: Button
)
