/*
 * Ends the OMID AdSession held by a ShowInterstitial and then clears the field. It runs as a
 * suspend lambda that never suspends, so invoke creates a copy and finishes the whole body in one
 * call. Both finish() and the clearing sit inside one try that catches Throwable. If finish()
 * throws, the assignment is skipped and adSession keeps its old value.
 */
package app.tracking.events;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import com.iab.omid.library.crackletech.adsession.AdSession;

import tech.jalvalor.cracklertbsdk.vast.ShowInterstitial;

public final class InterstitialSessionFinisher extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * The adSession field behind this reference is both read and written by the body.
     */
    public final ShowInterstitial interstitial;

    public InterstitialSessionFinisher(ShowInterstitial interstitial, Continuation continuation) {
        super(2, continuation);
        this.interstitial = interstitial;
    }

    public @Override Continuation create(Object value, Continuation continuation) {
        // Builds a new instance bound to the given continuation; the value argument is not needed.
        return new InterstitialSessionFinisher(interstitial, continuation);
    }

    public @Override Object invoke(Object scope, Object continuation) {
        InterstitialSessionFinisher interstitialSessionFinisher = (InterstitialSessionFinisher) create((CoroutineScope) scope, (Continuation) continuation);
        // Runs the body with Unit as its start value in the same call, so the session is finished
        // before invoke returns.
        return interstitialSessionFinisher.invokeSuspend(Unit.INSTANCE);
    }

    public @Override Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows a failure carried by the resume value, so the session is left untouched after a
        // failed start.
        ResultKt.throwOnFailure(result);
        try {
            AdSession adSession = interstitial.adSession;
            if (adSession != null) {
                adSession.finish();
            }
            // Clearing the field stops a later run from finishing the same session twice: a second
            // run reads null and skips finish().
            interstitial.adSession = null;
        } catch (Throwable ignored) {
        }
        return Unit.INSTANCE;
    }
}
