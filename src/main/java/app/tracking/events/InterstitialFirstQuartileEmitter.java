/*
 * Sends the first-quartile event for a ShowInterstitial to its OMID MediaEvents. It follows the
 * same create, invoke and invokeSuspend path as the other interstitial emitters, and runs to the
 * end in one call because the body never suspends. A null mediaEvents skips the event, and any
 * Exception thrown by the OMID call is dropped so that the caller's coroutine keeps running.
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

public final class InterstitialFirstQuartileEmitter extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Read each time the body runs, so the event goes to whatever MediaEvents the interstitial
     * holds at that moment.
     */
    public final ShowInterstitial interstitial;

    public InterstitialFirstQuartileEmitter(ShowInterstitial interstitial, Continuation continuation) {
        super(2, continuation);
        this.interstitial = interstitial;
    }

    public @Override Continuation create(Object value, Continuation continuation) {
        // Copies the interstitial reference into a new instance tied to the given continuation;
        // the value argument is not used.
        return new InterstitialFirstQuartileEmitter(interstitial, continuation);
    }

    public @Override Object invoke(Object scope, Object continuation) {
        // The scope cast is only a type check; the body runs at once with Unit as its start value.
        return ((InterstitialFirstQuartileEmitter) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public @Override Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows a failure carried in the resume value, so a failed start emits nothing.
        ResultKt.throwOnFailure(result);
        try {
            MediaEvents mediaEvents = interstitial.mediaEvents;
            if (mediaEvents != null) {
                mediaEvents.firstQuartile();
            }
        } catch (Exception ignored) {
        }
        return Unit.INSTANCE;
    }
}
