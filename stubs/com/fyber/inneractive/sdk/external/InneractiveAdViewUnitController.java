// Stand-in for DT Exchange / Fyber Marketplace (com.fyber:marketplace-sdk, served only as an AAR): the banner controller: binding the view reports its impression, nothing drawn.
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class InneractiveAdViewUnitController extends InneractiveUnitController {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InneractiveAdViewEventsListener eventsListener;

    public void setEventsListener(InneractiveAdViewEventsListener listener) { eventsListener = listener; }

    public void bindView(ViewGroup container) {
        InneractiveAdSpot spot = getAdSpot();
        handler.post(() -> {
            InneractiveAdViewEventsListener listener = eventsListener;
            if (listener == null || spot == null) return;
            if (!spot.isReady()) {
                listener.onAdEnteredErrorState(spot, new AdDisplayError("Spot not ready"));
                return;
            }
            listener.onAdImpression(spot);
            if (listener instanceof InneractiveAdViewEventsListenerWithImpressionData) {
                ((InneractiveAdViewEventsListenerWithImpressionData) listener).onAdImpression(spot, new ImpressionData(spot.getCreativeId(), spot.getRequestedSpotId()));
            }
        });
    }
}
