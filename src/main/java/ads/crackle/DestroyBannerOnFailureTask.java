/*
 * Handles a failed banner load by destroying the banner view and then reporting the failure to the
 * ad listener, as a coroutine body that never suspends. invoke gets a copy tied to the new
 * continuation through create and then runs invokeSuspend with Unit.
 */
package ads.crackle;

import kotlin.ResultKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import tech.jalvalor.core_sdk.AdsError;
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener;
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbBannerView;
import tech.jalvalor.cracklertbsdk.error.AdError;

public final class DestroyBannerOnFailureTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CrackleRtbBannerView bannerView;
    public final CrackleAdViewAdListener listener;
    public final AdError error;

    public DestroyBannerOnFailureTask(CrackleRtbBannerView crackleRtbBannerView, CrackleAdViewAdListener crackleAdViewAdListener, AdError adError, Continuation continuation) {
        super(2, continuation);
        this.bannerView = crackleRtbBannerView;
        this.listener = crackleAdViewAdListener;
        this.error = adError;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object value, Continuation continuation) {
        return new DestroyBannerOnFailureTask(this.bannerView, this.listener, this.error, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object continuation) {
        return ((DestroyBannerOnFailureTask) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);

        // The banner is destroyed before the listener hears of the failure. There is no try block
        // here, so a throw from destroy skips the callback and fails the coroutine.
        this.bannerView.destroy();
        // The SDK's AdError is mapped to the core AdsError, and only its code and message are
        // carried over.
        this.listener.onAdFailedToLoad(new AdsError(this.error.getCode(), this.error.getMessage()));

        return Unit.INSTANCE;
    }
}
