/*
 * Destroys an Inneractive ad spot inside a coroutine body that never suspends. The spot is held as
 * a plain Object, so any value may be passed. create carries it to a fresh instance, and invoke
 * runs that instance with Unit.
 */
package ads.crackle;

import kotlin.ResultKt;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;

public final class DestroyAdSpotCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Typed as Object; only an InneractiveAdSpot instance is acted on.
     */
    public final Object $adSpot;

    public DestroyAdSpotCoroutine(Object adSpot, Continuation continuation) {
        super(2, continuation);
        this.$adSpot = adSpot;
    }

    public final Continuation create(Object value, Continuation completion) {
        return new DestroyAdSpotCoroutine(this.$adSpot, completion);
    }

    public final Object invoke(Object scope, Object continuation) {
        return ((DestroyAdSpotCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object value) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(value);
        // Any Throwable from destroy is swallowed, so once past the Result check the body
        // completes with Unit and the caller sees no failure.
        try {
            Object adSpot = this.$adSpot;
            // A null or non-spot value fails this check and is skipped without error.
            if (adSpot instanceof InneractiveAdSpot) {
                ((InneractiveAdSpot) adSpot).destroy();
            }
        } catch (Throwable th) {
        }
        return Unit.INSTANCE;
    }
}
