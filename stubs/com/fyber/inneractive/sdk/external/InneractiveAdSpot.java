// Stand-in for DT Exchange / Fyber Marketplace (com.fyber:marketplace-sdk, served only as an AAR): a spot: it requests an ad for its unit controller once the SDK is up and is then ready.
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class InneractiveAdSpot {
    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot);
        void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InneractiveUnitController selectedUnitController;
    private RequestListener requestListener;
    private String requestedSpotId;
    private String creativeId;
    private boolean ready;
    private boolean destroyed;

    InneractiveAdSpot() {}

    public void addUnitController(InneractiveUnitController controller) {
        selectedUnitController = controller;
        controller.setAdSpot(this);
    }

    public InneractiveUnitController getSelectedUnitController() { return selectedUnitController; }

    public void setRequestListener(RequestListener listener) { requestListener = listener; }

    public String getRequestedSpotId() { return requestedSpotId; }

    String getCreativeId() { return creativeId; }

    public void requestAd(InneractiveAdRequest request) {
        requestedSpotId = request.getSpotId();
        handler.post(() -> {
            if (destroyed || requestListener == null) return;
            if (!InneractiveAdManager.wasInitialized()) {
                requestListener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.SDK_NOT_INITIALIZED);
                return;
            }
            creativeId = "fyber-" + requestedSpotId + "-" + UUID.randomUUID();
            ready = true;
            requestListener.onInneractiveSuccessfulAdRequest(this);
        });
    }

    public boolean isReady() { return ready && !destroyed; }

    void consume() { ready = false; }

    public void destroy() {
        destroyed = true;
        ready = false;
        requestListener = null;
    }
}
