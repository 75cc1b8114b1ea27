/*
 * Sends the first-quartile event for rewarded playback to OMID MediaEvents. invoke creates a copy
 * through create and runs invokeSuspend directly, so the event goes out before invoke returns. A
 * null mediaEvents skips the event, and an Exception from OMID is swallowed.
 */
package app.tracking.events;

import com.iab.omid.library.crackletech.adsession.media.MediaEvents;

import tech.jalvalor.cracklertbsdk.vast.ShowRewarded;

public final class RewardedFirstQuartileEmitter extends Td.m_2 implements be.p_2 {

    /**
     * Only the reference is kept; mediaEvents is read at run time.
     */
    public final ShowRewarded rewarded;

    public RewardedFirstQuartileEmitter(ShowRewarded rewarded, Rd.f continuation) {
        super(2, continuation);
        this.rewarded = rewarded;
    }

    public @Override Rd.f create(Object value, Rd.f continuation) {
        // Each launch gets a copy tied to its own continuation; the value argument is not used.
        return new RewardedFirstQuartileEmitter(rewarded, continuation);
    }

    public @Override Object invoke(Object scope, Object continuation) {
        // Starts the body with Ld.J_2.a, the same constant the body returns.
        return ((RewardedFirstQuartileEmitter) create((me.M_2) scope, (Rd.f) continuation)).invokeSuspend(Ld.J_2.a);
    }

    public @Override Object invokeSuspend(Object result) {
        Sd.c_2.getCOROUTINE_SUSPENDED();
        // Rethrows a failure carried by the resume value, so nothing is sent after a failed start.
        Ld.t_2.throwOnFailure(result);
        try {
            MediaEvents mediaEvents = rewarded.mediaEvents;
            if (mediaEvents != null) {
                mediaEvents.firstQuartile();
            }
        } catch (Exception e) {
        }
        return Ld.J_2.a;
    }
}
