/*
 * Records an impression for a ShowRewarded through its OMID AdEvents. invoke creates a copy
 * through create and runs invokeSuspend at once. Unlike the rewarded MediaEvents emitters, this
 * one catches Throwable, so an Error from impressionOccurred is swallowed too.
 */
package app.tracking.events;

import com.iab.omid.library.crackletech.adsession.AdEvents;

import tech.jalvalor.cracklertbsdk.vast.ShowRewarded;

public final class RewardedImpressionEmitter extends Td.m_2 implements be.p_2 {

    /**
     * The adEvents field behind this reference is read only when the body runs.
     */
    public final ShowRewarded rewarded;

    public RewardedImpressionEmitter(ShowRewarded rewarded, Rd.f continuation) {
        super(2, continuation);
        this.rewarded = rewarded;
    }

    public @Override Rd.f create(Object value, Rd.f continuation) {
        // Binds a new instance to the given continuation; the value argument is ignored.
        return new RewardedImpressionEmitter(rewarded, continuation);
    }

    public @Override Object invoke(Object scope, Object continuation) {
        // Starts the body with Ld.J_2.a, the constant it also returns.
        return ((RewardedImpressionEmitter) create((me.M_2) scope, (Rd.f) continuation)).invokeSuspend(Ld.J_2.a);
    }

    public @Override Object invokeSuspend(Object result) {
        Sd.c_2.getCOROUTINE_SUSPENDED();
        // Rethrows a failure carried by the resume value, before any impression is recorded.
        Ld.t_2.throwOnFailure(result);
        try {
            AdEvents adEvents = rewarded.adEvents;
            if (adEvents != null) {
                adEvents.impressionOccurred();
            }
        } catch (Throwable ignored) {
        }
        return Ld.J_2.a;
    }
}
