/*
 * Finishes the OMID AdSession held by a ShowRewarded and then clears the field. invoke creates a
 * copy and runs the body in one call. The try catches only Exception, so an Error from finish()
 * propagates. If finish() throws, adSession is not cleared.
 */
package app.tracking.events;

import com.iab.omid.library.crackletech.adsession.AdSession;

import tech.jalvalor.cracklertbsdk.vast.ShowRewarded;

public final class RewardedSessionFinisher extends Td.m_2 implements be.p_2 {

    /**
     * The adSession field behind this reference is both read and written by the body.
     */
    public final ShowRewarded rewarded;

    public RewardedSessionFinisher(ShowRewarded rewarded, Rd.f continuation) {
        super(2, continuation);
        this.rewarded = rewarded;
    }

    public @Override Rd.f create(Object value, Rd.f continuation) {
        // Binds a new instance to the given continuation; the value argument is discarded.
        return new RewardedSessionFinisher(rewarded, continuation);
    }

    public @Override Object invoke(Object scope, Object continuation) {
        // Runs the body with Ld.J_2.a, so the session is finished before invoke returns.
        return ((RewardedSessionFinisher) create((me.M_2) scope, (Rd.f) continuation)).invokeSuspend(Ld.J_2.a);
    }

    public @Override Object invokeSuspend(Object result) {
        Sd.c_2.getCOROUTINE_SUSPENDED();
        Ld.t_2.throwOnFailure(result);
        try {
            AdSession adSession = rewarded.adSession;
            if (adSession != null) {
                adSession.finish();
            }
            // After the field is cleared, a second run reads null and skips finish().
            rewarded.adSession = null;
        } catch (Exception e) {
        }
        return Ld.J_2.a;
    }
}
