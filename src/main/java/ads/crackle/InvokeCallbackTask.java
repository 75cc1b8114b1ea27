/*
 * Runs a no-argument callback as a coroutine body, so the dispatcher the caller launches on
 * decides the thread. invoke builds a fresh copy bound to the continuation and calls
 * invokeSuspend, which never suspends.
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

public final class InvokeCallbackTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function0 action;

    public InvokeCallbackTask(Function0 action, Continuation continuation) {
        super(2, continuation);
        this.action = action;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object value, Continuation continuation) {
        return new InvokeCallbackTask(this.action, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object completion) {
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        Continuation continuation = (Continuation) completion;
        return new InvokeCallbackTask(this.action, continuation).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        // With no try block, anything the action throws propagates out of invokeSuspend and fails
        // the coroutine. The action's return value is discarded.
        this.action.invoke();
        return Unit.INSTANCE;
    }

}
