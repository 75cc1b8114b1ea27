/*
 * Records an ad impression for a ShowInterstitial through its OMID AdEvents. Like the other
 * interstitial emitters it is a suspend lambda whose body never suspends, so invoke, create and
 * invokeSuspend run one after another in a single call. Unlike the MediaEvents emitters that catch
 * Exception, this one catches Throwable, so an Error raised by impressionOccurred is swallowed
 * too.
 */
package app.tracking.events;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import com.iab.omid.library.crackletech.adsession.AdEvents;

import tech.jalvalor.cracklertbsdk.vast.ShowInterstitial;

public final class InterstitialImpressionEmitter extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Only the reference is kept; adEvents is read when the body runs.
     */
    public final ShowInterstitial interstitial;

    public InterstitialImpressionEmitter(ShowInterstitial interstitial, Continuation continuation) {
        super(2, continuation);
        this.interstitial = interstitial;
    }

    public @Override Continuation create(Object value, Continuation continuation) {
        // Builds a new lambda bound to the given continuation; the value argument carries nothing
        // this body needs.
        return new InterstitialImpressionEmitter(interstitial, continuation);
    }

    public @Override Object invoke(Object scope, Object continuation) {
        // The scope is never used past the cast; Unit starts the body.
        return ((InterstitialImpressionEmitter) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public @Override Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Any failure in the resume value is rethrown before the impression is recorded.
        ResultKt.throwOnFailure(result);
        try {
            AdEvents adEvents = interstitial.adEvents;
            if (adEvents != null) {
                // When adEvents is null, no impression is recorded and no error is raised.
                adEvents.impressionOccurred();
            }
        } catch (Throwable ignored) {
        }
        return Unit.INSTANCE;
    }
}
