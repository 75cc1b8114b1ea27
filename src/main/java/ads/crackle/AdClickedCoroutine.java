/*
 * Forwards an ad click to a CrackleAdListener as a coroutine body, so the notification runs in
 * whichever context the coroutine is launched in. The listener is captured at construction. create
 * copies it into a fresh instance bound to the given completion. invoke builds that instance and
 * runs invokeSuspend at once, and the body finishes without suspending.
 */
package ads.crackle;

import kotlin.ResultKt;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import tech.jalvalor.core_sdk.listener.CrackleAdListener;

public final class AdClickedCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CrackleAdListener $listener;

    public AdClickedCoroutine(CrackleAdListener crackleAdListener, Continuation continuation) {
        super(2, continuation);
        this.$listener = crackleAdListener;
    }

    public final Continuation create(Object value, Continuation completion) {
        return new AdClickedCoroutine(this.$listener, completion);
    }

    public final Object invoke(Object scope, Object continuation) {
        return ((AdClickedCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object value) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows the failure if the body was resumed with a failed Result, before the listener
        // is touched.
        ResultKt.throwOnFailure(value);
        this.$listener.onAdClicked();
        return Unit.INSTANCE;
    }
}
