package app.ads

import tech.jalvalor.core_sdk.core.AdType
import kotlin.comparisons.compareValues

// Orders by position of the label in [order]; labels not in the list sort first.
class AdUnitOrderComparator(private val order: List<String>) : Comparator<AdType> {
    override fun compare(a: AdType, b: AdType): Int {
        val indexA = order.indexOfFirst { it == a.label }
        val indexB = order.indexOfFirst { it == b.label }
        // indexOfFirst returns -1 for an absent label, which is why such labels sort first. Two
        // absent labels compare as equal.
        return compareValues(indexA, indexB)
    }
}
