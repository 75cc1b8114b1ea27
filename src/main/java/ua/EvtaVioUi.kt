package ua

import `in`.mellavo.crossword.go.R

/**
 * The EvtaVio skippable banner's layout, added over the activity, and the ids of its skip
 * button, countdown text and ad container.
 */
object EvtaVioUi {
    val evtaVioBannerUi: Int = R.layout.evtavio_banner_ui
    val adSkip: Int = R.id.adSkip
    val adTimerRectangle: Int = R.id.adTimerRectangle
    val adRectangle: Int = R.id.adRectangle
}
