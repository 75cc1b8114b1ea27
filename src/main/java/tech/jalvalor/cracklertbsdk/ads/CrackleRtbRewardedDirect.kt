package tech.jalvalor.cracklertbsdk.ads

import app.interstitial.RewardedDirectVastLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbDirectLoadListener
import tech.jalvalor.cracklertbsdk.vast.VastAd

/**
 * A rewarded video from a VAST tag, without bidding: load(vastUrl) fetches and parses it and
 * tells listener the result.
 */
class CrackleRtbRewardedDirect {
    @JvmField
    var listener: CrackleRtbDirectLoadListener? = null
    var vastAd: VastAd? = null

    fun load(vastUrl: String) {
        CoroutineScope(Dispatchers.IO).launch { RewardedDirectVastLoader(this@CrackleRtbRewardedDirect, vastUrl).load() }
    }
}
