package app.tracking.events;

import com.iab.omid.library.crackletech.adsession.media.MediaEvents;

import tech.jalvalor.cracklertbsdk.vast.ShowInterstitial;

/**
 * Sends the OM start event for the interstitial with the duration captured at construction; create
 * passes both the ad and that duration on.
 */
public final class InterstitialStartEmitter extends Td.m_2 implements be.p_2 {

    public final ShowInterstitial interstitial;
    public final double duration;

    public InterstitialStartEmitter(ShowInterstitial interstitial, double duration, Rd.f continuation) {
        super(2, continuation);
        this.interstitial = interstitial;
        this.duration = duration;
    }

    public @Override Rd.f create(Object value, Rd.f continuation) {
        return new InterstitialStartEmitter(interstitial, this.duration, continuation);
    }

    public @Override Object invoke(Object scope, Object continuation) {
        return ((InterstitialStartEmitter) create((me.M_2) scope, (Rd.f) continuation)).invokeSuspend(Ld.J_2.a);
    }

    public @Override Object invokeSuspend(Object result) {
        Sd.c_2.getCOROUTINE_SUSPENDED();
        Ld.t_2.throwOnFailure(result);
        try {
            MediaEvents mediaEvents = interstitial.mediaEvents;
            if (mediaEvents != null) {
                // The double duration is narrowed to float, so 15.0 becomes 15.0f, and the second
                // argument reports a player volume of 0.0f. Any Throwable is swallowed.
                mediaEvents.start((float) this.duration, 0.0f);
            }
        } catch (Throwable ignored) {
        }
        return Ld.J_2.a;
    }
}
