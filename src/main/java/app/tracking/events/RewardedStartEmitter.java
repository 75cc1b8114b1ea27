/*
 * Sends the OMID start event for rewarded playback, with the stored duration and a player volume
 * of 0.0f. create copies duration into each new instance, so every launch reports the value given
 * at construction. A null mediaEvents skips the event, and any Throwable is swallowed.
 */
package app.tracking.events;

import com.iab.omid.library.crackletech.adsession.media.MediaEvents;

import tech.jalvalor.cracklertbsdk.vast.ShowRewarded;

public final class RewardedStartEmitter extends Td.m_2 implements be.p_2 {

    public final ShowRewarded rewarded;
    /**
     * Stored as a double and narrowed to float at the OMID call, so 15.0 is sent as 15.0f.
     */
    public final double duration;

    public RewardedStartEmitter(ShowRewarded rewarded, double duration, Rd.f continuation) {
        super(2, continuation);
        this.rewarded = rewarded;
        this.duration = duration;
    }

    public @Override Rd.f create(Object value, Rd.f continuation) {
        // Passes duration along explicitly, because the value argument is ignored.
        return new RewardedStartEmitter(rewarded, duration, continuation);
    }

    public @Override Object invoke(Object scope, Object continuation) {
        // Runs the body at once with Ld.J_2.a, the same constant it returns.
        return ((RewardedStartEmitter) create((me.M_2) scope, (Rd.f) continuation)).invokeSuspend(Ld.J_2.a);
    }

    public @Override Object invokeSuspend(Object result) {
        Sd.c_2.getCOROUTINE_SUSPENDED();
        Ld.t_2.throwOnFailure(result);
        try {
            MediaEvents mediaEvents = rewarded.mediaEvents;
            if (mediaEvents != null) {
                // The second argument, 0.0f, reports the player volume at start as muted.
                mediaEvents.start((float) duration, 0.0f);
            }
        } catch (Throwable ignored) {
        }
        return Ld.J_2.a;
    }
}
