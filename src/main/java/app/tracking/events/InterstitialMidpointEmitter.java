/*
 * Reports the midpoint of interstitial playback to OMID MediaEvents. The suspend lambda has no
 * suspension points, so a call to invoke creates a copy through create and runs invokeSuspend to
 * completion before returning. The event is skipped if mediaEvents is null. An Exception from OMID
 * is dropped, but an Error still propagates because only Exception is caught.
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

public final class InterstitialMidpointEmitter extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * The reference stays fixed, but the mediaEvents field behind it is read fresh on every run.
     */
    public final ShowInterstitial interstitial;

    public InterstitialMidpointEmitter(ShowInterstitial interstitial, Continuation continuation) {
        super(2, continuation);
        this.interstitial = interstitial;
    }

    public @Override Continuation create(Object value, Continuation continuation) {
        // Gives each launch its own instance bound to the new continuation; the value argument is
        // discarded.
        return new InterstitialMidpointEmitter(interstitial, continuation);
    }

    public @Override Object invoke(Object scope, Object continuation) {
        // The scope cast serves only the lambda's shape; the body starts with Unit.
        return ((InterstitialMidpointEmitter) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public @Override Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows a failure carried by the resume value, so no midpoint is sent after a failed
        // start.
        ResultKt.throwOnFailure(result);
        try {
            MediaEvents mediaEvents = interstitial.mediaEvents;
            if (mediaEvents != null) {
                mediaEvents.midpoint();
            }
        } catch (Exception ignored) {
        }
        return Unit.INSTANCE;
    }
}
