/*
 * Wraps an app-open ad as a function that forwards a request id to loadAndReturnAd.
 */
package app.ads

import tech.jalvalor.core_sdk.ads.CrackleAppOpenAd

class LoadAndReturnAdRef(private val receiver: CrackleAppOpenAd): (String) -> kotlin.Unit{
    override fun invoke(requestId: String) {
        receiver.loadAndReturnAd(requestId)
    }

}
