/*
 * Issues an app open ad request from a coroutine body that never suspends. invoke copies the task
 * through create. invokeSuspend then asks loader.buildAdRequest for a request built from the bid
 * price, markup and extras, and passes it to AppOpenAd.load with a new AdmobAppOpenLoadCallback.
 * Only throws that happen during this call are handled here, and each becomes an onAdFailedToLoad
 * with the loader's internal error.
 */
package ads.crackle;

import kotlin.ResultKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.appopen.AppOpenAd;

import tech.jalvalor.core_sdk.listener.CrackleAdListener;

/**
 * Starts an app open ad load for one bid. Results arrive later through AdmobAppOpenLoadCallback,
 * which gets the same bid, timeout, placement and listener.
 */
public final class LoadAppOpenAdTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String adUnitId;
    public final AdMobAdapter2 loader;
    /**
     * Used twice: it shapes the ad request and is also handed to the load callback.
     */
    public final double bidPrice;
    public final String adMarkup;
    public final Bundle extras;
    public final CrackleAdListener listener;
    public final Context context;
    public final Function1 onRevenue;
    /**
     * Plays no part in building the request; only the load callback receives it.
     */
    public final int timeout;
    public final String placement;

    /**
     * Parameter order differs from field order. adUnitId, adMarkup and placement are all Strings,
     * so swapping them in create still compiles.
     */
    public LoadAppOpenAdTask(double bidPrice, int timeout, Context context, Bundle extras, String adUnitId, String adMarkup, String placement, Continuation continuation, Function1 onRevenue, CrackleAdListener listener, AdMobAdapter2 loader) {
        super(2, continuation);
        this.context = context;
        this.adUnitId = adUnitId;
        this.loader = loader;
        this.bidPrice = bidPrice;
        this.adMarkup = adMarkup;
        this.extras = extras;
        this.timeout = timeout;
        this.placement = placement;
        this.listener = listener;
        this.onRevenue = onRevenue;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object value, Continuation continuation) {
        // Arguments follow the constructor's parameter order, not the field order. adUnitId,
        // adMarkup and placement must stay in that sequence.
        return new LoadAppOpenAdTask(this.bidPrice, this.timeout, this.context, this.extras, this.adUnitId, this.adMarkup, this.placement, continuation, this.onRevenue, this.listener, this.loader);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object continuation) {
        return ((LoadAppOpenAdTask) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        try {
            // The request is built before AppOpenAd.load is entered, so a throw while building
            // skips the load and goes to the catch below.
            AppOpenAd.load(this.context, this.adUnitId, this.loader.buildAdRequest(this.bidPrice, this.adMarkup, this.extras, ""), new AdmobAppOpenLoadCallback(this.bidPrice, this.timeout, this.context, this.placement, this.onRevenue, this.listener, this.loader));
        } catch (java.lang.Throwable th) {
            // The listener gets an error made by the loader, not the caught throwable, so the
            // throwable's details are lost.
            this.listener.onAdFailedToLoad(this.loader.createInternalError());
        }
        return Unit.INSTANCE;
    }
 
}
