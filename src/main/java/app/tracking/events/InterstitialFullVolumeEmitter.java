/*
 * Reports that an interstitial's player volume is now full, by passing 1.0f to OMID
 * MediaEvents.volumeChange, on the 0.0f to 1.0f scale that the mute emitter uses at its low end.
 * The suspend lambda never suspends: invoke creates a copy and runs the body in the same call. A
 * null mediaEvents means no event is sent, and any Exception from OMID is swallowed.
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

public final class InterstitialFullVolumeEmitter extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Held by reference so the current mediaEvents field is used at run time.
     */
    public final ShowInterstitial interstitial;

    public InterstitialFullVolumeEmitter(ShowInterstitial interstitial, Continuation continuation) {
        super(2, continuation);
        this.interstitial = interstitial;
    }

    public @Override Continuation create(Object value, Continuation continuation) {
        // A fresh instance per launch keeps each run bound to its own continuation; the value
        // argument is ignored.
        return new InterstitialFullVolumeEmitter(interstitial, continuation);
    }

    public @Override Object invoke(Object scope, Object continuation) {
        // Casts the scope only to match the lambda's signature, then runs the body with Unit.
        return ((InterstitialFullVolumeEmitter) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public @Override Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Stops here with the carried failure if the resume value is one.
        ResultKt.throwOnFailure(result);
        try {
            MediaEvents mediaEvents = interstitial.mediaEvents;
            if (mediaEvents != null) {
                // 1.0f is the top of the volume range; the mute emitter sends 0.0f for the same
                // event.
                mediaEvents.volumeChange(1.0f);
            }
        } catch (Exception ignored) {
        }
        return Unit.INSTANCE;
    }
}
