/*
 * Orders ad types by their label's index in priorityOrder, so an unlisted label gets -1 and sorts
 * first.
 */
package app.ads

import tech.jalvalor.core_sdk.core.AdType

class AdNetworkOrderComparator(private val priorityOrder: List<String>) : Comparator<AdType> {
    override fun compare(o1: AdType, o2: AdType): Int {
        return compareValues(priorityOrder.indexOf(o1.label),
            priorityOrder.indexOf(o2.label)
        )
    }
}
