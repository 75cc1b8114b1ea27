/*
 * Public banner sizes; toInternal returns the InternalBannerSize whose bannerSize equals this, so
 * never NO_BANNER.
 */
package com.evtavio.sdk.data.enums

enum class BannerSize {
    MEDIUM_RECTANGLE,
    MOBILE_LEADERBOARD;

    internal fun toInternal(): InternalBannerSize {
        return InternalBannerSize.entries.first {
            it.bannerSize == this
        }
    }
}
