/*
 * Shows a cached Mintegral splash ad in a new layout added to the activity's content view. The
 * cached content must be a two-element list of an MBSplashHandler and a String, and that String is
 * passed to show.
 */
package ads.crackle

import android.app.Activity
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.mbridge.msdk.out.MBSplashHandler
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal object SplashShowRoutine {

    fun show(
        content: Any,
        activity: Activity,
        listener: CrackleAdListener,
        errorHelper: MbridgeSspAdapter,
        onImpression: () -> Unit,
    ) {
        try {
            if (content is List<*> && content.size == 2 && content[0] is MBSplashHandler && content[1] is String) {
                val splashHandler = content[0] as MBSplashHandler
                val experienceLayout = RelativeLayout(activity.applicationContext)
                val activityRootLayout = activity.window.decorView
                    .findViewById<ViewGroup>(android.R.id.content)
                // The layout is attached to the content view before show is called and is also
                // given to the show listener.
                activityRootLayout.addView(experienceLayout)
                splashHandler.setSplashShowListener(
                    MintegralSplashShowListener(
                        onImpression,
                        listener,
                        experienceLayout,
                    ),
                )
                splashHandler.show(experienceLayout, content[1] as String)
            } else {
                // For malformed content the appOpenBlocked flag is cleared before the failure is
                // reported, the same as for any exception below.
                SdkInitState.appOpenBlocked.set(false)
                listener.onAdFailedToShow(errorHelper.createInternalError())
            }
        } catch (e: Throwable) {
            SdkInitState.appOpenBlocked.set(false)
            listener.onAdFailedToShow(errorHelper.createInternalError())
        }
    }
}
