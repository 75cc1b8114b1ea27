package app.ad

import app.offer.model.Orientation

/** The ad on an offer screen: its offer id, the orientation it locks to, and its creative. */
open class BaseAd(private val offerId: String, val rotation: Orientation, val creativeId: String?) {
    fun getOfferId(): String = offerId
}
