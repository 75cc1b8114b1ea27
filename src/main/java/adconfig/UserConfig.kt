package adconfig

/**
 * The config this user is on, per ad type: the experiment variant and the user type ("d" default,
 * "bd" base default, "ec" early cohort, "pc" price ceiling, ... with "_dt" for the DT build).
 */
class UserConfig {
    var bannerVariant: Int = 0
    var interstitialVariant: Int = 0
    var videoVariant: Int = 0
    var appOpenVariant: Int = 0

    var bannerUserType: String = "d"
    var interstitialUserType: String = "d"
    var videoUserType: String = "d"
    var appOpenUserType: String = "d"
}
