package app.tracking.events;

import com.iab.omid.library.crackletech.adsession.media.MediaEvents;

import tech.jalvalor.cracklertbsdk.vast.ShowInterstitial;

/**
 * Sends the OM first-quartile event for the interstitial's media; create copies the ad and ignores
 * its value argument.
 */
public final class InterstitialFirstQuartileEmitter extends Td.m_2 implements be.p_2 {

    public final ShowInterstitial interstitial;

    public InterstitialFirstQuartileEmitter(ShowInterstitial interstitial, Rd.f continuation) {
        super(2, continuation);
        this.interstitial = interstitial;
    }

    public @Override Rd.f create(Object value, Rd.f continuation) {
        return new InterstitialFirstQuartileEmitter(interstitial, continuation);
    }

    public @Override Object invoke(Object scope, Object continuation) {
        return ((InterstitialFirstQuartileEmitter) create((me.M_2) scope, (Rd.f) continuation)).invokeSuspend(Ld.J_2.a);
    }

    public @Override Object invokeSuspend(Object result) {
        Sd.c_2.getCOROUTINE_SUSPENDED();
        Ld.t_2.throwOnFailure(result);
        try {
            MediaEvents mediaEvents = interstitial.mediaEvents;
            // Skipped when mediaEvents is null; any Exception from firstQuartile() is swallowed,
            // while an Error propagates to the caller.
            if (mediaEvents != null) {
                mediaEvents.firstQuartile();
            }
        } catch (Exception ignored) {
        }
        return Ld.J_2.a;
    }
}
