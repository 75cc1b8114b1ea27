// Stand-in for DT Exchange / Fyber Marketplace (com.fyber:marketplace-sdk, served only as an AAR): the banner controller: binding the view reports its impression, nothing drawn.
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class InneractiveAdViewUnitController extends InneractiveUnitController {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InneractiveAdViewEventsListener eventsListener;
    private ViewGroup boundView;

    public void setEventsListener(InneractiveAdViewEventsListener listener) { eventsListener = listener; }

    /** The bound view's width in pixels (0 before it is laid out). */
    public int getAdContentWidth() { return boundView == null ? 0 : boundView.getWidth(); }

    /** The bound view's height in pixels (0 before it is laid out). */
    public int getAdContentHeight() { return boundView == null ? 0 : boundView.getHeight(); }

    public void bindView(ViewGroup container) {
        boundView = container;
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
