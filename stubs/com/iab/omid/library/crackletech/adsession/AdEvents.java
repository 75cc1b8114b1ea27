// Stand-in for the IAB Open Measurement SDK in the partner namespace (not served): the impression and loaded events of a session.
package com.iab.omid.library.crackletech.adsession;

public final class AdEvents {
    private final AdSession adSession;
    private boolean impressionSent;

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        if (adSession == null) {
            throw new IllegalArgumentException("AdSession is null");
        }
        if (adSession.hasAdEvents) {
            throw new IllegalStateException("AdEvents already exists for AdSession");
        }
        if (adSession.isFinished()) {
            throw new IllegalStateException("AdSession is finished");
        }
        adSession.hasAdEvents = true;
        return new AdEvents(adSession);
    }

    public void impressionOccurred() {
        adSession.checkRunning();
        if (!adSession.getConfiguration().isNativeImpressionOwner()) {
            throw new IllegalStateException("Impression event is not owned by this native code");
        }
        if (impressionSent) {
            return;
        }
        impressionSent = true;
        adSession.record("impression");
    }

    public void loaded() {
        adSession.checkRunning();
        adSession.record("loaded");
    }
}
