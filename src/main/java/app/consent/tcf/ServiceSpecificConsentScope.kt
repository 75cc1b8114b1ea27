/*
 * Builds a ListScope of CORE and VENDORS_DISCLOSED, and appends PUBLISHER_TC when the given
 * TcModel is service-specific; the init block replaces the starting one-item list with the result.
 */
package app.consent.tcf

import app.consent.tcf.ConsentScope.ListScope
import tcffields.TcfScope
import tcmodel.TcModel

class ServiceSpecificConsentScope(tcModel: TcModel) : ConsentScopeProvider() {
    override var two: ConsentScope = ListScope(
        listOf(
            TcfScope.CORE
        )
    )

    init {
        // The publisher TC segment is only added for service-specific models
        val list = (two as ListScope).value.toMutableList()
        list.add(TcfScope.VENDORS_DISCLOSED)
        if (tcModel.isServiceSpecific)
            list.add(TcfScope.PUBLISHER_TC)
        two = ListScope(list.toList())
    }
}
