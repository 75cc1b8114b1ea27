/*
 * Reports a load failure to a CrackleAdListener inside a coroutine body that does not suspend. It
 * turns the RTB SDK's AdError into the core SDK's AdsError by copying the code and message. create
 * copies both captured values to a fresh instance, and invoke runs it with Unit.
 */
package ads.crackle;

import kotlin.ResultKt;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import tech.jalvalor.core_sdk.AdsError;
import tech.jalvalor.core_sdk.listener.CrackleAdListener;
import tech.jalvalor.cracklertbsdk.error.AdError;

public final class FailedToLoadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CrackleAdListener $listener;
    public final AdError $error;

    public FailedToLoadCoroutine(CrackleAdListener crackleAdListener, AdError adError, Continuation continuation) {
        super(2, continuation);
        this.$listener = crackleAdListener;
        this.$error = adError;
    }

    public final Continuation create(Object value, Continuation completion) {
        return new FailedToLoadCoroutine(this.$listener, this.$error, completion);
    }

    public final Object invoke(Object scope, Object continuation) {
        return ((FailedToLoadCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object value) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(value);
        // There is no catch here, so an exception from the error getters or from the listener
        // propagates out of the coroutine.
        this.$listener.onAdFailedToLoad(new AdsError(this.$error.getCode(), this.$error.getMessage()));
        return Unit.INSTANCE;
    }
}
