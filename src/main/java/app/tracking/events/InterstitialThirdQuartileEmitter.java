package app.tracking.events;

import com.iab.omid.library.crackletech.adsession.media.MediaEvents;

import tech.jalvalor.cracklertbsdk.vast.ShowInterstitial;

/**
 * Sends the OM third-quartile event for the interstitial's media; create copies only the ad and
 * ignores its value argument.
 */
public final class InterstitialThirdQuartileEmitter extends Td.m_2 implements be.p_2 {

    public final ShowInterstitial interstitial;

    public InterstitialThirdQuartileEmitter(ShowInterstitial interstitial, Rd.f continuation) {
        super(2, continuation);
        this.interstitial = interstitial;
    }

    public @Override Rd.f create(Object value, Rd.f continuation) {
        return new InterstitialThirdQuartileEmitter(interstitial, continuation);
    }

    public @Override Object invoke(Object scope, Object continuation) {
        return ((InterstitialThirdQuartileEmitter) create((me.M_2) scope, (Rd.f) continuation)).invokeSuspend(Ld.J_2.a);
    }

    public @Override Object invokeSuspend(Object result) {
        Sd.c_2.getCOROUTINE_SUSPENDED();
        Ld.t_2.throwOnFailure(result);
        try {
            MediaEvents mediaEvents = interstitial.mediaEvents;
            // Skipped while mediaEvents is null; any Exception from thirdQuartile() is swallowed,
            // but an Error is not.
            if (mediaEvents != null) {
                mediaEvents.thirdQuartile();
            }
        } catch (Exception ignored) {
        }
        return Ld.J_2.a;
    }
}
