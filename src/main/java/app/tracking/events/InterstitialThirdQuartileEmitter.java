/*
 * Reports the third quartile of interstitial playback to OMID MediaEvents. It works like the other
 * quartile emitters: invoke creates a copy through create and runs invokeSuspend at once, and the
 * body finishes without suspending. A null mediaEvents skips the event. An Exception from OMID is
 * dropped, while an Error, which is not caught, still propagates.
 */
package app.tracking.events;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import com.iab.omid.library.crackletech.adsession.media.MediaEvents;

import tech.jalvalor.cracklertbsdk.vast.ShowInterstitial;

public final class InterstitialThirdQuartileEmitter extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Held by reference so that the current mediaEvents field is read when the body runs.
     */
    public final ShowInterstitial interstitial;

    public InterstitialThirdQuartileEmitter(ShowInterstitial interstitial, Continuation continuation) {
        super(2, continuation);
        this.interstitial = interstitial;
    }

    public @Override Continuation create(Object value, Continuation continuation) {
        // Each launch gets its own instance bound to the new continuation; the value argument is
        // discarded.
        return new InterstitialThirdQuartileEmitter(interstitial, continuation);
    }

    public @Override Object invoke(Object scope, Object continuation) {
        // Casts the scope only for the lambda's shape; Unit is passed in as the start value.
        return ((InterstitialThirdQuartileEmitter) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public @Override Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows a failure carried by the resume value, so no quartile is sent after a failed
        // start.
        ResultKt.throwOnFailure(result);
        try {
            MediaEvents mediaEvents = interstitial.mediaEvents;
            if (mediaEvents != null) {
                mediaEvents.thirdQuartile();
            }
        } catch (Exception ignored) {
        }
        return Unit.INSTANCE;
    }
}
