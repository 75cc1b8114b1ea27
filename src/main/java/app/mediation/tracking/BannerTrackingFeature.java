/*
 * Reads a banner request tracking fraction from the mediation runtime config and turns it into a
 * stored 0/1 flag in application data. initialize calls loadRuntime first and only moves on to
 * updateEligibility when parsing succeeds. updateEligibility keeps the stored flag unless it is -1
 * or was drawn for a different fraction. shouldFireTracking only reads that stored flag.
 */
package app.mediation.tracking;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import feature.FeatureModule;

import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import admon.mediation.AdmonMediation;

import app.net2.AdUtils;
import app.net2.Logger2;

public final class BannerTrackingFeature implements FeatureModule {

    /**
     * Stays 0.0 until loadRuntime parses a value, and keeps its old value when a later parse
     * fails.
     */
    public double trackingFraction;

    @Nullable
    @Override
    public Object initialize(@NotNull Continuation<? super Unit> continuation) {
        Logger2.d("Mediation: Max: Feature:", "BannerRequestTrackingFraction: initialize");
        if (!loadRuntime()) return Unit.INSTANCE;
        Object update = updateEligibility(continuation);
        // Hands a coroutine suspension marker back unchanged and reports any other result as Unit.
        return update == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? update : Unit.INSTANCE;
    }

    @Override
    public boolean loadRuntime() {
        String trackingFractionString = AdmonMediation.Companion.getInstance().getAdmonConfig().getRuntime("admon_banner_request_tracking_fraction");
        // A rejected string returns false, so initialize skips the eligibility update and the
        // stored flag is left as it was.
        if (!AdUtils.instance.isValidString(trackingFractionString)) return false;
        try {
            trackingFraction = Double.parseDouble(trackingFractionString);
            Logger2.d("Mediation: Max: Feature:", "BannerRequestTrackingFraction: Runtime: trackingFraction " + trackingFraction);
            return true;
        } catch (Exception e) {
            Logger2.e("Mediation: Max: Feature:", "BannerRequestTrackingFraction: Could not parse runtime", e);
            return false;
        }
    }

    public final boolean shouldFireTracking() {
        // Both 0 and -1 give false.
        return AdmonMediation.Companion.getInstance().getApplicationData().getBannerRequestTrackingFlag() == 1;
    }

    @Override
    @Nullable
    public Object updateEligibility(@NotNull Continuation<? super Unit> continuation) {
        Logger2.d("Mediation: Max: Feature:", "BannerRequestTrackingFraction: updateEligibilityForTracking: flag - " + AdmonMediation.Companion.getInstance().getApplicationData().getBannerRequestTrackingFlag());
        // The fractions are compared as exact doubles, so a config change from 0.1 to 0.2 forces a
        // new draw.
        if (AdmonMediation.Companion.getInstance().getApplicationData().getBannerRequestTrackingFlag() != -1 && trackingFraction == AdmonMediation.Companion.getInstance().getApplicationData().getBannerRequestTrackingFraction()) {
            return Unit.INSTANCE;
        }

        // Storing the fraction first lets the next call with the same fraction keep the result of
        // this draw.
        AdmonMediation.Companion.getInstance().getApplicationData().setBannerRequestTrackingFraction(trackingFraction);

        // Draw a value in [0, 100]; tracking is enabled when value / 100 falls within the fraction
        int randomValue = RangesKt.random(new IntRange(0, 100), kotlin.random.Random.Default);
        // For example, with fraction 0.25 a draw of 20 fires (0.20 ≤ 0.25) and a draw of 30 does
        // not. The range has 101 values, so 26 of them fire. A fraction of 0 never fires, even on
        // a draw of 0, and any fraction of 1 or more always fires.
        boolean shouldFire = trackingFraction > 0D && randomValue / 100D <= trackingFraction;

        Logger2.d("Mediation: Max: Feature:", "BannerRequestTrackingFraction: updateEligibilityForTracking: updated flag - " + shouldFire);
        AdmonMediation.Companion.getInstance().getApplicationData().setBannerRequestTrackingFlag(shouldFire ? 1 : 0);

        return Unit.INSTANCE;
    }
}
