package app.ads2;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import tech.jalvalor.core_sdk.core.v1_2;

/**
 * 按 p 降序排列
 */
public final class PriorityComparator implements Comparator<v1_2> {
    @Override
    public final int compare(v1_2 priority, v1_2 priority2) {
        // Arguments are swapped for descending order; equal p values compare as 0.
        return ComparisonsKt.compareValues(priority2.getP(), priority.getP());
    }
}
