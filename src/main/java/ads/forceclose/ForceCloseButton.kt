/*
 * Overlays a countdown close button on the ad activity and, once the countdown ends, lets a tap
 * close the ad by bringing the game activity back to the front. showForceCloseXButton gathers
 * resource ids and hands off to addCloseButtonView on the UI thread. That method inflates the view
 * and runs a coroutine countdown that sets isCountDownOver. A tap then records didForceCloseAd and
 * calls closeCurrentAd. All state lives in this singleton and is shared across ads, so
 * onAdHiddenNative has to run after each ad to reset the flags, cancel the countdown and remove
 * the view.
 */
package ads.forceclose

import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import admon.mediation.AdsResourceIds
import admon.mediation.LayoutResources
import admon.model.AdUnitData
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.net2.Logger2
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object ForceCloseButton {
    /**
     * Holds the running countdown so onAdHiddenNative can cancel it; null before any countdown
     * starts and after cancellation.
     */
    private var countDownJob: Job? = null
    private var didForceCloseAd = 2 // 1 is true 0 is false, 2 is uninitialized
    /**
     * Becomes true only when the countdown coroutine finishes; click handling checks it, and
     * closeCurrentAd and onAdHiddenNative set it back to false.
     */
    private var isCountDownOver: Boolean = false
    /**
     * Weak, so this reference alone does not keep the overlay view, and the activity it belongs
     * to, from being garbage collected.
     */
    private var closeButtonRef: WeakReference<View>? = null

    /**
     * Closes whatever ad activity sits above the game activity by restarting the game activity on
     * top of it. The target is the Flutter activity when the config says the game runs on one,
     * otherwise the regular activity; with no activity it only logs an error.
     */
    @JvmStatic
    fun closeCurrentAd(){
        var activity: Context?
        if(AdmonMediation.getInstance().admonConfig.isGameOnFlutterActivity){
            activity = ActivityHolder.getInstance().flutterActivity
        }
        else{
            activity = ActivityHolder.getInstance().activity
        }
        if (activity == null) {
            Logger2.e(
                "Feature:",
                "mediation log: ForceCloseButton: activity is null can't close current ad"
            )
            return
        }
        try {
            // CLEAR_TOP finishes the activities stacked above an existing instance, SINGLE_TOP
            // hands the intent to that instance instead of creating a new one, and NEW_TASK is
            // required because the start is issued from the application context rather than an
            // Activity.
            val intent = Intent(activity.applicationContext, activity.javaClass).apply {
                addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_NEW_TASK
                )
                action = Intent.ACTION_MAIN
                addCategory(Intent.CATEGORY_LAUNCHER)
            }
            activity.applicationContext?.let {
                it.startActivity(intent)
            }
            Logger2.d("Feature:", "mediation log: ForceCloseButton: ad is closed")
            AdmonMediation.getInstance().featureController.forceCloseV2.trackForceCloseAttempt()
            isCountDownOver = false
            // A button click has already stored 1 before calling here, so it is kept; a close
            // reached any other way records 0.
            if (didForceCloseAd != 1) {
                didForceCloseAd = 0
            }
        } catch (e: Exception) {
            Logger2.e("Feature:", "mediation log: ForceCloseButton: Error closing ad: ${e.message}")
        }
    }

    /**
     * Detaches the overlay if it still exists and has a parent, then clears the reference in every
     * case, so a second call does nothing. It touches views, so it must run on the UI thread, as
     * onAdHiddenNative arranges.
     */
    fun removeCloseButton() {
        closeButtonRef
            ?.get()
            ?.let { view ->
                (view.parent as? ViewGroup)?.removeView(view)
            }

        closeButtonRef = null
    }

    /**
     * Uses lastAdActivity, the activity showing the ad, not the game activity used for closing.
     * The layout and close button ids are required, while the progress bar and text ids may be 0,
     * in which case those indicators are skipped.
     */
    @JvmStatic
    fun showForceCloseXButton(xbuttonTime: Int,adUnit: AdUnitData,viewIndex: Int) {
        Logger2.d("Feature:", "forceCloseButton: Starting showForceCloseXButton with countDown: $xbuttonTime")
        
        val activity = ActivityHolder.getInstance().lastAdActivity

        if (activity == null) {
            Logger2.e("Feature:", "forceCloseButton: Activity is null, cannot show X button")
            return
        }
        
        val layoutId: Int
        val progressBarId: Int
        val textViewId: Int
        val closeButtonId: Int

            layoutId = LayoutResources.layoutId
            progressBarId = AdsResourceIds.xButtonId
            textViewId = AdsResourceIds.xButtonContainerId
            closeButtonId = AdsResourceIds.closeButtonId
        
        // Return early if no valid UI resources are found
        if (layoutId == 0 || closeButtonId == 0) {
            Logger2.e("Feature:", "forceCloseButton: No valid UI layout ID found, please Add Ui Config for ForceCloseXButton in this game")
            return
        }
        
        Logger2.d("Feature:", "forceCloseButton: UI IDs - layout: $layoutId, progressBar: $progressBarId, textView: $textViewId")
        
        // Create layout parameters for the X button
        val layoutParams =
            FrameLayout
                .LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                ).apply {
                    // Centered horizontally and pinned to the top, pushed down by the configured
                    // offset.
                    gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
                    topMargin = AdmonMediation.getInstance().admonConfig.xButtonPositionFromTop
                }
        
        // Show the button on the UI thread
        activity.runOnUiThread {
            addCloseButtonView(activity = activity,layoutId = layoutId,closeButtonId = closeButtonId,progressBarId = progressBarId,textViewId = textViewId,
                    xbuttonTime = xbuttonTime,layoutParams = layoutParams,adUnit = adUnit, viewIndex = viewIndex)
        }
    }

    /**
     * Builds the overlay only while applicationData.appPause is true; otherwise nothing is added
     * and no countdown starts. Any exception is logged and leaves nothing shown, for example when
     * the close button id is not found in the inflated layout.
     */
    private fun addCloseButtonView(activity: Activity,layoutId: Int,closeButtonId: Int,
                                   progressBarId: Int,textViewId: Int,xbuttonTime: Int,
                                   layoutParams: FrameLayout.LayoutParams,adUnit: AdUnitData, viewIndex:Int) {
        try {
            // executed on UI thread

            val customView = activity.layoutInflater.inflate(layoutId, null)
            // Find and set up the close button
            customView.findViewById<View>(closeButtonId).setOnClickListener {
                onCloseButtonClicked(it)
            }
            
            // Set up progress bar and text view indicators with null handling
            val progressBar = if (progressBarId != 0) customView.findViewById<ProgressBar>(progressBarId) else null
            val textView = if (textViewId != 0) customView.findViewById<TextView>(textViewId) else null
            
            // Initialize UI elements
            progressBar?.max = 100
            // Starts full; the countdown lowers it in steps of 100 / xbuttonTime.
            progressBar?.progress = 100
            textView?.text = xbuttonTime.toString()
            
            // Add custom view to the activity as an overlay
            if(AdmonMediation.getInstance().applicationData.appPause){
                activity.addContentView(customView, layoutParams)
                closeButtonRef = WeakReference(customView)

                Logger2.d("Feature:", "forceCloseButton: Custom view added to activity")
                // Track X button view
                AdmonMediation.getInstance().featureController.forceCloseV2.trackXButtonView(adUnit,viewIndex)

                // With xbuttonTime 5, the first step at once replaces 100 and "5" with 80 and "4".
                // Then 60 "3" through 0 "0" follow one second apart, and after the last delay "x"
                // appears and clicks start to work, five seconds in. With 0 or a negative time the
                // loop body never runs, so the division is not reached and the button works at
                // once.
                countDownJob = CoroutineScope(Dispatchers.Main).launch {
                    for (remainingTime in xbuttonTime - 1 downTo 0) {
                        progressBar?.progress = remainingTime * 100 / xbuttonTime
                        textView?.text = remainingTime.toString()
                        delay(1000)
                    }
                    textView?.text = "x"
                    isCountDownOver = true
                    Logger2.d("Feature:", "mediation log: forceCloseButton: X button countdown ended")
                }
                Logger2.d("Feature:", "mediation log: forceCloseButton: X button countdown started")
            }else{
                return
            }
            
        } catch (e: Exception) {
            Logger2.e("Feature:", "forceCloseButton: Error showing X button: ${e.message}")
        }
    }

    /**
     * Clicks before the countdown ends are only logged. After it ends, 1 is stored before closing
     * so that closeCurrentAd keeps it.
     */
    private fun onCloseButtonClicked(@Suppress("unused") view: View) {
        if (isCountDownOver) {
            didForceCloseAd = 1
            closeCurrentAd()
        }
        Logger2.d("Feature:", "forceCloseButton: Button is clicked - isCountDownOver: $isCountDownOver")
    }

    /**
     * Returns 2 initially and after onAdHiddenNative, 1 after a close from the button, and 0 after
     * a close reached another way.
     */
    @JvmStatic
    fun getDidForceCloseAdNative(): Int = didForceCloseAd


    /**
     * Readies the state for the next ad by resetting both flags, cancelling the countdown and
     * removing the overlay on the UI thread. If the regular activity is null it returns first and
     * leaves all state untouched.
     */
    @JvmStatic
    fun onAdHiddenNative() {
        var activity = ActivityHolder.getInstance().activity ?: return
        didForceCloseAd = 2
        isCountDownOver = false
        countDownJob?.cancel()
        countDownJob = null
        activity.runOnUiThread {
            removeCloseButton()
        }
    }


}
