/*
 * Wraps the EvtavioPlugin singleton for one skippable audio ad unit. showAudioAd takes the current
 * activity and posts presentBanner to its UI thread. presentBanner overlays a banner layout,
 * collects its views into a SkippableBannerAdConfiguration and asks the plugin to play the fixed
 * "skippable_320x50" placement. Availability, play status and stop all query the plugin for that
 * same placement or its global state. As a result, every model reports the same values whatever
 * its adUnitName.
 */
package audio.skippable

import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import admon.model.AdUnitData
import android.app.Activity
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.net2.Logger2
import audio.evtavio.EvtaVioAds
import com.evtavio.sdk.EvtavioPlugin
import com.evtavio.sdk.data.enums.AdStatus
import com.evtavio.sdk.data.enums.BannerSize
import com.evtavio.sdk.data.models.BannerConfiguration
import com.evtavio.sdk.data.models.CountdownConfiguration
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.data.models.ReportAdConfiguration
import com.evtavio.sdk.data.models.SkippableBannerAdConfiguration
import ua.EvtaVioUi

class EvtaVioSkippableModel(private val controller: EvtaVioSkippableController,
                             evtaVio: EvtaVioAds,
                             private val adUnitName: String) {


    companion object {
        /**
         * Must run on the UI thread because it adds views to the activity. Any failure here is
         * logged and swallowed, and the caller never learns of it.
         */
        fun presentBanner(pos:Int, activity: Activity, adSize: BannerSize, progressBar: ProgressBar) {

                try {
                    // The UI config is set from the position before the layout is inflated and the
                    // views are looked up.
                    AdmonMediation.getInstance().admonConfig.setEvtaVioUiConfig(pos)
                    val inflater = activity.layoutInflater

                    // The layout fills the whole content area and sits on top of the existing
                    // content. Each call adds another copy.
                    activity.addContentView(
                        inflater.inflate(EvtaVioUi.evtaVioBannerUi, null),
                        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    )
                    val adSkip = activity.findViewById<TextView>(EvtaVioUi.adSkip)
                    val adProgressRectangle = activity.findViewById<TextView>(EvtaVioUi.adTimerRectangle)
                    val adRectangle = activity.findViewById<ViewGroup>(EvtaVioUi.adRectangle)

                    // These views are created in code and are not part of the inflated layout.
                    // They are passed only to the report and cancel/send fields of the
                    // configuration.
                    val avatar = ImageView(activity)
                    val adTitle = Button(activity)
                    val learnMore = Button(activity)
                    val buyNow = Button(activity)

                    val bannerAdConfiguration = SkippableBannerAdConfiguration(
                        bannerConfiguration = BannerConfiguration(
                            bannerSize = adSize,
                            adContainer = adRectangle
                        ),
                        countdownConfiguration = CountdownConfiguration(
                            adTimerContainer = adProgressRectangle,
                            circularProgressBar = progressBar
                        ),
                        reportAdConfiguration = ReportAdConfiguration(
                            adReportBackground = avatar,
                            adReportButton = adTitle
                        ),
                        skipAdButton = adSkip,
                        adReportCancelButton = buyNow,
                        adReportSendButton = learnMore
                    )

                    EvtavioPlugin.getInstance().playAd(bannerAdConfiguration, "skippable_320x50", Moment("0-1-0"))

                } catch (ex: Exception) {
                    AdmonMediation.getInstance().admonConfig.logException(ex)
                }
        }
    }

    fun forceCloseAd(){
        // Stops whatever the plugin is playing; the call is not limited to this model's unit.
        EvtavioPlugin.getInstance().stopAd()
    }

    val isAudioAdAvailable: Boolean get() {
        return EvtavioPlugin.getInstance().isAdAvailable("skippable_320x50")
    }

    val isAudioPlaying: Boolean get() {
        return EvtavioPlugin.getInstance().getAdStatus() == AdStatus.PLAYING
    }

    /**
     * No loading work happens here. Any non-null unit returns true at once.
     */
    fun loadAudioAd(adUnit: AdUnitData?): Boolean {
        if (adUnit == null) {
            Logger2.d("Audio: Caching", "EvtaVioSkippableModel.android: loadAudioAd: adUnit is null")
            return false
        }
        Logger2.d("Audio: Caching", " EvtaVioSkippableModel.andoroid: no need to create adunit so returning true ${adUnit.name}"
        )
        return true
    }

    fun showAudioAd(position: Int): Boolean {
        var result = true
        // Throws if no activity is held. The controller's catch logs that exception and returns
        // false.
        val activity = ActivityHolder.getInstance().activity!!
        val progressBar = ProgressBar(activity)
        val adSize = BannerSize.MOBILE_LEADERBOARD

        // Returns true as soon as the work is posted, before the banner is presented.
        activity.runOnUiThread { presentBanner(position,activity, adSize, progressBar) }
        return result
    }

}
