package audio

/**
 * The resources of the EvtaVio skippable banner for one screen: the layout that is added over the
 * activity, and the ids of its skip button, countdown text and ad container.
 */
class EvtaVioUiConfig(
    val evtaVioBannerUi: Int,
    val adSkip: Int,
    val adTimerRectangle: Int,
    val adRectangle: Int
)
