/*
 * Decides, once per session, whether the banner-position experiment applies and whether this user
 * sends tracking. initialize gates on the game's feature switch, then loadRuntime reads the
 * experiment variant and parses that variant's runtime config, and only on success does
 * updateEligibility run and set featureEnabled. computeTrackingEligibility reads the loaded
 * config's tracking fraction, so it must run after loadRuntime. The decision is saved in
 * application data and reused while the fraction stays the same. The getters expose the resulting
 * flags to callers.
 */
package banner.config;

import kotlin.Unit;

import feature.FeatureModule;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import admon.mediation.AdmonMediation;

import kotlin.random.Random;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import app.health.FeatureHealth;

import app.net2.AdUtils;
import app.net2.Logger2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BannerPositionFeature implements FeatureModule {

    /**
     * Filled by loadRuntimeVar1 or loadRuntimeVar2; its tracking fraction and padding mean nothing
     * until one of them has succeeded.
     */
    public final BannerPositionConfig config = new BannerPositionConfig();
    public int userVariant;
    public boolean featureEnabled;
    public boolean trackingEligible;
    public boolean eligibilityUpdated;
    /**
     * Starts true so a control-group user sends control tracking once; resetControlTracking clears
     * it after the send.
     */
    public boolean controlTrackingPending = true; // track once per session

    @Override
    public boolean loadRuntime() {
        // Variant 0 is the control group, 1 selects the var1 runtime key, and any other value
        // selects the var2 key.
        int variant = AdmonMediation.Companion.getInstance().getAdmonConfig().getExperimentVariant("admon_banner_position");
        userVariant = variant;

        if (variant == 0) {
            Logger2.INSTANCE.d("Feature:", "BannerPosition: user in control variant, tracking enabled once per session");
            controlTrackingPending = true;
            // Returning false makes initialize stop here, so control users never get
            // featureEnabled set and never compute tracking eligibility.
            return false;
        }

        String runtimeKey = (variant == 1) ? "admon_banner_position_var1_ios" : "admon_banner_position_var2_ios";
        String runtimeValue = AdmonMediation.Companion.getInstance().getAdmonConfig().getRuntime(runtimeKey);
        if (!AdUtils.INSTANCE.isValidString(runtimeValue)) {
            Logger2.INSTANCE.d("Feature:", "BannerPosition: invalid runtime data");
            return false;
        }

        // The health report receives both the raw runtime string and the parsed config, so a parse
        // failure can be compared with its input.
        boolean loaded = (variant == 1) ? config.loadRuntimeVar1(runtimeValue) : config.loadRuntimeVar2(runtimeValue);
        FeatureHealth.INSTANCE.checkRuntime("BannerPosition", loaded, runtimeValue, config.toString());
        return loaded;
    }

    @Nullable
    @Override
    public Object updateEligibility(@NotNull Continuation<? super Unit> $completion) {
        // Runs straight through without suspending and always returns Unit.
        Logger2.INSTANCE.d("Feature:", "BannerPosition: updateEligibility");

        // Compute tracking eligibility
        computeTrackingEligibility();

        FeatureHealth.INSTANCE.checkEligibility(
                "BannerPosition",
                true,
                String.valueOf(userVariant),
                String.valueOf(trackingEligible));

        // Set only after eligibility is computed, so callers that see the feature enabled can also
        // trust shouldSendTracking.
        featureEnabled = true;

        Logger2.INSTANCE.d("Feature:", "BannerPosition: feature enabled for variant " + userVariant);
        return Unit.INSTANCE;
    }

    @Nullable
    @Override
    public Object initialize(@NotNull Continuation<? super Unit> $completion) {
        Logger2.INSTANCE.d("Feature:", "BannerPosition: initialize");

        // The game's switch is checked first, so a disabled game never reads the experiment
        // variant or runtime data.
        if (!AdmonMediation.Companion.getInstance().getAdmonConfig().featureBannerPositioningEnabled()) {
            Logger2.INSTANCE.d("Feature:", "BannerPosition: feature not enabled by game");
            return Unit.INSTANCE;
        }

        if (!loadRuntime()) {
            return Unit.INSTANCE;
        }

        Object suspendResult = updateEligibility($completion);
        // If the callee had suspended, the marker has to be handed back unchanged so the coroutine
        // machinery resumes later.
        if (suspendResult == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return suspendResult;
        }

        return Unit.INSTANCE;
    }

    public final boolean isFeatureEnabled() {
        return featureEnabled;
    }

    public final boolean isControlVariant() {
        return userVariant == 0;
    }

    public final int getUserVariant() {
        return userVariant;
    }

    public final double getFlexiBottomPadding() {
        return config.getFlexiBottomPadding();
    }

    public final boolean shouldSendTracking() {
        // Stays false until computeTrackingEligibility has run, which happens only for non-control
        // variants whose runtime loaded.
        return trackingEligible;
    }

    public final boolean shouldSendControlTracking() {
        return controlTrackingPending;
    }

    public final void resetControlTracking() {
        controlTrackingPending = false;
        Logger2.INSTANCE.d("Feature:", "BannerPosition: control tracking sent, flag reset");
    }

    public final void computeTrackingEligibility() {
        // Guards against a second draw in the same instance, which could flip the user between
        // eligible and ineligible mid-session.
        if (eligibilityUpdated) return;
        eligibilityUpdated = true;

        AdmonMediation.Companion companion = AdmonMediation.Companion;

        // Check if fraction changed
        if (companion.getInstance().getApplicationData().getBannerPositionTrackingFraction() == config.getTrackingFraction()) {
            // Use stored value
            trackingEligible = companion.getInstance().getApplicationData().getBannerPositionTrackingFlag() == 1;
            Logger2.INSTANCE.d("Feature:", "BannerPosition: using stored tracking eligibility: " + trackingEligible);
            return;
        }

        // Compute new eligibility
        int random = RangesKt.random(new IntRange(0, 100), Random.Default);
        // IntRange is inclusive, so the draw runs 0.00 to 1.00 in steps of 0.01. Example: a
        // fraction of 0.25 passes 26 of 101 draws.
        double draw = random / 100.0;
        // A fraction of 0 or less is never eligible, even though a draw of 0.00 would pass draw <=
        // 0.0.
        trackingEligible = (config.getTrackingFraction() > 0.0) && (draw <= config.getTrackingFraction());

        // Store
        companion.getInstance().getApplicationData().setBannerPositionTrackingFraction(config.getTrackingFraction());
        companion.getInstance().getApplicationData().setBannerPositionTrackingFlag(trackingEligible ? 1 : 0);

        Logger2.INSTANCE.d("Feature:", "BannerPosition: computed tracking eligibility: " + trackingEligible);
    }
}
