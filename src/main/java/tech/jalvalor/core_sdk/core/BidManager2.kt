/*
 * Collects bids for one ad unit from every configured SSP, reusing a cached bid where one matches,
 * and hands the winner to a callback. requestBids starts the requests and shares an IntRef counter
 * and a bid list with BidResultListener; deliverBids checks both after each result and fires once
 * they agree. Bids that lose are kept in cacheBidSet for later calls, and expired ones are dropped
 * at the start of each request.
 */
package tech.jalvalor.core_sdk.core

import android.content.Context
import app.ads2.ValdeRiaTracker
import app.ads2.BidResultListener
import app.ads2.BannerCacheLookup
import app.ads2.CachedBidUtils
import app.ads2.ErrorLogger
import app.ads2.PriorityComparator
import app.ads2.SspFloorPrice
import app.ads2.SspFreqCap
import app.ads2.getSspValue
import kotlin.jvm.internal.Ref
import resources.StackTraceUtils
import tech.jalvalor.core_sdk.AdsError
import java.util.Collections
import kotlin.math.max

internal object BidManager2 {

    /**
     * The set is synchronized, but iteration and compound updates still take its lock explicitly,
     * as the blocks below do.
     */
    internal val cacheBidSet = Collections.synchronizedSet(mutableSetOf<AdCandidate>())

    internal fun requestBids(
        context: Context,
        inAppSspFloorPriceList: MutableList<SspFloorPrice>,
        adUnitInfo: AdConfig,
        checkBid: Boolean,
        errorFunc: (AdsError) -> Unit,
        func: (AdCandidate) -> Unit
    ) {
        try {
            // Starts as the number of SSPs expected to answer; it drops for each SSP that has no
            // request code.
            val numberOfAppBidders = Ref.IntRef().apply { element = inAppSspFloorPriceList.size }
            val listOfBids = arrayListOf<AdCandidate>()
            // Choose the highest priced bid from cache
            var highestPricedBidFromCache: AdCandidate? = null
            // Purge, pick and remove run under one lock, so a single cached bid cannot be handed
            // to two concurrent requests.
            synchronized(cacheBidSet) {
                cacheBidSet.removeAll {
                    isExpired(it)
                }
                highestPricedBidFromCache = cacheBidSet
                    .filter { bid ->
                        bid.adUnitId == adUnitInfo.placementId && CachedBidUtils.isActive(bid) &&
                            inAppSspFloorPriceList.any { floor -> floor.ssp.name == bid.network }
                    }
                    .maxByOrNull { it.price }
                highestPricedBidFromCache?.let {
                    cacheBidSet.remove(it)
                }
            }

            // An empty AdCandidate stands in when nothing is cached, so the later non-null
            // assertions and price lookups need no null branch.
            highestPricedBidFromCache = highestPricedBidFromCache ?: AdCandidate()

            inAppSspFloorPriceList.forEach {
                val customAdR = adUnitInfo.settings.firstOrNull { setting -> setting.label == it.ssp.name }
                var bidderLocalRequestCode = customAdR?.prefix ?: ""
                val adFormat = adUnitInfo.appId.toAdFormat()
                // A configured code is only used for these formats, which then request a native bid
                val useLocalRequestCode = !bidderLocalRequestCode.isEmpty() && AppDataRepository.rewardedAdTypes.contains(adFormat)

                if (!useLocalRequestCode) {
                    // Any other format, or a missing prefix, falls back to the value from
                    // getSspValue; if that is empty, the SSP is skipped below.
                    bidderLocalRequestCode = getSspValue(it.ssp.name, adUnitInfo)
                }

                var isCachedBidUseful = false
                if (CachedBidUtils.isActive(highestPricedBidFromCache!!) && it.ssp.name == highestPricedBidFromCache!!.network) {
                    isCachedBidUseful = true
                }

                if(isCachedBidUseful) {
                    listOfBids.add(highestPricedBidFromCache!!)
                    // Counts the cached bid as this SSP's answer; deliverBids fires only once the
                    // list size equals the pending count.
                    deliverBids(numberOfAppBidders, func, listOfBids, errorFunc, AdErrorFactory.internalError)
                } else if(bidderLocalRequestCode.length>0) {
                    it.ssp.getBid(
                        context,
                        bidderLocalRequestCode,
                        if (useLocalRequestCode) AdType.NativeAd2 else adFormat,
                        max(it.floorPrice, highestPricedBidFromCache!!.price),
                        BannerCacheLookup.isNormalBannerAdCallForBanner(it.ssp.name, adUnitInfo),
                        adUnitInfo.placementId,
                        BidResultListener(listOfBids, numberOfAppBidders, func, errorFunc)
                    )
                    SspFreqCap.recordLoad(it.ssp.name, adUnitInfo)
                    ValdeRiaTracker.trackSspRequest(adUnitInfo.placementId, it.ssp.name, checkBid)
                } else {
                    // Lowers the expected count for this skipped SSP; if every SSP is skipped, the
                    // count reaches 0 and errorFunc receives internalError.
                    numberOfAppBidders.element--
                    deliverBids(numberOfAppBidders, func, listOfBids, errorFunc, AdErrorFactory.internalError)
                }
            }
        } catch (e: Throwable) {
            // Only the first 10 stack lines are logged, and the catch block calls neither
            // callback.
            ErrorLogger.logError(StackTraceUtils.stackTraceLines(e, 10).joinToString("\n"), "MAX_BID_EXCEPTION")
        }
    }

    /**
     * Does nothing while results are still outstanding. With pending 3 and three bids collected,
     * it sorts them, caches the valid ones at indexes 1 and 2, and passes index 0 to func.
     */
    internal fun deliverBids(
        pending: Ref.IntRef,
        func: (AdCandidate) -> Unit,
        listOfBids: MutableList<AdCandidate>,
        errorFunc: (AdsError) -> Unit,
        errorType : AdsError
    ) {
        val bidCount = pending.element
        if (bidCount == 0)
            errorFunc(errorType)
        else if (listOfBids.size == bidCount) {
            if (listOfBids.size > 1)
                listOfBids.sortWith(PriorityComparator())

            // Save the rest of the bids list in the cache
            synchronized(cacheBidSet) {
                // With a single bid the sublist is empty, so nothing is cached.
                cacheBidSet += listOfBids.subList(1, listOfBids.size).filter { it.valid }
            }

            func(listOfBids[0])
        }
    }

    private fun isExpired(bid: AdCandidate): Boolean {
        // A bid counts as expired once its expiry millisecond is strictly before the current
        // wall-clock time.
        return bid.expiry < System.currentTimeMillis()
    }
}
