/*
 * Sends the OMID start event for interstitial playback, carrying the media duration and a player
 * volume of 0.0f. The duration is fixed when the lambda is built, and create passes it to each new
 * copy so that every launch reports the same value. The body never suspends, so invoke runs it to
 * the end. A null mediaEvents skips the event, and any Throwable is swallowed.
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

public final class InterstitialStartEmitter extends SuspendLambda implements Function2<Object, Object, Object> {

    public final ShowInterstitial interstitial;
    /**
     * Kept as a double and narrowed to float only at the OMID call, so 30.0 is sent as 30.0f and
     * values beyond float precision are rounded.
     */
    public final double duration;

    public InterstitialStartEmitter(ShowInterstitial interstitial, double duration, Continuation continuation) {
        super(2, continuation);
        this.interstitial = interstitial;
        this.duration = duration;
    }

    public @Override Continuation create(Object value, Continuation continuation) {
        // Passes this.duration along explicitly, because the new instance cannot read it from the
        // value argument, which is ignored.
        return new InterstitialStartEmitter(interstitial, this.duration, continuation);
    }

    public @Override Object invoke(Object scope, Object continuation) {
        // The scope cast only matches the signature; the body starts with Unit.
        return ((InterstitialStartEmitter) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public @Override Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A failed resume value is rethrown before the start event is sent.
        ResultKt.throwOnFailure(result);
        try {
            MediaEvents mediaEvents = interstitial.mediaEvents;
            if (mediaEvents != null) {
                // The second argument, 0.0f, reports the player volume at start as muted.
                mediaEvents.start((float) this.duration, 0.0f);
            }
        } catch (Throwable ignored) {
        }
        return Unit.INSTANCE;
    }
}
