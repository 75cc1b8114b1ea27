package tech.jalvalor.core_sdk.ssp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd;
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder;
import tech.jalvalor.core_sdk.core.AdType;
import tech.jalvalor.core_sdk.core.BidCallback;
import tech.jalvalor.core_sdk.core.SdkConfig4;
import tech.jalvalor.core_sdk.listener.CrackleAdListener;
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener;
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener;

/**
 * One supply-side platform (SSP), named by its id ("3", "5", "6", "10", ...). A load caches the ad
 * through SspManager.cacheAd and then tells the listener; onImpression and onRevenue report to the
 * SDK's stats, onRevenue with the price paid.
 */
public interface SSP {
    String getName();

    boolean isBannerAdSupported(AdType adFormat);

    boolean isInterstitialSupported();

    boolean isRewardedSupported();

    boolean isRewardedInterstitialSupported();

    boolean isNativeAdSupported();

    boolean isAppOpenSupported();

    boolean isDefaultAdUnitExists();

    boolean isBidSupported();

    boolean canSetFloorPrice();

    boolean isCachingSupported();

    void registerWebView(WebView webView);

    void init(Context context, String appKey, SdkConfig4 initializationInfo, Function0<Unit> initComplete);

    void getBid(Context context, String adUnitId, AdType adFormat, double floorPrice, boolean enableRefresh,
                String crackleAdId, BidCallback bidCallback);

    void loadBannerAd(Context context, String adUnitId, List<AdType> adFormat, CrackleAdViewAdListener listener,
                      Function0<Unit> onAdImpression, Function1<Double, Unit> onRevenuePaid, double floorPrice,
                      Object bid, String adMarkup, int loadTimeout, Function0<Unit> onAdClicked, Bundle extras,
                      int timeoutMs, boolean enableRefresh, String crackleAdId);

    void loadUnifiedAd(Context context, String adUnitId, List<AdType> adFormat, CrackleAdViewAdListener listener,
                       Function0<Unit> onAdImpression, Function1<Double, Unit> onRevenuePaid, double floorPrice,
                       Object bid, String adMarkup, int loadTimeout, Function0<Unit> onAdClicked, Bundle extras,
                       int timeoutMs, boolean enableRefresh, String crackleAdId, String medium);

    void loadNativeAd(Context context, String adUnitId, CrackleAdViewAdListener listener,
                      Function0<Unit> onAdImpression, Function1<Double, Unit> onRevenuePaid, double floorPrice,
                      Object bid, String adMarkup, int loadTimeout, Bundle extras, int timeoutMs, String crackleAdId);

    void loadInterstitialAd(Context context, String adUnitId, CrackleAdListener listener,
                            Function0<Unit> onAdImpression, Function1<Double, Unit> onRevenuePaid, double floorPrice,
                            Object bid, String adMarkup, int loadTimeout, Bundle extras, int timeoutMs, String crackleAdId);

    void loadAppOpenAd(Context context, String adUnitId, CrackleAdListener listener,
                       Function0<Unit> onAdImpression, Function1<Double, Unit> onRevenuePaid, double floorPrice,
                       Object bid, String adMarkup, int loadTimeout, Bundle extras, int timeoutMs, String crackleAdId);

    void loadRewardedAd(Context context, String adUnitId, CrackleAdListener listener,
                        CrackleUserRewardListener rewardListener, Function0<Unit> onAdImpression,
                        Function1<Double, Unit> onRevenuePaid, double floorPrice, Object bid, String adMarkup,
                        int loadTimeout, Bundle extras, int timeoutMs, String crackleAdId);

    void loadRewardedInterstitialAd(Context context, String adUnitId, CrackleAdListener listener,
                                    CrackleUserRewardListener rewardListener, Function0<Unit> onAdImpression,
                                    Function1<Double, Unit> onRevenuePaid, double floorPrice, Object bid,
                                    String adMarkup, int loadTimeout, Bundle extras, int timeoutMs, String crackleAdId);

    void showInterstitialAd(Activity activity, Object ad, CrackleAdListener listener, Function0<Unit> onAdImpression,
                            Function1<Double, Unit> onRevenuePaid);

    void showAppOpenAd(Activity activity, Object ad, CrackleAdListener listener, Function0<Unit> onAdImpression,
                       Function1<Double, Unit> onRevenuePaid);

    void showRewardedAd(Activity activity, Object ad, CrackleAdListener listener, CrackleUserRewardListener rewardListener,
                        Function0<Unit> onAdImpression, Function1<Double, Unit> onRevenuePaid);

    void showRewardedInterstitialAd(Activity activity, Object ad, CrackleAdListener listener,
                                    CrackleUserRewardListener rewardListener, Function0<Unit> onAdImpression,
                                    Function1<Double, Unit> onRevenuePaid);

    ViewGroup showNativeAd(Context context, CrackleNativeAd ad, CrackleNativeAdViewBinder binder);

    ViewGroup showMaxNativeAd(Context context, CrackleNativeAd ad, View templateView, ViewGroup container,
                              View iconView, List<View> clickableViews);

    void destroyBannerAd(Object ad);

    void destroyNativeAd(CrackleNativeAd ad);
}
