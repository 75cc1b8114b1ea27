// Stand-in for the IAB Open Measurement SDK in the partner namespace (not served): the playback events of a video or audio session.
package com.iab.omid.library.crackletech.adsession.media;

import com.iab.omid.library.crackletech.adsession.AdSession;
import java.util.Locale;

public final class MediaEvents {
    private final AdSession adSession;

    private MediaEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static MediaEvents createMediaEvents(AdSession adSession) {
        if (adSession == null) {
            throw new IllegalArgumentException("AdSession is null");
        }
        if (!adSession.getConfiguration().isNativeMediaEventsOwner()) {
            throw new IllegalStateException("Cannot create MediaEvents for JavaScript AdSession");
        }
        if (adSession.isStarted()) {
            throw new IllegalStateException("MediaEvents must be created before the session starts");
        }
        return new MediaEvents(adSession);
    }

    public void start(float duration, float mediaPlayerVolume) {
        if (duration <= 0) {
            throw new IllegalArgumentException("Invalid Media duration");
        }
        checkVolume(mediaPlayerVolume);
        send(String.format(Locale.ROOT, "start duration=%s volume=%s", duration, mediaPlayerVolume));
    }

    public void firstQuartile() { send("firstQuartile"); }
    public void midpoint() { send("midpoint"); }
    public void thirdQuartile() { send("thirdQuartile"); }
    public void complete() { send("complete"); }
    public void pause() { send("pause"); }
    public void resume() { send("resume"); }
    public void skipped() { send("skipped"); }
    public void bufferStart() { send("bufferStart"); }
    public void bufferFinish() { send("bufferFinish"); }

    public void volumeChange(float mediaPlayerVolume) {
        checkVolume(mediaPlayerVolume);
        send(String.format(Locale.ROOT, "volumeChange volume=%s", mediaPlayerVolume));
    }

    public void adUserInteraction(InteractionType interactionType) {
        if (interactionType == null) {
            throw new IllegalArgumentException("InteractionType is null");
        }
        send("adUserInteraction " + interactionType.name());
    }

    private void checkVolume(float volume) {
        if (volume < 0 || volume > 1) {
            throw new IllegalArgumentException("Invalid Media volume");
        }
    }

    private void send(String event) {
        adSession.checkRunning();
        adSession.record(event);
    }
}
