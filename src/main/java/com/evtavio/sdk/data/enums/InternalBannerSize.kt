/*
 * Mirrors BannerSize plus NO_BANNER, whose null bannerSize means no banner.
 */
package com.evtavio.sdk.data.enums

enum class InternalBannerSize(val bannerSize: BannerSize?) {
    NO_BANNER(null),
    MEDIUM_RECTANGLE(BannerSize.MEDIUM_RECTANGLE),
    MOBILE_LEADERBOARD(BannerSize.MOBILE_LEADERBOARD)
}
