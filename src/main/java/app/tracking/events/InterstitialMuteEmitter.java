package app.tracking.events;

import com.iab.omid.library.crackletech.adsession.media.MediaEvents;

import tech.jalvalor.cracklertbsdk.vast.ShowInterstitial;

/**
 * Reports the interstitial as muted by sending a player volume of 0.0f to OM.
 */
public final class InterstitialMuteEmitter extends Td.m_2 implements be.p_2 {

    public final ShowInterstitial interstitial;

    public InterstitialMuteEmitter(ShowInterstitial interstitial, Rd.f continuation) {
        super(2, continuation);
        this.interstitial = interstitial;
    }

    public @Override Rd.f create(Object value, Rd.f continuation) {
        return new InterstitialMuteEmitter(interstitial, continuation);
    }

    public @Override Object invoke(Object scope, Object continuation) {
        return ((InterstitialMuteEmitter) create((me.M_2) scope, (Rd.f) continuation)).invokeSuspend(Ld.J_2.a);
    }

    public @Override Object invokeSuspend(Object result) {
        Sd.c_2.getCOROUTINE_SUSPENDED();
        Ld.t_2.throwOnFailure(result);
        try {
            MediaEvents mediaEvents = interstitial.mediaEvents;
            if (mediaEvents != null) {
                // 0.0f is the silent end of the 0.0 to 1.0 volume range, and
                // InterstitialFullVolumeEmitter sends the other end. A null mediaEvents sends
                // nothing, and Exceptions are swallowed.
                mediaEvents.volumeChange(0.0f);
            }
        } catch (Exception ignored) {
        }
        return Ld.J_2.a;
    }
}
