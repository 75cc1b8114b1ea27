/*
 * Reports a failed show to the listener from inside a coroutine, using an error the adapter builds
 * on demand. invoke makes a copy bound to the continuation and runs invokeSuspend, which never
 * suspends.
 */
package ads.crackle;

import kotlin.ResultKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import tech.jalvalor.core_sdk.listener.CrackleAdListener;

public final class NotifyAdShowFailedTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CrackleAdListener listener;
    /**
     * Supplies the error through createInternalError; nothing else is read from it.
     */
    public final RtbSspAdapter adapter;

    public NotifyAdShowFailedTask(CrackleAdListener listener, RtbSspAdapter adapter, Continuation continuation) {
        super(2, continuation);
        this.listener = listener;
        this.adapter = adapter;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object value, Continuation continuation) {
        return new NotifyAdShowFailedTask(this.listener, this.adapter, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object completion) {
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        Continuation continuation = (Continuation) completion;
        return new NotifyAdShowFailedTask(this.listener, this.adapter, continuation).invokeSuspend(Unit.INSTANCE);
    }

    @Override 
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        // The body matches NotifyAdShowFailedCallbackTask. Nothing is caught, so a throw fails the
        // coroutine.
        this.listener.onAdFailedToShow(this.adapter.createInternalError());
        return Unit.INSTANCE;
    }

}
