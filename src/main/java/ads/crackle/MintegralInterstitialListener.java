/*
 * Adapts Mintegral's bidding interstitial callbacks to a CrackleAdListener. Click, show, close and
 * show-failure events are forwarded, and the other callbacks do nothing. Close and show failure
 * both reset the interstitial-blocked flag in SdkInitState and clear the handler's video cache
 * before the listener is told, so the flag is cleared on either ending.
 */
package ads.crackle;

import kotlin.jvm.functions.Function0;

import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import tech.jalvalor.core_sdk.AdsError;
import tech.jalvalor.core_sdk.listener.CrackleAdListener;

public final class MintegralInterstitialListener implements NewInterstitialListener {
    public final Function0 showCallback;
    public final CrackleAdListener listener;
    /**
     * Held as Object but cast to MBBidNewInterstitialHandler when clearing the cache; a handler of
     * another type makes close and show failure throw ClassCastException.
     */
    public final Object handler;

    public MintegralInterstitialListener(Object handler, Function0 showCallback, CrackleAdListener listener) {
        this.showCallback = showCallback;
        this.listener = listener;
        this.handler = handler;
    }

    public final void onAdClicked(MBridgeIds ids) {
        this.listener.onAdClicked();
    }

    public final void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {
        SdkInitState.INSTANCE.getInterstitialBlocked().set(false);
        ((MBBidNewInterstitialHandler) this.handler).clearVideoCache();
        this.listener.onAdDismissed();
    }

    /**
     * The reward-close callback is ignored; only onAdClose drives dismissal.
     */
    public final void onAdCloseWithNIReward(MBridgeIds ids, RewardInfo rewardInfo) {
    }

    public final void onAdShow(MBridgeIds ids) {
        // The show callback runs before the listener hears of the display.
        this.showCallback.invoke();
        this.listener.onAdDisplayed();
    }

    public final void onEndcardShow(MBridgeIds ids) {
    }

    public final void onLoadCampaignSuccess(MBridgeIds ids) {
    }

    public final void onResourceLoadFail(MBridgeIds ids, String str) {
    }

    public final void onResourceLoadSuccess(MBridgeIds ids) {
    }

    public final void onShowFail(MBridgeIds ids, String message) {
        String messageOrEmpty;
        SdkInitState.INSTANCE.getInterstitialBlocked().set(false);
        ((MBBidNewInterstitialHandler) this.handler).clearVideoCache();
        CrackleAdListener crackleAdListener = this.listener;
        // A null message from the SDK becomes an empty string, and the error code is fixed at 0.
        if (message == null) {
            messageOrEmpty = "";
        } else {
            messageOrEmpty = message;
        }
        crackleAdListener.onAdFailedToShow(new AdsError(0, messageOrEmpty));
    }

    public final void onVideoComplete(MBridgeIds ids) {
    }
}
