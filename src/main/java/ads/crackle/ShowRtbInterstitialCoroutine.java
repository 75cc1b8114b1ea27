/*
 * Shows a ready RTB interstitial from inside a coroutine body that does not suspend. If the
 * captured ad is a CrackleRtbInterstitialAd reporting ready, it gets a fresh
 * RtbInterstitialListener2 wrapping the listener, adapter and show callback, and is then shown on
 * the activity. Otherwise, including when an exception is thrown along the way, the listener
 * receives the adapter's internal error as a show failure. create copies the five captured values
 * to a new instance, and invoke runs it with Unit.
 */
package ads.crackle;

import kotlin.ResultKt;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import android.app.Activity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import tech.jalvalor.core_sdk.listener.CrackleAdListener;
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd;

public final class ShowRtbInterstitialCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Object $ad;
    public final Activity $activity;
    public final CrackleAdListener $listener;
    public final RtbSspAdapter $adapter;
    public final Function0 $showCallback;

    public ShowRtbInterstitialCoroutine(Object ad, Activity activity, CrackleAdListener listener, RtbSspAdapter adapter, Function0 showCallback, Continuation continuation) {
        super(2, continuation);
        this.$ad = ad;
        this.$activity = activity;
        this.$listener = listener;
        this.$adapter = adapter;
        this.$showCallback = showCallback;
    }

    public final Continuation create(Object value, Continuation completion) {
        return new ShowRtbInterstitialCoroutine(this.$ad, this.$activity, this.$listener, this.$adapter, this.$showCallback, completion);
    }

    public final Object invoke(Object scope, Object continuation) {
        return ((ShowRtbInterstitialCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object value) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(value);
        try {
            Object ad = this.$ad;
            // A null ad, a different type or an ad that is not ready all fall through to the
            // failure report below.
            if (ad instanceof CrackleRtbInterstitialAd && ((CrackleRtbInterstitialAd) ad).isReady()) {
                ((CrackleRtbInterstitialAd) this.$ad).setListener(new RtbInterstitialListener2(this.$listener, this.$adapter, this.$showCallback));
                ((CrackleRtbInterstitialAd) this.$ad).show(this.$activity);
                // Returning here keeps a successful show from also reaching the failure report.
                return Unit.INSTANCE;
            }
        } catch (Throwable th) {
        }
        // Reached both on a failed check and on a thrown exception. If show throws after
        // setListener, the ad keeps the new listener while this failure is also reported.
        this.$listener.onAdFailedToShow(this.$adapter.createInternalError());
        return Unit.INSTANCE;
    }
}
