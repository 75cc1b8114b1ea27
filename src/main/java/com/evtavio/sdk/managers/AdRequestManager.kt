package com.evtavio.sdk.managers

import android.content.Context
import com.evtavio.sdk.data.enums.InternalBannerSize
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.data.network.RemoteDataSource
import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.data.requests.AdRequest
import com.evtavio.sdk.data.requests.AdRequestAdUnit
import com.evtavio.sdk.data.requests.Creative
import com.evtavio.sdk.data.requests.Impression
import com.evtavio.sdk.interfaces.managers.IAdRequestManager
import com.evtavio.sdk.interfaces.utility.IRegulatoryService
import com.evtavio.sdk.interfaces.utility.ISafeCall
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError

/**
 * Asks the ad endpoint the session named (the tracking one, or the non-tracking one when only
 * contextual signals may be sent) for an ad. 204 means no ad; other failures are also recorded
 * as errors.
 */
internal class AdRequestManager(
    private val networkModule: NetworkModule,
    private val sessionRepository: SessionRepository,
    private val evtavioSettings: EvtavioSettings,
    private val regulatoryService: IRegulatoryService,
    private val errorHandler: ErrorHandler
) : IAdRequestManager, ISafeCall {
    var bannerSize: InternalBannerSize = InternalBannerSize.NO_BANNER
    var onAdReceived: MutableList<(String, InternalAudioAd) -> Unit> = mutableListOf()
    var onAdRequestFailed: MutableList<(String, Int) -> Unit> = mutableListOf()

    override suspend fun requestAd(
        context: Context,
        isTestAds: Boolean,
        isCached: Boolean,
        adUnitId: String,
        moment: Moment?
    ) {
        val url = if (evtavioSettings.trackingPreference == "contextual") sessionRepository.nonTrackingURL
        else sessionRepository.trackingURL
        val request = AdRequest(
            sessionId = sessionRepository.sessionId,
            impression = Impression(
                test = isTestAds,
                cached = isCached,
                contentRating = regulatoryService.contentRating,
                adUnit = AdRequestAdUnit(adUnitId),
                creative = Creative(bannerSize),
                moments = listOfNotNull(moment)
            )
        )
        val response = safeApiCall {
            networkModule.provideAdsApi(RemoteDataSource(url), sessionRepository.requestTimeout)
                .requestAd(url = url, body = request, apiKey = evtavioSettings.apiKey ?: "")
        }
        val ad = (response as? Resource.Success)?.value?.takeIf { it.code() == 200 }?.body()
        if (ad != null) {
            onAdReceived.toList().forEach { it(adUnitId, ad) }
            return
        }
        val code = when (response) {
            is Resource.Success -> response.value.code()
            is Resource.Failed -> response.errorType
        }
        if (code != 204) errorHandler.recordError(UnknownError(code = if (code > 0) code else 600, message = "Ad request failed"))
        onAdRequestFailed.toList().forEach { it(adUnitId, code) }
    }
}
