/*
 * Reports a failed load to the listener as a coroutine body that never suspends, converting the
 * SDK's AdError into the core AdsError first. invoke builds a copy bound to the continuation and
 * calls invokeSuspend directly.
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
import tech.jalvalor.core_sdk.listener.CrackleAdListener;
import tech.jalvalor.cracklertbsdk.error.AdError;

public final class NotifyAdLoadFailedTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CrackleAdListener listener;
    /**
     * Kept until the task runs; only its code and message are read.
     */
    public final AdError error;

    public NotifyAdLoadFailedTask(CrackleAdListener crackleAdListener, AdError adError, Continuation continuation) {
        super(2, continuation);
        this.listener = crackleAdListener;
        this.error = adError;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object value, Continuation continuation) {
        return new NotifyAdLoadFailedTask(this.listener, this.error, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object completion) {
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        Continuation continuation = (Continuation) completion;
        return new NotifyAdLoadFailedTask(this.listener, this.error, continuation).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        // Conversion and callback share one expression with no try, so a throw from either fails
        // the coroutine.
        this.listener.onAdFailedToLoad(new AdsError(this.error.getCode(), this.error.getMessage()));
        return Unit.INSTANCE;
    }
}
