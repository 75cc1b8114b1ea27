// Stand-in for DT Exchange / Fyber Marketplace (com.fyber:marketplace-sdk, served only as an AAR): the full-screen controller: show reports impression, reward and dismiss, with no UI.
package com.fyber.inneractive.sdk.external;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<InneractiveFullscreenVideoContentController> contentControllers = new ArrayList<>();
    private InneractiveFullscreenAdEventsListener eventsListener;
    private InneractiveFullScreenAdRewardedListener rewardedListener;

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) { eventsListener = listener; }

    public void setRewardedListener(InneractiveFullScreenAdRewardedListener listener) { rewardedListener = listener; }

    public void addContentController(InneractiveFullscreenVideoContentController controller) { contentControllers.add(controller); }

    public void show(Activity activity) {
        InneractiveAdSpot spot = getAdSpot();
        boolean ready = spot != null && spot.isReady();
        if (ready) spot.consume();
        handler.post(() -> {
            InneractiveFullscreenAdEventsListener listener = eventsListener;
            if (listener == null || spot == null) return;
            if (!ready) {
                listener.onAdEnteredErrorState(spot, new AdDisplayError("Spot not ready"));
                return;
            }
            listener.onAdImpression(spot);
            if (listener instanceof InneractiveFullscreenAdEventsListenerWithImpressionData) {
                ((InneractiveFullscreenAdEventsListenerWithImpressionData) listener).onAdImpression(spot, new ImpressionData(spot.getCreativeId(), spot.getRequestedSpotId()));
            }
            if (rewardedListener != null) rewardedListener.onAdRewarded(spot);
            listener.onAdDismissed(spot);
        });
    }
}
