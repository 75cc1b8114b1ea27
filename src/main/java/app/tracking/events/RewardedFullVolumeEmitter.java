/*
 * Reports full player volume for rewarded playback by passing 1.0f to OMID
 * MediaEvents.volumeChange. invoke creates a copy and runs the body in the same call. A null
 * mediaEvents means no event is sent, and any Exception from OMID is dropped.
 */
package app.tracking.events;

import com.iab.omid.library.crackletech.adsession.media.MediaEvents;

import tech.jalvalor.cracklertbsdk.vast.ShowRewarded;

public final class RewardedFullVolumeEmitter extends Td.m_2 implements be.p_2 {

    /**
     * Held by reference; the mediaEvents field is read when the body runs.
     */
    public final ShowRewarded rewarded;

    public RewardedFullVolumeEmitter(ShowRewarded rewarded, Rd.f continuation) {
        super(2, continuation);
        this.rewarded = rewarded;
    }

    public @Override Rd.f create(Object value, Rd.f continuation) {
        // A new instance is bound to the given continuation on each launch; the value argument is
        // discarded.
        return new RewardedFullVolumeEmitter(rewarded, continuation);
    }

    public @Override Object invoke(Object scope, Object continuation) {
        // Runs the body with Ld.J_2.a, which is also its return value.
        return ((RewardedFullVolumeEmitter) create((me.M_2) scope, (Rd.f) continuation)).invokeSuspend(Ld.J_2.a);
    }

    public @Override Object invokeSuspend(Object result) {
        Sd.c_2.getCOROUTINE_SUSPENDED();
        // A failure carried by the resume value is rethrown before the volume change is sent.
        Ld.t_2.throwOnFailure(result);
        try {
            MediaEvents mediaEvents = rewarded.mediaEvents;
            if (mediaEvents != null) {
                mediaEvents.volumeChange(1.0f);
            }
        } catch (Exception ignored) {
        }
        return Ld.J_2.a;
    }
}
