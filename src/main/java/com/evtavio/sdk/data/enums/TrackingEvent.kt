/*
 * Pairs each tracking event with an int code and a snake_case string; intValue runs 0 to 16 in
 * declaration order.
 */
package com.evtavio.sdk.data.enums

enum class TrackingEvent(val intValue: Int, val stringValue: String) {
    Impression(0, "impression"),
    Start(1, "start"),
    BannerView(2, "banner_view"),
    FirstQuartile(3, "first_quartile"),
    Midpoint(4, "midpoint"),
    ThirdQuartile(5, "third_quartile"),
    Complete(6, "complete"),
    Pause(7, "pause"),
    Resume(8, "resume"),
    Skip(9, "skip"),
    Stopped(10, "stopped"),
    Clickthrough(11, "clickthrough"),
    /**
     * The string here is "canceled", not the constant name Cancel.
     */
    Cancel(12, "canceled"),
    Acknowledged(13, "acknowledged"),
    AttemptStart(14, "attempt_start"),
    Muted(15, "muted"),
    Unmuted(16, "unmuted")
}
