/*
 * Runs a show callback as the body of a coroutine that never suspends, so the callback executes in
 * the context the coroutine is launched in. create binds the captured callback to a fresh
 * completion, and invoke runs that instance at once with Unit.
 */
package ads.crackle;

import kotlin.ResultKt;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

public final class ShowAdCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function0 showCallback;

    public ShowAdCoroutine(Function0 showCallback, Continuation continuation) {
        super(2, continuation);
        this.showCallback = showCallback;
    }

    public final Continuation create(Object value, Continuation completion) {
        return new ShowAdCoroutine(this.showCallback, completion);
    }

    public final Object invoke(Object scope, Object continuation) {
        return ((ShowAdCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object value) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(value);
        // The callback's result is dropped, and any exception it throws is not caught.
        this.showCallback.invoke();
        return Unit.INSTANCE;
    }
}
