package ads.crackle;

import kotlin.ResultKt;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import android.content.Context;
import android.os.Bundle;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.functions.Function2;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import tech.jalvalor.core_sdk.listener.CrackleAdListener;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

/**
 * Starts a Google Ad Manager interstitial load for the given bid. The load result is delivered
 * through GoogleInterstitialLoadCallback, which receives the same bid, context and listener.
 */
public final class LoadAdManagerInterstitialCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context $context;
    public final String $adUnit;
    public final AdMobAdapter2 $adapter;
    public final double $bidPrice;
    public final String $placement;
    public final Bundle $extras;
    public final CrackleAdListener $listener;
    public final int $adType;
    public final String $bidId;
    public final Function1 $loadCallback;

    /**
     * Parameter order differs from field order. create must pass arguments in this same order,
     * with completion eighth.
     */
    public LoadAdManagerInterstitialCoroutine(double d, int i, Context context, Bundle bundle, String str, String str2, String str3, Continuation continuation, Function1 loadCallback, CrackleAdListener crackleAdListener, AdMobAdapter2 adMobSspAdapter) {
        super(2, continuation);
        this.$bidPrice = d;
        this.$adType = i;
        this.$context = context;
        this.$extras = bundle;
        this.$adUnit = str;
        this.$placement = str2;
        this.$bidId = str3;
        this.$loadCallback = loadCallback;
        this.$listener = crackleAdListener;
        this.$adapter = adMobSspAdapter;
    }

    public final Continuation create(Object value, Continuation completion) {
        return new LoadAdManagerInterstitialCoroutine(this.$bidPrice, this.$adType, this.$context, this.$extras, this.$adUnit, this.$placement, this.$bidId, completion, this.$loadCallback, this.$listener, this.$adapter);
    }

    public final Object invoke(Object p1, Object p2) {
        return ((LoadAdManagerInterstitialCoroutine) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object value) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(value);
        try {
            AdMobAdapter2 instance = AdMobAdapter2.INSTANCE;
            // The request carries the bid price, placement and extras.
            AdManagerAdRequest buildAdRequest = this.$adapter.buildAdRequest(this.$bidPrice, this.$placement, this.$extras, "");
            InterstitialAd.load(this.$context, this.$adUnit, buildAdRequest, new InterstitialLoadCallback(this.$bidPrice, this.$adType, this.$context, this.$bidId, this.$loadCallback, this.$listener, this.$adapter));
        } catch (Throwable th) {
            this.$listener.onAdFailedToLoad(this.$adapter.createInternalError());
        }
        return Unit.INSTANCE;
    }
}
