package app.ads2;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import tech.jalvalor.core_sdk.core.Bid;

/**
 * 按 price 降序排列
 */
public final class PriorityComparator implements Comparator<Bid> {
    @Override
    public final int compare(Bid bid, Bid other) {
        // Arguments are swapped for descending order; equal prices compare as 0.
        return ComparisonsKt.compareValues(other.getPrice(), bid.getPrice());
    }
}
