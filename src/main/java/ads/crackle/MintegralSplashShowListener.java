/*
 * Adapts Mintegral splash show callbacks to a CrackleAdListener. On dismissal or a failed show, it
 * empties the splash container and resets the app-open-blocked flag in SdkInitState before telling
 * the listener. A successful show runs the show callback first and then reports the display. Tick
 * and zoom-out callbacks are ignored.
 */
package ads.crackle;

import android.widget.RelativeLayout;

import kotlin.jvm.functions.Function0;

import com.mbridge.msdk.out.MBSplashShowListener;
import com.mbridge.msdk.out.MBridgeIds;

import tech.jalvalor.core_sdk.AdsError;
import tech.jalvalor.core_sdk.listener.CrackleAdListener;

public final class MintegralSplashShowListener implements MBSplashShowListener {
    public final Function0 showCallback;
    public final CrackleAdListener listener;
    /**
     * Container holding the splash view; it is emptied on both end paths.
     */
    public final RelativeLayout container;

    public MintegralSplashShowListener(Function0 showCallback, CrackleAdListener listener, RelativeLayout container) {
        this.showCallback = showCallback;
        this.listener = listener;
        this.container = container;
    }

    public final void onAdClicked(MBridgeIds ids) {
        this.listener.onAdClicked();
    }

    public final void onAdTick(MBridgeIds ids, long j) {
    }

    /**
     * The int dismissal type is not inspected, so every dismissal is handled the same way.
     */
    public final void onDismiss(MBridgeIds ids, int i2) {
        this.container.removeAllViews();
        SdkInitState.INSTANCE.getAppOpenBlocked().set(false);
        this.listener.onAdDismissed();
    }

    public final void onShowFailed(MBridgeIds ids, String message) {
        String messageOrEmpty;
        this.container.removeAllViews();
        SdkInitState.INSTANCE.getAppOpenBlocked().set(false);
        CrackleAdListener crackleAdListener = this.listener;
        // A null message is replaced by an empty string, and the code passed is fixed at 0.
        if (message == null) {
            messageOrEmpty = "";
        } else {
            messageOrEmpty = message;
        }
        crackleAdListener.onAdFailedToShow(new AdsError(0, messageOrEmpty));
    }

    public final void onShowSuccessed(MBridgeIds ids) {
        this.showCallback.invoke();
        this.listener.onAdDisplayed();
    }

    public final void onZoomOutPlayFinish(MBridgeIds ids) {
    }

    public final void onZoomOutPlayStart(MBridgeIds ids) {
    }
}
