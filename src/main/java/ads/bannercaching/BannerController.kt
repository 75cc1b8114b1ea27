/*
 * Drives banner display for a game view: it initializes banner ad units, picks which loaded unit
 * to show, and schedules reload and refresh work for the unit it shows. initialize runs once and
 * either staggers initialization of the cached unit list or initializes a single default unit.
 * Game requests go through showAnyAdAvailable and hideBanner, which set gameShowStatus, and load
 * callbacks go through onAdLoaded; these paths meet in showBannerIfReady, which shows the first
 * sorted loaded unit and launches coroutines that later call back into it. adUnitNameInView,
 * lastShowTimestamp, refreshDelay and gameShowStatus are shared by these calls and the scheduled
 * coroutines, and failed loads are retried with exponential backoff.
 */
package ads.bannercaching

import admon.mediation.AdmonMediation
import admon.model.AdUnitData
import admon.model.BannerAdUnit
import ads.decision.DecisionMaker
import ads.decision.BelvaVoEligibility
import app.net2.AdUtils
import app.net2.Logger2
import app.net2.TaskScheduler
import kotlinx.coroutines.delay
import kotlin.math.pow

class BannerController(private val decisionMaker: DecisionMaker) {
  val bannerCaching : BannerCachingManager = BannerCachingManager()
  // Read by the banner model before it prices a load.
  val isBannerCachingEnabled: Boolean
    get() = bannerCaching.bannerCachingEnabled
  /**
   * An empty string means no banner is in view; it is set only after checkAndShowAd accepts a unit
   * and cleared only when a hide succeeds.
   */
  var adUnitNameInView : String = ""
    private set
  /**
   * Passed to loadBannerCaching during initialize, which runs only once, so updateVariant has to
   * be called before initialize for the variant to take effect.
   */
  var variant : Int = 0
    private set
  /**
   * Set on every show attempt in showBannerIfReady; the refresh check and the scheduled refresh
   * both compare it against the refresh value.
   */
  private var lastShowTimestamp : Long = 0
  /**
   * True once the game asks for a banner through showAnyAdAvailable(true), false after
   * hideBanner(true); every show path and each scheduled refresh checks it.
   */
  private var gameShowStatus = false
  /**
   * Updated only when a shown unit has a refresh value other than -1, so otherwise it keeps its
   * last value, starting at 0; with 0, any show for a unit already in view counts as due and
   * replaces the banner.
   */
  private var refreshDelay : Long = 0
  private var initialized: Boolean = false

  /**
   * Orders names by the loadTimeStamp of their unit in DecisionMaker.instance, earliest first; a
   * name with no unit counts as 0.0 and sorts first.
   */
  class LoadTimeAscComparator: Comparator<String> {
    override fun compare(a: String, b: String): Int {
      val val1 = DecisionMaker.instance.getAdUnitForAdUnitName(a)?.loadTimeStamp ?: 0.0
      val val2 = DecisionMaker.instance.getAdUnitForAdUnitName(b)?.loadTimeStamp ?: 0.0
      return compareValues(val1, val2)
    }
  }

  /**
   * Swaps the arguments so the newest load comes first; a name with no unit counts as 0.0 and
   * sorts last.
   */
  class LoadTimeDescComparator: Comparator<String> {
    override fun compare(a: String, b: String): Int {
      val val1 = DecisionMaker.instance.getAdUnitForAdUnitName(b)?.loadTimeStamp ?: 0.0
      val val2 = DecisionMaker.instance.getAdUnitForAdUnitName(a)?.loadTimeStamp ?: 0.0
      return compareValues(val1, val2)
    }
  }

  suspend fun initialize() {
    if(initialized) { return }
    // The flag is set before the first suspension, so a second call made while this one is
    // suspended returns at once.
    initialized = true
    Logger2.d("BelvaVo:", "bannerController: controller initialize")

    val bannerLoaded = bannerCaching.loadBannerCaching(variant)
    if(bannerLoaded) {
      // Auto refresh on the model is switched off only when the caching config loads.
      decisionMaker.bannerAdModel.setAutoRefreshStatus(false)
    }

    Logger2.d("BelvaVo:", "bannerController: initializing adModel")
    decisionMaker.bannerAdModel.initialize()

    // Sending initialize action
    if(bannerCaching.bannerCachingEnabled) {
      initializeBannerAdUnits(bannerCaching.adUnitsToInit, bannerCaching.timeToInitialize)
    } else {
      // Without caching, only the single default unit name is initialized, spaced by a timeToInit
      // of 5.
      val adUnits = mutableListOf(BelvaVoEligibility.instance.getDefaultAdUnitName(2))
      initializeBannerAdUnits(adUnits, 5)
    }
  }

  /**
   * Units are initialized one after another: every unit after the first waits for memory first,
   * and each successful initAdUnit is followed by a pause of timeToInit seconds; for example,
   * three successes with timeToInit 5 add about 15 seconds of pauses on top of the memory waits.
   */
  private suspend fun initializeBannerAdUnits(adUnits: List<String>, timeToInit: Int) {
    Logger2.d("BelvaVo:", "bannerModel: initializing banner adUnits.")
    if(adUnits.isEmpty()) {
      Logger2.d("BelvaVo:", "bannerModel: adUnits empty, returning ")
      return
    }
    var attemptedCount = 0
    for(adUnitName in adUnits) {
      Logger2.d("BelvaVo:", "bannerModel: initializing $adUnitName")
      if(attemptedCount != 0) {
        // Hold up before next iteration
        AdUtils.waitForMinMemoryAvailable(timeToInit)
      }
      val initiated = decisionMaker.bannerAdModel.initAdUnit(adUnitName, timeToInit)
      attemptedCount++
      if(initiated) {
        // Since we completed an initialization, we should wait and then move to next
        delay(timeToInit * 1000L)
      }
    }
  }

  /**
   * Returns the same value as the isBannerCachingEnabled property.
   */
  fun getIsBannerCachingEnabled() : Boolean {
    return bannerCaching.bannerCachingEnabled
  }

  fun setShouldShowFlutterBanner(value : Boolean) {
  }

  fun showOrHideFlutterBanner(show : Boolean) {
    DecisionMaker.instance.showOrHideFlutterBanner(show)
  }

  fun addBannerToFlutterView() {
    DecisionMaker.instance.addBannerToFlutterView()
  }

  /**
   * Does nothing unless the game currently wants a banner; with caching, the loaded unit is passed
   * on so a load can refresh the banner in view, and otherwise showAnyAdAvailable(false) leaves
   * gameShowStatus unchanged.
   */
  fun onAdLoaded(adUnitName: String) {
    if(gameShowStatus) {
      if(bannerCaching.bannerCachingEnabled) {
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)
        showBannerIfReady(adUnit)
      } else {
        showAnyAdAvailable(false)
      }
    }
  }

  fun updateVariant() {
    variant = AdmonMediation.instance.getAdmonConfig().getExperimentVariant("admon_multi_mediation_banner_psg")
    Logger2.d("BelvaVo:", "bannerController: banner variant is: $variant")
  }

  /**
   * Returns a copy, so changes by the caller do not touch bannerCaching.adUnitsToInit.
   */
  fun getEligibleAdUnitNames() : MutableList<String> {
    if(bannerCaching.bannerCachingEnabled) {
      return bannerCaching.adUnitsToInit.toMutableList()
    }

    return mutableListOf(BelvaVoEligibility.instance.getDefaultAdUnitName(2))
  }

  /**
   * Without caching, every key of the model map is returned unfiltered, in map order; with
   * caching, unloaded units are removed and the rest are sorted, so units A loaded at 100 and B
   * loaded at 200 give [A, B] when earliestLoadedShowFlag is set and [B, A] when it is not.
   */
  fun getSortedAdUnitNames() : MutableList<String> {
    val adUnitNames = decisionMaker.bannerAdModel.nameToAdUnitMap.keys

    val sortedList = adUnitNames.toMutableList()

    if(!bannerCaching.bannerCachingEnabled) { return sortedList }

    sortedList.removeAll { isAdUnitNotLoaded(it) }

    if(bannerCaching.earliestLoadedShowFlag) {
      sortedList.sortWith(LoadTimeAscComparator())
    } else {
      sortedList.sortWith(LoadTimeDescComparator())
    }

    return sortedList
  }

  /**
   * A banner already in view returns true without another show call.
   */
  fun showAnyAdAvailable(isRegular: Boolean) : Boolean {
    if(isRegular) {
      DecisionMaker.instance.bannerAdModel.setGameViewRequestTime()
      gameShowStatus = true
    }

    if(!gameShowStatus) {
      return false
    }

    if(adUnitNameInView != "") {
      return true
    }

    if(bannerCaching.bannerCachingEnabled) {
      // We set the refresh and reload only when a adUnit is actually shown
      return showBannerIfReady(null)
    }

    var shouldShow = false
    if(adUnitNameInView == "") {
      val adUnitsToShow = getSortedAdUnitNames()
      if(adUnitsToShow.isEmpty()) {
        return false
      }
      shouldShow = false
      Logger2.d("BelvaVo:", "bannerController: sending showCall: $adUnitsToShow")
      // Tries each name in order and stops at the first unit DecisionMaker accepts, recording it
      // as in view.
      for(adUnitName in adUnitsToShow) {
        shouldShow = DecisionMaker.instance.checkAndShowAd(adUnitName, 2)
        if(shouldShow) {
          adUnitNameInView = adUnitName
          AdmonMediation.instance.featureController.unifiedTracking.bannerShow(decisionMaker.getAdUnitForAdUnitName(adUnitNameInView))
          return shouldShow
        }
      }
    } else {
      shouldShow = true
    }

    return shouldShow
  }

  /**
   * A user hide clears gameShowStatus even when the hide fails; when DecisionMaker cannot hide the
   * unit, adUnitNameInView is kept and false is returned.
   */
  fun hideBanner(isRegular: Boolean) : Boolean {
    if(isRegular) { // Requested by user
      gameShowStatus = false
    }
    Logger2.d("BelvaVo:", "bannerController: hideBanner, adUnitNameInView: $adUnitNameInView")

    var hidden = true
    if(adUnitNameInView != "") {
      hidden = DecisionMaker.instance.hideBanner(adUnitNameInView)
      if(hidden) {
        // Useful when hideBanner was called by user
        if(isRegular) {
          decisionMaker.bannerAdModel.incrementBannerHiddenCount()
          decisionMaker.bannerAdModel.setLastBannerHiddenTime()
          AdmonMediation.instance.featureController.unifiedTracking.bannerHidden(decisionMaker.getAdUnitForAdUnitName(adUnitNameInView))
        }
        adUnitNameInView = ""
      }
    } else {
      // No banner is in view
      hidden = true
    }
    return hidden
  }

  fun onAdDisplayed(adUnitName: String) {
    Logger2.d("BelvaVo:", "bannerController: onAdDisplayed received for $adUnitName")
  }

  /**
   * Always shows the first unit from getSortedAdUnitNames, not necessarily the adUnit passed in; a
   * null adUnit means a fresh request, while a non-null one comes from a load or a scheduled
   * refresh.
   */
  private fun showBannerIfReady(adUnit: AdUnitData?) : Boolean {
    if(!gameShowStatus || decisionMaker.getIsAppPaused()) {
      return false
    }

    val sortedAdUnitNames = getSortedAdUnitNames()
    if(sortedAdUnitNames.isEmpty()) {
      return false
    }

    var adUnitToCheck = (decisionMaker.getAdUnitForAdUnitName(sortedAdUnitNames[0]) ?: return false) as BannerAdUnit

    // Update the time
    val currentTS = AdUtils.currentTimestamp
    var shouldShow = false
    if(adUnitNameInView == "") {
      if(!gameShowStatus) {
        return false
      }
      lastShowTimestamp = currentTS
      shouldShow = decisionMaker.checkAndShowAd(adUnitToCheck.name, 2)
      if(shouldShow) {
        adUnitNameInView = adUnitToCheck.name
        // send impression
        AdmonMediation.instance.featureController.unifiedTracking.bannerShow(adUnitToCheck)
      }
    } else {
      // The && binds tighter than ||, so the banner is replaced when adUnit is null or when the
      // refresh delay has passed; for example, a last show at 100 with refreshDelay 30 is replaced
      // from timestamp 130 onward.
      if(adUnit == null ||
        currentTS >= (lastShowTimestamp + refreshDelay) && adUnitNameInView != "") {
        // Hide existing banner and then show new one
        hideBanner(isRegular = false)
      } else {
        // Always get the banner Ad unit
        if(adUnitNameInView == adUnit.name) {
          adUnitToCheck = (decisionMaker.getAdUnitForAdUnitName(adUnitNameInView) ?: return false) as BannerAdUnit
          adUnitToCheck.showScheduled = false
        } else {
          // adUnitInview is different that the adUnit on load
          return false
        }
      }

      lastShowTimestamp = currentTS
      Logger2.d("BelvaVo:", "bannerController: sending show call from checkAndShow: ${adUnitToCheck.name} 2" )
      shouldShow = decisionMaker.checkAndShowAd(adUnitToCheck.name, 2)
      if(shouldShow) {
        adUnitNameInView = adUnitToCheck.name
      }
    }

    if(!shouldShow) {
      return false
    }

    // The first value is the refresh wait and the second is the reload wait, both multiplied by
    // 1000 for delay; a refresh value of -1 means no refresh is scheduled.
    val refreshReloadPair = bannerCaching.getRefreshReloadForAdUnit(adUnitToCheck)
    if(refreshReloadPair.first != -1) {
      refreshDelay = refreshReloadPair.first.toLong()
    }
    // loadScheduled keeps one pending reload per unit; the coroutine clears it after the wait and
    // then reloads the unit with "view".
    if(!adUnitToCheck.loadScheduled) {
      adUnitToCheck.loadScheduled = true
      val adUnitName = adUnitToCheck.name
      // Schedule a reload after the reload delay
      TaskScheduler.launchDefault {
        val ctName = adUnitName
        try {
          delay(refreshReloadPair.second.toLong() * 1000)
          val adUnitToReload = (decisionMaker.getAdUnitForAdUnitName(ctName) ?: return@launchDefault) as BannerAdUnit
          adUnitToReload.loadScheduled = false
          Logger2.d("BelvaVo:", "bannerController: Reload: sending reload call ${adUnitToReload.name}")
          decisionMaker.bannerAdModel.calculateCeilFloorAndLoad(adUnitToReload.name, "view")
        } catch (e: Exception) {
          Logger2.e("BelvaVo:", "Exception occurred", e)
        }
      }
    }

    // showScheduled likewise keeps a single pending refresh per unit; a unit without a refresh value
    // schedules no refresh.
    if(refreshReloadPair.first != -1 && !adUnitToCheck.showScheduled) {
      adUnitToCheck.showScheduled = true
      val adUnitName = adUnitToCheck.name
      // refresh after whatever is the show wait time, this also ensures that when refresh time changes,
      // then refresh accordingly. Comparison with last shown time decides whether to refresh or not
      TaskScheduler.launchDefault {
        val ctName = adUnitName
        try {
          delay(refreshReloadPair.first.toLong() * 1000)
          val adUnitToRefresh = (decisionMaker.getAdUnitForAdUnitName(ctName) ?: return@launchDefault) as BannerAdUnit
          adUnitToRefresh.showScheduled = false

          // Skips the refresh if another show has happened since; for example, with a refresh
          // value of 30, a show at 100 followed by a show at 120 gives 150, which is later than
          // 130, so the task started by the first show does nothing.
          val shouldRefresh = lastShowTimestamp + refreshReloadPair.first <= AdUtils.currentTimestamp
          Logger2.d("BelvaVo:", "bannerController: Execute Refresh: shouldRefresh: $shouldRefresh gameShowStatus:$gameShowStatus")
          if(!shouldRefresh || !gameShowStatus) {
            return@launchDefault
          }

          // Now try refreshing
          Logger2.d("BelvaVo:", "bannerController: Refresh: sending refresh call ${adUnitToRefresh.name}")
          // Passing the unit means the refresh only goes ahead if the delay has passed or this
          // unit is still the one in view.
          showBannerIfReady(adUnitToRefresh)
        } catch (e: Exception) {
          Logger2.e("BelvaVo:", "Exception occurred", e)
        }
      }
    }

    return true
  }

  fun onAdLoadFailed(adUnitName: String) {
    // Based on failure number, change the interval and load
    val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
    // Waits 2 to the power of min(6, retryCount) seconds, so a retryCount of 0 waits 1 second, 3
    // waits 8 seconds, and 6 or more is capped at 64 seconds; an unknown unit is not retried.
    val retryInMillis = 2.0.pow(minOf(6, adUnit.retryCount).toDouble())
    TaskScheduler.launchDefault {
      delay(retryInMillis.toLong() * 1000)
      decisionMaker.bannerAdModel.calculateCeilFloorAndLoad(adUnitName, "retry_request");
    }
  }

  private fun isAdUnitNotLoaded(adUnitName: String) : Boolean {
    // Counts a name as not loaded when it has no unit or its unit's loaded flag is false.
    val adUnit = DecisionMaker.instance.getAdUnitForAdUnitName(adUnitName)
    return !(adUnit != null && adUnit.loaded)
  }
}
