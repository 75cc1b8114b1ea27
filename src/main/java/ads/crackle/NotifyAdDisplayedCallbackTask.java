/*
 * Forwards an ad display event to the listener as a coroutine body, letting the launching
 * dispatcher choose the thread. invoke builds a new copy bound to the continuation and calls
 * invokeSuspend at once, and the body never suspends.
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

public final class NotifyAdDisplayedCallbackTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CrackleAdListener listener;

    public NotifyAdDisplayedCallbackTask(CrackleAdListener crackleAdListener, Continuation continuation) {
        super(2, continuation);
        this.listener = crackleAdListener;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object value, Continuation continuation) {
        return new NotifyAdDisplayedCallbackTask(this.listener, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object completion) {
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        Continuation continuation = (Continuation) completion;
        
        return new NotifyAdDisplayedCallbackTask(this.listener, continuation).invokeSuspend(Unit.INSTANCE);
    }

    @Override 
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        // The body matches NotifyAdDisplayedTask. A throw from onAdDisplayed is not caught and
        // fails the coroutine.
        this.listener.onAdDisplayed();
        return Unit.INSTANCE;
    }

}
