package app.ads2

import tech.jalvalor.core_sdk.core.AdCandidate
import tech.jalvalor.core_sdk.core.BidBatch
import tech.jalvalor.core_sdk.core.BidManager2

/**
 * Adds the records of this batch to [BidManager2.bidCache].
 *
 * – [BidRecord.bidPrice] =>[AdCandidate.bidPrice]
 * – [BidRecord.timestamp] =>[AdCandidate.timestamp]
 * – [BidRecord.auctionId] =>[AdCandidate.auctionId]
 * – [BidRecord.currency] =>[AdCandidate.currency]
 * – [BidRecord.bidderName] =>[AdCandidate.bidderName]
 * - last argument =>true
 */
fun BidBatch.mergeIntoCache() {
    // The argument order differs from BidRecord's field order. Existing cache entries are kept,
    // and each record adds one candidate with the last flag true.
    BidManager2.cacheBidSet.addAll(
        records.map { AdCandidate(it.bidPrice, it.timestamp, it.auctionId, it.currency, it.bidderName, true) }
    )
}
