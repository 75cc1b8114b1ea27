package app.ads2;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import tech.jalvalor.core_sdk.core.Bid;

/**
 * 按 p 降序排列
 */
public final class PriorityComparator implements Comparator<Bid> {
    @Override
    public final int compare(Bid priority, Bid priority2) {
        // Arguments are swapped for descending order; equal p values compare as 0.
        return ComparisonsKt.compareValues(priority2.getPrice(), priority.getPrice());
    }
}
