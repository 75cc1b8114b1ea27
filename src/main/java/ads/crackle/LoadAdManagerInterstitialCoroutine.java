/*
 * Issues a Google Mobile Ads interstitial load from inside a coroutine body, using a request that
 * the AdMobAdapter2 builds from the bid price, markup and extras. Ten values are captured at
 * construction, and create passes all of them to a fresh instance bound to the completion. invoke
 * runs that instance with Unit. The body never suspends and returns as soon as the load call has
 * been made. A failure thrown while building or starting the request is reported to the listener
 * immediately.
 */
package ads.crackle;

import kotlin.ResultKt;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import android.content.Context;
import android.os.Bundle;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.functions.Function2;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import tech.jalvalor.core_sdk.listener.CrackleAdListener;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

/**
 * Starts a Google Ad Manager interstitial load for the given bid. The load result is delivered
 * through InterstitialLoadCallback, which receives the same bid, context and listener.
 */
public final class LoadAdManagerInterstitialCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context $context;
    public final String $adUnit;
    public final AdMobAdapter2 $adapter;
    /**
     * Price of the bid, used both by the request builder and by the callback.
     */
    public final double $bidPrice;
    /**
     * Markup handed to buildAdRequest alongside the price and extras.
     */
    public final String $adMarkup;
    public final Bundle $extras;
    public final CrackleAdListener $listener;
    /**
     * Not used by the request here; it is only handed on to the callback.
     */
    public final int $timeout;
    public final String $placement;
    /**
     * Revenue hook handed to the callback; this class never calls it.
     */
    public final Function1 $onRevenue;

    /**
     * The argument order differs from the field order. create must pass values in this constructor
     * order, or values of the same type would be swapped silently, for example the three Strings
     * adUnit, adMarkup and placement.
     */
    public LoadAdManagerInterstitialCoroutine(double bidPrice, int timeout, Context context, Bundle extras, String adUnit, String adMarkup, String placement, Continuation continuation, Function1 onRevenue, CrackleAdListener listener, AdMobAdapter2 adapter) {
        super(2, continuation);
        this.$bidPrice = bidPrice;
        this.$timeout = timeout;
        this.$context = context;
        this.$extras = extras;
        this.$adUnit = adUnit;
        this.$adMarkup = adMarkup;
        this.$placement = placement;
        this.$onRevenue = onRevenue;
        this.$listener = listener;
        this.$adapter = adapter;
    }

    public final Continuation create(Object value, Continuation completion) {
        return new LoadAdManagerInterstitialCoroutine(this.$bidPrice, this.$timeout, this.$context, this.$extras, this.$adUnit, this.$adMarkup, this.$placement, completion, this.$onRevenue, this.$listener, this.$adapter);
    }

    public final Object invoke(Object scope, Object continuation) {
        return ((LoadAdManagerInterstitialCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object value) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(value);
        try {
            // The request carries the bid price and extras.
            InterstitialAd.load(this.$context, this.$adUnit, this.$adapter.buildAdRequest(this.$bidPrice, this.$adMarkup, this.$extras, ""), new InterstitialLoadCallback(this.$bidPrice, this.$timeout, this.$context, this.$placement, this.$onRevenue, this.$listener, this.$adapter));
        } catch (Throwable th) {
            // Anything thrown by buildAdRequest or the load call becomes the adapter's internal
            // error on the listener, instead of failing the coroutine.
            this.$listener.onAdFailedToLoad(this.$adapter.createInternalError());
        }
        return Unit.INSTANCE;
    }
}
