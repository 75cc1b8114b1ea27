/*
 * Reports an interstitial's player as muted by passing 0.0f to OMID MediaEvents.volumeChange, the
 * low end of the range whose top, 1.0f, is sent by the full-volume emitter. invoke creates a copy
 * and runs the body in the same call, because the body never suspends. A null mediaEvents skips
 * the event, and any Exception from OMID is swallowed.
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

public final class InterstitialMuteEmitter extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Held by reference; the mediaEvents field is read only when the body runs.
     */
    public final ShowInterstitial interstitial;

    public InterstitialMuteEmitter(ShowInterstitial interstitial, Continuation continuation) {
        super(2, continuation);
        this.interstitial = interstitial;
    }

    public @Override Continuation create(Object value, Continuation continuation) {
        // A new instance is bound to the given continuation on each launch; the value argument is
        // unused.
        return new InterstitialMuteEmitter(interstitial, continuation);
    }

    public @Override Object invoke(Object scope, Object continuation) {
        // The scope cast only matches the signature; Unit is the start value for the body.
        return ((InterstitialMuteEmitter) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public @Override Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A failed resume value is rethrown here, before any volume change is reported.
        ResultKt.throwOnFailure(result);
        try {
            MediaEvents mediaEvents = interstitial.mediaEvents;
            if (mediaEvents != null) {
                // 0.0f marks the player as muted.
                mediaEvents.volumeChange(0.0f);
            }
        } catch (Exception ignored) {
        }
        return Unit.INSTANCE;
    }
}
