/*
 * Runs an arbitrary no-argument callback as a coroutine body, so any Function0 can be executed in
 * the context the coroutine is launched in. create binds the captured callback to a new
 * completion, and invoke runs it straight away with Unit. The callback's return value is
 * discarded.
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

public final class InvokeCallbackCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function0 $callback;

    public InvokeCallbackCoroutine(Function0 callback, Continuation continuation) {
        super(2, continuation);
        this.$callback = callback;
    }

    public final Continuation create(Object value, Continuation completion) {
        return new InvokeCallbackCoroutine(this.$callback, completion);
    }

    public final Object invoke(Object scope, Object continuation) {
        return ((InvokeCallbackCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object value) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(value);
        // Exceptions thrown by the callback are not caught and end the coroutine with that
        // failure.
        this.$callback.invoke();
        return Unit.INSTANCE;
    }
}
