package app.tracking.events;

import com.iab.omid.library.crackletech.adsession.media.MediaEvents;

import tech.jalvalor.cracklertbsdk.vast.ShowInterstitial;

/**
 * Sends the OM midpoint event for the interstitial's media; create copies only the ad and drops
 * its value argument.
 */
public final class InterstitialMidpointEmitter extends Td.m_2 implements be.p_2 {

    public final ShowInterstitial interstitial;

    public InterstitialMidpointEmitter(ShowInterstitial interstitial, Rd.f continuation) {
        super(2, continuation);
        this.interstitial = interstitial;
    }

    public @Override Rd.f create(Object value, Rd.f continuation) {
        return new InterstitialMidpointEmitter(interstitial, continuation);
    }

    public @Override Object invoke(Object scope, Object continuation) {
        return ((InterstitialMidpointEmitter) create((me.M_2) scope, (Rd.f) continuation)).invokeSuspend(Ld.J_2.a);
    }

    public @Override Object invokeSuspend(Object result) {
        Sd.c_2.getCOROUTINE_SUSPENDED();
        Ld.t_2.throwOnFailure(result);
        try {
            MediaEvents mediaEvents = interstitial.mediaEvents;
            // Nothing is sent while mediaEvents is null; an Exception from midpoint() is
            // swallowed, but an Error is not.
            if (mediaEvents != null) {
                mediaEvents.midpoint();
            }
        } catch (Exception ignored) {
        }
        return Ld.J_2.a;
    }
}
