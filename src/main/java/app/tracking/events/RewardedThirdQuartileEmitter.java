/*
 * Reports the third quartile of rewarded playback to OMID MediaEvents. invoke creates a copy
 * through create and runs invokeSuspend directly. The event is skipped when mediaEvents is null.
 * An Exception from OMID is dropped, while an Error still propagates.
 */
package app.tracking.events;

import com.iab.omid.library.crackletech.adsession.media.MediaEvents;

import tech.jalvalor.cracklertbsdk.vast.ShowRewarded;

public final class RewardedThirdQuartileEmitter extends Td.m_2 implements be.p_2 {

    /**
     * Held by reference so that mediaEvents is read when the body runs.
     */
    public final ShowRewarded rewarded;

    public RewardedThirdQuartileEmitter(ShowRewarded rewarded, Rd.f continuation) {
        super(2, continuation);
        this.rewarded = rewarded;
    }

    public @Override Rd.f create(Object value, Rd.f continuation) {
        // Each launch gets its own instance bound to the new continuation; the value argument is
        // unused.
        return new RewardedThirdQuartileEmitter(rewarded, continuation);
    }

    public @Override Object invoke(Object scope, Object continuation) {
        // Starts the body with Ld.J_2.a, which is also its return value.
        return ((RewardedThirdQuartileEmitter) create((me.M_2) scope, (Rd.f) continuation)).invokeSuspend(Ld.J_2.a);
    }

    public @Override Object invokeSuspend(Object result) {
        Sd.c_2.getCOROUTINE_SUSPENDED();
        // Rethrows a failure carried by the resume value, so no quartile is sent after a failed
        // start.
        Ld.t_2.throwOnFailure(result);
        try {
            MediaEvents mediaEvents = rewarded.mediaEvents;
            if (mediaEvents != null) {
                mediaEvents.thirdQuartile();
            }
        } catch (Exception ignored) {
        }
        return Ld.J_2.a;
    }
}
