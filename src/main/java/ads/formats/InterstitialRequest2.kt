/*
 * Holds an interstitial ad request's placement ID and price, with no behavior.
 */
package ads.formats

class InterstitialRequest2(val placementId: String, val price: Double) {
}
