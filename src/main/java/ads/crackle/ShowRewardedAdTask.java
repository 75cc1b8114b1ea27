/*
 * Shows a rewarded ad when it is ready, or tells the listener that showing failed, as a coroutine
 * body that never suspends. invokeSuspend checks the ad's type and readiness, attaches a
 * RewardedAdEventListener built from the listener, adapter, impression callback and reward
 * listener, then calls show. Every path that does not return early, including a throw from the
 * checks, setListener or show, ends in onAdFailedToShow with the adapter's internal error.
 */
package ads.crackle;

import kotlin.ResultKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import android.app.Activity;

import tech.jalvalor.core_sdk.listener.CrackleAdListener;
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener;
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd;

public final class ShowRewardedAdTask extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Typed as Object. Only a CrackleRtbRewardedAd is shown; any other value, including null, goes
     * to the failure path.
     */
    public final Object ad;
    public final Activity activity;
    public final CrackleAdListener listener;
    public final RtbSspAdapter adapter;
    public final Function0 impressionCallback;
    public final CrackleUserRewardListener rewardListener;

    public ShowRewardedAdTask(Object ad, Activity activity, CrackleAdListener listener, RtbSspAdapter adapter, Function0 impressionCallback, CrackleUserRewardListener rewardListener, Continuation continuation) {
        super(2, continuation);
        this.ad = ad;
        this.activity = activity;
        this.listener = listener;
        this.adapter = adapter;
        this.impressionCallback = impressionCallback;
        this.rewardListener = rewardListener;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object value, Continuation continuation) {
        return new ShowRewardedAdTask(this.ad, this.activity, this.listener, this.adapter, this.impressionCallback, this.rewardListener, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object continuation) {
        return ((ShowRewardedAdTask) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override 
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        
        try {
				
        Object obj_ad = this.ad;
        
        // Both checks must pass. A ready ad of another type, or this type when not ready, falls
        // through to the failure report.
        if (obj_ad instanceof CrackleRtbRewardedAd && ((CrackleRtbRewardedAd) obj_ad).isReady()) {
            ((CrackleRtbRewardedAd) this.ad).setListener(new RewardedAdEventListener(this.listener, this.adapter, this.impressionCallback, this.rewardListener));
            ((CrackleRtbRewardedAd) this.ad).show(this.activity);
            // Returning here is the only way to skip the failure report. If show throws after the
            // listener was attached, the failure report still follows.
            return Unit.INSTANCE;
        }
            
        } catch (java.lang.Throwable th) {
        }

        // Ad not ready or showing it failed
        this.listener.onAdFailedToShow(this.adapter.createInternalError());
        
        return Unit.INSTANCE;
    }
}
