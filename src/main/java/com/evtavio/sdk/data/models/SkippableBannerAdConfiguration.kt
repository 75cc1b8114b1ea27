package com.evtavio.sdk.data.models

import android.view.View
import android.widget.Button

/**
 * A skippable audio ad with its companion banner, countdown, skip button and report panel.
 */
class SkippableBannerAdConfiguration(
    val bannerConfiguration: BannerConfiguration,
    val countdownConfiguration: CountdownConfiguration,
    val reportAdConfiguration: ReportAdConfiguration,
    val skipAdButton: View,
    val adReportCancelButton: Button,
    val adReportSendButton: Button
) : AdConfiguration()
