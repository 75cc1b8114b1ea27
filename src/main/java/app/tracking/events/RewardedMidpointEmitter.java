/*
 * Reports the midpoint of rewarded playback to OMID MediaEvents. invoke builds a copy through
 * create and runs the body straight through. The event is skipped if mediaEvents is null. An
 * Exception is dropped, but an Error propagates.
 */
package app.tracking.events;

import com.iab.omid.library.crackletech.adsession.media.MediaEvents;

import tech.jalvalor.cracklertbsdk.vast.ShowRewarded;

public final class RewardedMidpointEmitter extends Td.m_2 implements be.p_2 {

    /**
     * Held by reference so that the current mediaEvents field is used at run time.
     */
    public final ShowRewarded rewarded;

    public RewardedMidpointEmitter(ShowRewarded rewarded, Rd.f continuation) {
        super(2, continuation);
        this.rewarded = rewarded;
    }

    public @Override Rd.f create(Object value, Rd.f continuation) {
        // Each launch gets its own instance bound to the new continuation; the value argument is
        // unused.
        return new RewardedMidpointEmitter(rewarded, continuation);
    }

    public @Override Object invoke(Object scope, Object continuation) {
        // The scope cast only matches the signature; Ld.J_2.a is the start value.
        return ((RewardedMidpointEmitter) create((me.M_2) scope, (Rd.f) continuation)).invokeSuspend(Ld.J_2.a);
    }

    public @Override Object invokeSuspend(Object result) {
        Sd.c_2.getCOROUTINE_SUSPENDED();
        // A failure carried by the resume value is rethrown before midpoint() is sent.
        Ld.t_2.throwOnFailure(result);
        try {
            MediaEvents mediaEvents = rewarded.mediaEvents;
            if (mediaEvents != null) {
                mediaEvents.midpoint();
            }
        } catch (Exception ignored) {
        }
        return Ld.J_2.a;
    }
}
