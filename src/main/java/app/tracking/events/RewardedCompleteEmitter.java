/*
 * Reports playback completion for a ShowRewarded to its OMID MediaEvents. invoke builds a fresh
 * instance through create and runs invokeSuspend in the same call. The event is skipped when
 * mediaEvents is null, and any Exception from OMID is dropped.
 */
package app.tracking.events;

import com.iab.omid.library.crackletech.adsession.media.MediaEvents;

import tech.jalvalor.cracklertbsdk.vast.ShowRewarded;

public final class RewardedCompleteEmitter extends Td.m_2 implements be.p_2 {

    /**
     * The mediaEvents field behind this reference is read when the body runs.
     */
    public final ShowRewarded rewarded;

    public RewardedCompleteEmitter(ShowRewarded rewarded, Rd.f continuation) {
        super(2, continuation);
        this.rewarded = rewarded;
    }

    public @Override Rd.f create(Object value, Rd.f continuation) {
        // Binds a new instance to the given continuation; the value argument is ignored.
        return new RewardedCompleteEmitter(rewarded, continuation);
    }

    public @Override Object invoke(Object scope, Object continuation) {
        // Ld.J_2.a is the start value; invokeSuspend returns the same constant when it finishes.
        return ((RewardedCompleteEmitter) create((me.M_2) scope, (Rd.f) continuation)).invokeSuspend(Ld.J_2.a);
    }

    public @Override Object invokeSuspend(Object result) {
        Sd.c_2.getCOROUTINE_SUSPENDED();
        // A failed resume value is rethrown before complete() is sent.
        Ld.t_2.throwOnFailure(result);
        try {
            MediaEvents mediaEvents = rewarded.mediaEvents;
            if (mediaEvents != null) {
                mediaEvents.complete();
            }
        } catch (Exception ignored) {
        }
        return Ld.J_2.a;
    }
}
