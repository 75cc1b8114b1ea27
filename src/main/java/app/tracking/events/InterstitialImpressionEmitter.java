package app.tracking.events;

import com.iab.omid.library.crackletech.adsession.AdEvents;

import tech.jalvalor.cracklertbsdk.vast.ShowInterstitial;

/**
 * Sends one OM impression event for the interstitial; create ignores its value argument and copies
 * only the ad.
 */
public final class InterstitialImpressionEmitter extends Td.m_2 implements be.p_2 {

    public final ShowInterstitial interstitial;

    public InterstitialImpressionEmitter(ShowInterstitial interstitial, Rd.f continuation) {
        super(2, continuation);
        this.interstitial = interstitial;
    }

    public @Override Rd.f create(Object value, Rd.f continuation) {
        return new InterstitialImpressionEmitter(interstitial, continuation);
    }

    public @Override Object invoke(Object scope, Object continuation) {
        return ((InterstitialImpressionEmitter) create((me.M_2) scope, (Rd.f) continuation)).invokeSuspend(Ld.J_2.a);
    }

    public @Override Object invokeSuspend(Object result) {
        Sd.c_2.getCOROUTINE_SUSPENDED();
        Ld.t_2.throwOnFailure(result);
        try {
            AdEvents adEvents = interstitial.adEvents;
            // Nothing is reported while adEvents is null; any Throwable from the call, errors
            // included, is swallowed.
            if (adEvents != null) {
                adEvents.impressionOccurred();
            }
        } catch (Throwable ignored) {
        }
        return Ld.J_2.a;
    }
}
