// Stand-in for the PubMatic OpenWrap SDK (not served): the entry a mediation adapter calls for its bidding signal.
// For AppLovin MAX it hands over to the ALMAX adapter's generator (found by class name, as the SDK does); for AdMob it
// builds the impression from the AdMob adapter's video and native request parts.
package com.pubmatic.sdk.openwrap.core.signal;

import android.content.Context;

import com.pubmatic.sdk.common.POBAdFormat;
import com.pubmatic.sdk.common.POBAdSize;
import com.pubmatic.sdk.common.POBInstanceProvider;
import com.pubmatic.sdk.common.utility.POBUtils;
import com.pubmatic.sdk.openwrap.core.POBBanner;
import com.pubmatic.sdk.openwrap.core.POBImpression;
import com.pubmatic.sdk.openwrap.core.POBRequest;
import com.pubmatic.sdk.openwrap.core.POBVideo;
import com.pubmatic.sdk.openwrap.core.signal.admob.POBAdMobNative;
import com.pubmatic.sdk.openwrap.core.signal.admob.POBAdMobVideo;

import java.util.UUID;

public final class POBSignalGenerator {
    static final String ALMAX_GENERATOR = "com.pubmatic.sdk.openwrap.core.signal.POBALMAXSignalGenerator";

    private POBSignalGenerator() { }

    public static String generateSignal(Context context, POBBiddingHost biddingHost, POBSignalConfig config) {
        if (biddingHost == POBBiddingHost.ALMAX) {
            try {
                POBSignalGeneration generator = (POBSignalGeneration) Class.forName(ALMAX_GENERATOR).getDeclaredConstructor().newInstance();
                return generator.generateSignal(context, config);
            } catch (ReflectiveOperationException e) {
                return "";
            }
        }
        return adMobSignal(context, config);
    }

    private static String adMobSignal(Context context, POBSignalConfig config) {
        POBAdFormat format = config.getAdFormat();
        POBImpression impression = new POBImpression(UUID.randomUUID().toString(), "");
        impression.setRewarded(format == POBAdFormat.REWARDEDAD);
        impression.setInterstitial(format == POBAdFormat.INTERSTITIAL || format == POBAdFormat.REWARDEDAD);
        if (config.getGpid() != null) impression.setGpid(config.getGpid());
        switch (format) {
            case BANNER:
                impression.setBanner(new POBBanner());
                break;
            case MREC:
                impression.setBanner(new POBBanner());
                impression.setVideo(new POBAdMobVideo(POBVideo.Placement.IN_BANNER, POBVideo.Plcmt.STANDALONE, POBVideo.Linearity.LINEAR, POBAdSize.BANNER_SIZE_300x250));
                break;
            case INTERSTITIAL:
            case REWARDEDAD:
                POBAdSize size = POBUtils.getInterstitialAdSize(context.getApplicationContext());
                impression.setAdPosition(POBRequest.AdPosition.FULL_SCREEN);
                if (format == POBAdFormat.INTERSTITIAL) impression.setBanner(new POBBanner());
                impression.setVideo(new POBAdMobVideo(POBVideo.Placement.INTERSTITIAL, POBVideo.Plcmt.INTERSTITIAL, POBVideo.Linearity.LINEAR, size));
                break;
            case NATIVE:
                impression.setNative(new POBAdMobNative());
                break;
        }
        POBALMAXSignalBuilder builder = new POBALMAXSignalBuilder(context);
        builder.setRequest(POBBidderRequestFactory.getRequest(format, impression));
        builder.setDeviceInfo(POBInstanceProvider.getDeviceInfo(context));
        return builder.build();
    }
}
