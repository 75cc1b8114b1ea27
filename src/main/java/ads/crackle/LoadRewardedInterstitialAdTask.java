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

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import tech.jalvalor.core_sdk.listener.CrackleAdListener;

/**
 * Starts a rewarded interstitial ad load for one bid. Results arrive later through
 * RewardedInterstitialLoadCallback, which gets the same bid, format, placement and listener.
 */
public final class LoadRewardedInterstitialAdTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String adUnitId;
    public final AdMobAdapter2 loader;
    public final double bidPrice;
    public final String adMarkup;
    public final Bundle extras;
    public final CrackleAdListener listener;
    public final Context context;
    public final Function1 loadParams;
    public final int format;
    public final String placement;

    /**
     * Parameter order differs from field order: str is the ad unit id, str2 the markup, str3 the
     * placement. Swapping them in create still compiles.
     */
    public LoadRewardedInterstitialAdTask(double d, int i, Context context, Bundle bundle, String str, String str2, String str3, Continuation continuation, Function1 function1, CrackleAdListener crackleAdListener, AdMobAdapter2 adMobSspAdapter) {
        super(2, continuation);
        this.context = context;
        this.adUnitId = str;
        this.loader = adMobSspAdapter;
        this.bidPrice = d;
        this.adMarkup = str2;
        this.extras = bundle;
        this.listener = crackleAdListener;
        this.format = i;
        this.placement = str3;
        this.loadParams = function1;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new LoadRewardedInterstitialAdTask(this.bidPrice, this.format, this.context, this.extras, this.adUnitId, this.adMarkup, this.placement, continuation, this.loadParams, this.listener, this.loader);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((LoadRewardedInterstitialAdTask) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        try {
            // load requires the library's RewardedInterstitialAdLoadCallback type, hence the cast.
            // buildAdRequest runs first, so a throw there means no load is attempted.
            RewardedInterstitialAd.load(this.context, this.adUnitId, this.loader.buildAdRequest(this.bidPrice, this.adMarkup, this.extras, ""), (RewardedInterstitialAdLoadCallback) new RewardedInterstitialLoadCallback(this.bidPrice, this.format, this.context, this.placement, this.loadParams, this.listener, this.loader));
        } catch (java.lang.Throwable th) {
            // Only synchronous throws land here. Asynchronous load failures go to the callback.
            this.listener.onAdFailedToLoad(this.loader.createInternalError());
        }
        return Unit.INSTANCE;
    }

}
