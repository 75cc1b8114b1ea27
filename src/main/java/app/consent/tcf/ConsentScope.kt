/*
 * Holds consent scopes as either a TCF scope list or a scope-to-field-label map.
 */
package app.consent.tcf

import tcffields.TcfScope

sealed class ConsentScope {
    class ListScope(var value: List<TcfScope>) : ConsentScope()
    class MapScope(var map: Map<TcfScope, List<String>>) : ConsentScope()
}
