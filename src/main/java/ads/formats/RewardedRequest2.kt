/*
 * Holds a rewarded ad request's placement ID and price, with no behavior.
 */
package ads.formats

class RewardedRequest2(val placementId: String, val price: Double) {
}
