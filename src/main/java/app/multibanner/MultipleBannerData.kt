package app.multibanner

/**
 * The multiple-banner tracking draw kept across sessions: a flag of -1 means not drawn yet.
 */
class MultipleBannerData {
    var multipleBannerTrackingFlag: Int = -1
    var multipleBannerTrackingFraction: Double = 0.0
}
