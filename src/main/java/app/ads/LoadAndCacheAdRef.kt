package app.ads

import tech.jalvalor.core_sdk.ads.CrackleAppOpenAd

class LoadAndCacheAdRef(private val receiver: CrackleAppOpenAd): () -> kotlin.Unit{
    override fun invoke() {
        // This starts a new chain with a time-based request id, and bidFloor passed as minPrice.
        CrackleAppOpenAd.loader.loadAppOpenAd(receiver.context, receiver.adUnitInfo, System.currentTimeMillis().toString(), receiver.listener, receiver.bidFloor)
    }

}
