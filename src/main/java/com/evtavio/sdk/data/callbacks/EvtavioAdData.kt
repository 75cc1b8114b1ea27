/*
 * Adds an optional companion banner to EvtavioAd's adUnit and id.
 */
package com.evtavio.sdk.data.callbacks

import com.evtavio.sdk.data.models.EvtavioBannerData

class EvtavioAdData(adUnit: String, id: String, val adCompanionBanner: EvtavioBannerData?) :
    EvtavioAd(adUnit, id)
