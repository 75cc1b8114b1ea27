package app.data

/**
 * The banner tracking draws kept across sessions: a flag of -1 means not drawn yet.
 */
class BannerTracking {
    var bannerRequestTrackingFlag: Int = -1
    var bannerRequestTrackingFraction: Double = 0.0
    var bannerPositionTrackingFlag: Int = -1
    var bannerPositionTrackingFraction: Double = 0.0
}
