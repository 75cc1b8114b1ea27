package app.ads

import tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd

/**
 * Starts loading a new ad for this instance's ad unit under a fresh request id.
 */
 fun CrackleRewardedInterstitialAd.loadAndCacheAd() = RewardedAdWaterfall.loadAdUnit(context, adUnitInfo, System.currentTimeMillis().toString(), listener, userRewardListener, floorPrice)
