/*
 * Holds mutable app open state behind getter and setter pairs: the remaining puzzle gap, the
 * tracking fraction last used, the screen recorded after an app pause, and the tracking flag.
 * Setters store values without checks. The flag starts at -1, apart from 0 and 1, so an unset flag
 * can be told apart from a set one.
 */
package ads.appopen

class MediationData {
    //App open puzzle gap default condition
    private var appOpenPuzzleGap = 0

    fun getAppOpenPuzzleGap(): Int {
        return appOpenPuzzleGap
    }

    fun setAppOpenPuzzleGap(appOpenPuzzleGap: Int) {
        this.appOpenPuzzleGap = appOpenPuzzleGap
    }

    private var appOpenTrackingFraction = 0.0

    fun getAppOpenTrackingFraction(): Double {
        return appOpenTrackingFraction
    }

    fun setAppOpenTrackingFraction(appOpenTrackingFraction: Double) {
        this.appOpenTrackingFraction = appOpenTrackingFraction
    }

    private var screenAfterAppPause: String = ""

    fun getScreenAfterAppPause(): String {
        return screenAfterAppPause
    }

    fun setScreenAfterAppPause(code: String) {
        this.screenAfterAppPause = code
    }

    private var appOpenTrackingFlag = -1

    fun getAppOpenTrackingFlag(): Int {
        return appOpenTrackingFlag
    }

    fun setAppOpenTrackingFlag(appOpenTrackingFlag: Int) {
        this.appOpenTrackingFlag = appOpenTrackingFlag
    }
}
