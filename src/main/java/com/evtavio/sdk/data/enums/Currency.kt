/*
 * Lists supported currencies, with USD as the only entry.
 */
package com.evtavio.sdk.data.enums

enum class Currency {
    USD
}
