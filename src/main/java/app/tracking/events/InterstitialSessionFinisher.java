package app.tracking.events;

import com.iab.omid.library.crackletech.adsession.AdSession;

import tech.jalvalor.cracklertbsdk.vast.ShowInterstitial;

/**
 * Ends the interstitial's OM session and clears the field so that later runs find nothing to
 * finish.
 */
public final class InterstitialSessionFinisher extends Td.m_2 implements be.p_2 {

    public final ShowInterstitial interstitial;

    public InterstitialSessionFinisher(ShowInterstitial interstitial, Rd.f continuation) {
        super(2, continuation);
        this.interstitial = interstitial;
    }

    public @Override Rd.f create(Object value, Rd.f continuation) {
        return new InterstitialSessionFinisher(interstitial, continuation);
    }

    public @Override Object invoke(Object scope, Object continuation) {
        InterstitialSessionFinisher interstitialSessionFinisher = (InterstitialSessionFinisher) create((me.M_2) scope, (Rd.f) continuation);
        return interstitialSessionFinisher.invokeSuspend(Ld.J_2.a);
    }

    public @Override Object invokeSuspend(Object result) {
        Sd.c_2.getCOROUTINE_SUSPENDED();
        Ld.t_2.throwOnFailure(result);
        try {
            AdSession adSession = interstitial.adSession;
            if (adSession != null) {
                // If finish() throws, the clearing below is skipped and the field keeps the
                // session, and any Throwable is swallowed. With the field already null, only the
                // clearing runs.
                adSession.finish();
            }
            interstitial.adSession = null;
        } catch (Throwable ignored) {
        }
        return Ld.J_2.a;
    }
}
