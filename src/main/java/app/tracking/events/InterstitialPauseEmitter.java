package app.tracking.events;

import com.iab.omid.library.crackletech.adsession.media.MediaEvents;

import tech.jalvalor.cracklertbsdk.vast.ShowInterstitial;

/**
 * Sends the OM pause event for the interstitial's media; create copies only the ad and ignores its
 * value argument.
 */
public final class InterstitialPauseEmitter extends Td.m_2 implements be.p_2 {

    public final ShowInterstitial interstitial;

    public InterstitialPauseEmitter(ShowInterstitial interstitial, Rd.f continuation) {
        super(2, continuation);
        this.interstitial = interstitial;
    }

    public @Override Rd.f create(Object value, Rd.f continuation) {
        return new InterstitialPauseEmitter(interstitial, continuation);
    }

    public @Override Object invoke(Object scope, Object continuation) {
        return ((InterstitialPauseEmitter) create((me.M_2) scope, (Rd.f) continuation)).invokeSuspend(Ld.J_2.a);
    }

    public @Override Object invokeSuspend(Object result) {
        Sd.c_2.getCOROUTINE_SUSPENDED();
        Ld.t_2.throwOnFailure(result);
        try {
            MediaEvents mediaEvents = interstitial.mediaEvents;
            // Does nothing while mediaEvents is null; an Exception from pause() is swallowed, but
            // an Error still propagates.
            if (mediaEvents != null) {
                mediaEvents.pause();
            }
        } catch (Exception ignored) {
        }
        return Ld.J_2.a;
    }
}
