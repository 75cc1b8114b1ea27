package app.mysterybox

import feature.FeatureModule
import app.health.FeatureHealth
import kotlinx.coroutines.Job
import kotlin.random.Random
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import admon.mediation.AdmonMediation
import app.admon.identity.AdmonStore
import app.net2.Logger2
import app.net2.TaskScheduler
import app.net2.AdUtils as TimeProvider

/**
 * Mystery Box Feature: W2E rewarded video system with configurable requirements
 * Manages rewarded video progress, cooldowns, and reward distribution
 */
class MysteryBoxFeature : FeatureModule {
    private var eligible = false
    private var variant = 0

    private val config = MysteryBoxConfig()

    // State persistence
    private var stateTimestamp: Long =
        0L // Timestamp when state was created (epoch seconds, local midnight)
    private var requiredRvCount: Int = 0
    private var rvProgress = 0
    private var dailyGrants = 0
    var cooldownEndTime: Long = 0L
        private set

    // Reward granted when the current W2E cycle completes
    var computedReward: ComputedReward? = null
        private set

    // Timer that re-initializes the feature at the next local midnight
    private var midnightTimerJob: Job? = null

    // User engagement buckets
    private var rvIpdBucket: Int = 0
    private var walletBucket: Int = 0

    // Raw user metrics for tracking
    private var rvIpd: Double = 0.0
    private var avgWalletBalance: Double = 0.0

    /**
     * Assigns user to engagement buckets (rvIpdBucket, walletBucket)
     * Calculates buckets from the pre-computed historical metrics
     * If historical data is unavailable, disables feature to avoid invalid tracking
     */
    private suspend fun calculateUserBuckets() {
        val historicalClient = AdmonMediation.getInstance().featureController.historicalClient
        if (!historicalClient.isInitialized()) {
            Logger2.d("Feature:", "mysteryBox: HistoricalClient not initialized, disabling feature")
            eligible = false
            return
        }

        // Calculate user buckets using pre-computed metrics (single source of truth)
        config.calculateUserBuckets(rvIpd, avgWalletBalance)
        rvIpdBucket = config.userRvIpdBucket
        walletBucket = config.userWalletBucket
    }

    /**
     * Computes actual rvIpd and avgWalletBalance values once during feature initialization.
     * These raw values are used for tracking and bucket assignment.
     */
    private suspend fun computeHistoricalMetrics() {
        val historicalClient = AdmonMediation.getInstance().featureController.historicalClient
        // Metrics keep their previous values (0.0 on first run) when the client is not ready.
        if (!historicalClient.isInitialized()) {
            Logger2.d("Feature:", "mysteryBox: HistoricalClient not initialized, skipping actual value calculation")
            return
        }

        val endDay = TimeProvider.getDMinusNthDayMidnightTimestamp(1L)
        // The window is D-7 through D-1, so today's partial data is excluded.
        val startDay = TimeProvider.getDMinusNthDayMidnightTimestamp(7L)

        val rvImps = historicalClient.getImpsCountLastNDays(-1, startDay, endDay, 3)
        val dauDays = historicalClient.getDauDaysLastNDays(startDay, endDay)

        // Impressions are averaged per active day. For example, 21 impressions over 7 active days
        // gives 3.0. With zero active days the result is 0.0, with no division.
        rvIpd = if (dauDays > 0) rvImps.toDouble() / dauDays else 0.0
        Logger2.d("Feature:", "mysteryBox: RV IPD calculation - rvImps=$rvImps, dauDays=$dauDays, rvIpd=$rvIpd")

        avgWalletBalance = historicalClient.getAvgWalletBalanceLastNDays(startDay, endDay)
        Logger2.d("Feature:", "mysteryBox: Avg wallet balance=$avgWalletBalance")
    }

    /**
     * Returns a doubles-along (+1), flat (0), or doubles-against (-1) modifier.
     * Uses the extra hint grant probability config string (e.g. "0.61_0.63_0.63").
     * First token = along probability, second = flat cumulative, remainder = against.
     * The tokens are compared against a random draw in [0, 1).
     */
    private fun tierAdjustment(tierAdjustmentConfig: String): Int {
        // Empty config yields 0. Fewer than three "_" tokens also yields 0. The third token is
        // never read; it only has to exist.
        if (tierAdjustmentConfig.isEmpty()) return 0
        return try {
            val parts = tierAdjustmentConfig.split("_")
            if (parts.size < 3) return 0
            val alongProb = parts[0].toDoubleOrNull() ?: 0.0
            val flatProb = parts[1].toDoubleOrNull() ?: 0.0
            // For "0.61_0.63_0.63", a draw of 0.62: 0.62 < 0.61 fails, 0.62 < 0.61 + 0.63 = 1.24
            // holds, so the result is 0. Missing numbers count as 0.0.
            val draw = Random.nextDouble()
            when {
                draw < alongProb -> +1
                draw < alongProb + flatProb -> 0
                else -> -1
            }
        } catch (e: Exception) {
            Logger2.e("Feature:", "mysteryBox: Error calculating tier adjustment", e)
            0
        }
    }

    /**
     * Computes reward composition.
     * Called on first init and after each reward claim to determine the next reward.
     * Applies doubles-tier adjustment (doubles-along/flat/against) to the base hint count.
     */
    private fun computeReward(): ComputedReward {
        val baseHintGrant = config.resolvedHintGrant
        val tierAdjConfig = config.extraHintGrantProbability

        val tierAdj = tierAdjustment(tierAdjConfig)
        // A non-positive adjusted count falls back to the base. For example, base 1 with
        // adjustment -1 gives 0, so the count stays 1.
        val hintCount = (baseHintGrant + tierAdj).takeIf { it > 0 } ?: baseHintGrant
        // ensureAtLeast1Hint
        val finalHintCount = if (hintCount <= 0) 1 else hintCount

        val burstProbability: Double = config.resolvedBurstHintProbability

        var burstCount = 0
        // Each hint is a burst (booster) when its own random draw falls below the probability
        for (i in 0 until finalHintCount) {
            val draw = Random.nextDouble()
            if (draw < burstProbability) {
                burstCount++
            }
        }

        val rewardType = config.resolvedRewardSystem
        val reward = ComputedReward(
            rewardType = rewardType,
            rewardCount = finalHintCount,
            burstCount = burstCount,
            timedHintType = config.timedHintType,
            timedHintDurationMinutes = config.timedHintDurationMinutes,
            tierAdjustment = tierAdj
        )

        computedReward = reward
        Logger2.d(
            "Feature:",
            "mysteryBox: Computed reward - base=$baseHintGrant, tierAdj=$tierAdj, finalCount=$finalHintCount, burstCount=$burstCount, type=$rewardType"
        )
        return reward
    }

    /**
     * Called when user completes a rewarded video.
     * Increments progress and when threshold reached, resets the progress.
     */
    private fun incrementRvProgress(): Int {
        rvProgress++
        val targetCount = requiredRvCount.takeIf { it > 0 } ?: config.resolvedRequiredRvCount
        Logger2.d("Feature:", "mysteryBox: RV progress incremented - rvProgress=$rvProgress/$targetCount")

        val isDone = rvProgress >= targetCount
        if (isDone) {
            Logger2.d("Feature:", "mysteryBox: Progress complete, auto-resetting progress (reward stays intact)")
            resetRvProgress()
        }
        return rvProgress
    }

    /**
     * Resets rvProgress to 0 and prepares for next W2E cycle.
     */
    private fun resetRvProgress() {
        rvProgress = 0
        // Re-resolve the required count for the next cycle
        requiredRvCount = config.resolvedRequiredRvCount
        // Initialize timestamp to the current local midnight if unset
        if (stateTimestamp == 0L) {
            stateTimestamp = TimeProvider.getLocalMidnightTimestamp()
        }
        Logger2.d("Feature:", "mysteryBox: RV progress reset (reward intact)")
    }

    /**
     * Loads persisted state from AdmonStore.
     * Format: "timestamp:requiredRvCount:rvProgress:dailyGrants:cooldownEndTime"
     * Optional extension: ":rewardType:rewardCount:burstCount:timedHintType:timedHintDurationMinutes:tierAdjustment"
     */
    private fun loadPersistedState() {
        try {
            val store = AdmonStore.getInstance()
            if (!store.isInitialized()) return

            val ps = store.getPrimitiveSettings()
            val saved = ps.getStringOrNull("MYSTERY_BOX_DATA_STORE") ?: ""

            if (saved.isNotEmpty()) {
                val parts = saved.split(":")
                // Records with fewer than 5 fields are ignored entirely, leaving the in-memory
                // values as they were.
                if (parts.size >= 5) {
                    stateTimestamp = parts[0].toLongOrNull() ?: 0L
                    requiredRvCount = parts[1].toIntOrNull() ?: 0
                    rvProgress = parts[2].toIntOrNull() ?: 0
                    dailyGrants = parts[3].toIntOrNull() ?: 0
                    cooldownEndTime = parts[4].toLongOrNull() ?: 0L

                    // The reward is only restored from the 11-field form; a 5 to 10 field record
                    // restores counters only.
                    if (parts.size >= 11) {
                        val rewardType = parts[5].toIntOrNull() ?: -1
                        val rewardCount = parts[6].toIntOrNull() ?: 0
                        val burstCount = parts[7].toIntOrNull() ?: 0
                        val timedHintType = parts[8].toIntOrNull() ?: 0
                        val timedHintDurationMinutes = parts[9].toIntOrNull() ?: 0
                        val tierAdj = parts[10].toIntOrNull() ?: 0
                        // saveState() writes ":-1:0:0:0:0:0" when there is no reward, and this
                        // check turns that placeholder back into no reward.
                        if (rewardType >= 0 && rewardCount > 0) {
                            computedReward = ComputedReward(
                                rewardType,
                                rewardCount,
                                burstCount,
                                timedHintType,
                                timedHintDurationMinutes,
                                tierAdj
                            )
                        }
                    }

                    Logger2.d(
                        "Feature:",
                        "mysteryBox: Loaded state - timestamp=$stateTimestamp, " +
                                "requiredRvCount=$requiredRvCount, progress=$rvProgress, " +
                                "dailyGrants=$dailyGrants, cooldownEnd=$cooldownEndTime, reward=$computedReward"
                    )
                }
            }
        } catch (e: Exception) {
            Logger2.e("Feature:", "mysteryBox: Error loading persisted state", e)
        }
    }

    /**
     * Serializes computedReward to a colon-separated string for persistence/session data.
     * Returns empty string if no reward is computed yet.
     */
    fun getComputedRewardString(): String {
        // Five fields only; tierAdjustment is in the persisted record but not in this string.
        val cr = computedReward ?: return ""
        return "${cr.rewardType}:${cr.rewardCount}:${cr.burstCount}:${cr.timedHintType}:${cr.timedHintDurationMinutes}"
    }

    /**
     * Returns remaining grants today (dailyGrantLimit - dailyGrants, minimum 0).
     */
    fun getRemainingDailyGrants(): Int {
        return maxOf(0, config.dailyGrantLimit - dailyGrants)
    }

    /**
     * Checks if cooldown is currently active.
     * Returns true if current time is before cooldownEndTime.
     */
    fun isCooldownActive(): Boolean {
        // 0 means no cooldown has been started. The value is in epoch seconds, compared with
        // TimeProvider seconds.
        return cooldownEndTime > 0L && TimeProvider.getCurrentTimestamp() < cooldownEndTime
    }

    /**
     * Checks if the user is eligible for the MysteryBox feature.
     */
    fun isFeatureEnabled(): Boolean {
        return eligible
    }

    /**
     * Called after a reward has been claimed successfully.
     * Clears the computedReward, increments dailyGrants, and starts cooldown.
     */
    fun clearComputedRewardAndStartCooldown() {
        Logger2.d("Feature:", "mysteryBox: Clearing reward and starting cooldown")
        computedReward = null
        // The cooldown starts even on the grant that reaches the daily limit.
        dailyGrants++

        // Start cooldown from NOW
        val cooldownDurationMinutes = config.cooldownDurationMinutes
        // Minutes are converted to seconds; for example, 30 minutes gives now + 1800.
        cooldownEndTime = TimeProvider.getCurrentTimestamp() + (cooldownDurationMinutes * 60)
        Logger2.d(
            "Feature:",
            "mysteryBox: Grant count=$dailyGrants, cooldown ends at $cooldownEndTime seconds (${cooldownDurationMinutes}m from now)"
        )

        // Only compute next reward if daily grant limit not reached
        val dailyGrantLimit = config.dailyGrantLimit
        // Once the limit is reached, computedReward stays null until initialize() builds fresh
        // state on a later day.
        if (dailyGrants < dailyGrantLimit) {
            Logger2.d(
                "Feature:",
                "mysteryBox: Grants remaining (${dailyGrantLimit - dailyGrants}), computing next reward"
            )
            computeReward()
        } else {
            Logger2.d("Feature:", "mysteryBox: Daily limit reached ($dailyGrants/$dailyGrantLimit)")
        }

        saveState()
        pushSessionData()
    }

    /**
     * Pushes the current session state as JSON to the registered feature listeners.
     */
    private fun pushSessionData() {
        if (!eligible) {
            Logger2.d("Feature:", "mysteryBox: Not pushing session data - not eligible")
            return
        }
        try {
            val dailyGrantLimit = config.dailyGrantLimit
            // Clamped so an over-limit dailyGrants count never reports a negative remainder.
            val remainingDailyGrants = maxOf(0, dailyGrantLimit - dailyGrants)
            val sessionData = buildJsonObject {
                val effectiveRequired = requiredRvCount.takeIf { it > 0 } ?: config.resolvedRequiredRvCount
                put("isEligible", JsonPrimitive(true))
                put("requiredRvCount", JsonPrimitive(effectiveRequired))
                put("dailyGrantLimit", JsonPrimitive(dailyGrantLimit))
                put("remainingDailyGrants", JsonPrimitive(remainingDailyGrants))
                put("cooldownEndTime", JsonPrimitive(cooldownEndTime))
                put("cooldownDurationMinutes", JsonPrimitive(config.cooldownDurationMinutes))
                put("ssPosition", JsonPrimitive(config.ssPosition))
                put("ssW2eIconSwitch", JsonPrimitive(config.ssW2eIconSwitch))
                put("notifAvailability", JsonPrimitive(config.notifAvailability))
                put("notifExpiry", JsonPrimitive(config.notifExpiry))
                put("rvWatchedProgress", JsonPrimitive(rvProgress))
                put("rvIpdBucket", JsonPrimitive(rvIpdBucket))
                put("walletBucket", JsonPrimitive(walletBucket))
                val computedRewardString = getComputedRewardString()
                // The key is omitted while no reward is pending, for example after the daily limit
                // is reached.
                if (computedRewardString.isNotEmpty()) {
                    put("computedReward", JsonPrimitive(computedRewardString))
                }
            }
            Logger2.d("Feature:", "mysteryBox: Pushing session data via callback - $sessionData")
            AdmonMediation.getInstance().featureListeners?.onMysteryBoxSessionUpdated(sessionData.toString())
        } catch (e: Exception) {
            Logger2.e("Feature:", "mysteryBox: Error pushing session data", e)
        }
    }

    private fun saveState() {
        try {
            val store = AdmonStore.getInstance()
            if (!store.isInitialized()) return

            val ps = store.getPrimitiveSettings()

            val effectiveRequired = requiredRvCount.takeIf { it > 0 } ?: config.resolvedRequiredRvCount
            // A record is always written with a positive timestamp. Otherwise the next
            // initialize() would treat it as stale (0 < today's midnight) and wipe progress.
            val effectiveTimestamp = stateTimestamp.takeIf { it > 0L } ?: TimeProvider.getLocalMidnightTimestamp()

            // Always appending the reward part keeps every saved record at exactly 11 fields.
            val rewardPart = computedReward?.let {
                ":${it.rewardType}:${it.rewardCount}:${it.burstCount}:${it.timedHintType}:${it.timedHintDurationMinutes}:${it.tierAdjustment}"
            } ?: ":-1:0:0:0:0:0"

            val state =
                "$effectiveTimestamp:$effectiveRequired:$rvProgress:$dailyGrants:$cooldownEndTime$rewardPart"

            ps.putString("MYSTERY_BOX_DATA_STORE", state)
            Logger2.d("Feature:", "mysteryBox: Saved state - $state")
        } catch (e: Exception) {
            Logger2.e("Feature:", "mysteryBox: Error saving state", e)
        }
    }

    /**
     * Schedules a one-shot timer to re-init the feature at next local midnight.
     */
    private fun scheduleMidnightReinit() {
        // Cancelling first keeps one timer at most, since the timer itself calls initialize(),
        // which reschedules.
        midnightTimerJob?.cancel()
        midnightTimerJob = null

        val nowSeconds = TimeProvider.getCurrentTimestamp()
        // The next midnight is one fixed 86,400 s day after today's local midnight. At 22:00 the
        // delay is 7,200 s, passed on as 7,200,000 ms.
        val tomorrowMidnight = TimeProvider.getLocalMidnightTimestamp() + 24 * 60 * 60
        val delaySeconds = tomorrowMidnight - nowSeconds

        // A non-positive delay leaves no timer, so no automatic re-init happens until initialize()
        // runs again.
        if (delaySeconds <= 0) {
            Logger2.w("Feature:", "mysteryBox: Midnight re-init delay is non-positive ($delaySeconds s), skipping schedule")
            return
        }

        Logger2.d(
            "Feature:",
            "mysteryBox: Scheduling midnight re-init in ${delaySeconds}s (~${delaySeconds / 3600}h ${(delaySeconds % 3600) / 60}m)"
        )

        midnightTimerJob = TaskScheduler.scheduleTask(
            {
                Logger2.d("Feature:", "mysteryBox: Midnight timer fired, re-initializing")
                initialize()
            },
            delaySeconds * 1000L,
            { error: Exception -> Logger2.e("Feature:", "mysteryBox: Midnight re-init timer error", error) }
        )
    }

    /**
     * Initializes the feature.
     * Loads the runtime config, determines eligibility, restores or computes the daily state
     * and schedules the midnight re-init.
     */
    override suspend fun initialize() {
        try {
            Logger2.d("Feature:", "mysteryBox: initialize")
            // The variant must be read before loadRuntime(), which picks the runtime name from it.
            variant = AdmonMediation.getInstance().getAdmonConfig().getExperimentVariant("admon_w2e_mystery_box")

            val runtimeLoaded = loadRuntime()
            if (!runtimeLoaded) {
                Logger2.d("Feature:", "mysteryBox: Runtime parsing failed")

                // Track matrix dimension mismatch
                val mismatch = config.matrixDimensionMismatch
                if (mismatch.isNotEmpty()) {
                    trackMatrixMismatch(mismatch)
                }
            }

            // Determine eligibility early for tracking purposes
            if (variant != 0 && runtimeLoaded) {
                // When this is skipped, eligible keeps its current value, which is false on the
                // first run.
                updateEligibility()
            }

            // This runs before the eligibility early-return so that trackEligibility() reports
            // real metrics. It also runs before calculateUserBuckets(), which reads rvIpd and
            // avgWalletBalance.
            computeHistoricalMetrics()

            // Tracking sent with is_eligible=false for ineligible users
            if (!eligible) {
                Logger2.d("Feature:", "mysteryBox: User not eligible, skipping initialization")
                trackEligibility()
                return
            }

            // ss_position == -1 means feature is disabled via runtime
            if (config.ssPosition == -1) {
                Logger2.d("Feature:", "mysteryBox: Feature disabled via runtime (ss_position = -1)")
                // As for a bucket disabled below, the user is marked ineligible. This skips the
                // session push and the midnight timer.
                eligible = false
                return
            }

            // calculateUserBuckets() turns eligible false if the historical client is not
            // initialized. The checks below still run in that case.
            calculateUserBuckets()

            // w2e_to_unlock == -1 means the feature is disabled for this user's bucket:
            // nothing is persisted and the user is marked ineligible.
            if (config.resolvedRequiredRvCount == -1) {
                Logger2.d(
                    "Feature:",
                    "mysteryBox: Feature disabled for user's bucket " +
                            "(w2e_to_unlock resolved to -1)"
                )
                eligible = false
                return
            }

            // Load persisted state and restore required values
            loadPersistedState()

            // Validate state using timestamp (check if it's from today's local midnight or later)
            val todayMidnight = TimeProvider.getLocalMidnightTimestamp()
            // A missing or unreadable record leaves stateTimestamp at 0, which always fails this
            // check and takes the fresh-state path.
            val isStateValid = stateTimestamp >= todayMidnight
            Logger2.d(
                "Feature:",
                "mysteryBox: State validity check - stateTimestamp=$stateTimestamp, " +
                        "todayMidnight=$todayMidnight, isValid=$isStateValid"
            )

            if (!isStateValid) {
                // State is expired or first time - compute fresh state
                Logger2.d("Feature:", "mysteryBox: State expired or first time, computing fresh state")

                rvProgress = 0
                dailyGrants = 0
                cooldownEndTime = 0L
                stateTimestamp = todayMidnight
                requiredRvCount = config.resolvedRequiredRvCount

                // Pre-compute initial reward (doesn't need W2E completion)
                computeReward()

                saveState()
                // Eligible users are tracked only when fresh daily state is built, so at most once
                // per day per process run.
                trackEligibility()
            } else {
                Logger2.d(
                    "Feature:",
                    "mysteryBox: Using persisted state - requiredRvCount=$requiredRvCount, " +
                            "progress=$rvProgress, dailyGrants=$dailyGrants, " +
                            "cooldownEnd=$cooldownEndTime, reward=$computedReward"
                )
            }

            // Always push session data once at startup so listeners have fresh state
            pushSessionData()

            // Schedule re-init at the next local midnight
            scheduleMidnightReinit()

        } catch (e: Exception) {
            Logger2.e("Feature:", "mysteryBox: initialize", e)
        }
    }

    /**
     * Loads runtime configuration from remote settings AND matrix variations
     */
    override fun loadRuntime(): Boolean {
        try {
            val payerStatus = AdmonMediation.getInstance().getApplicationData().payerStatus

            // Only variants 1 to 3 map to a runtime; any other variant makes loading fail.
            val runtimeName = when (variant) {
                1 -> if (payerStatus) "admon_w2e_mystery_box_var1_payer" else "admon_w2e_mystery_box_var1_non_payer"
                2 -> if (payerStatus) "admon_w2e_mystery_box_var2_payer" else "admon_w2e_mystery_box_var2_non_payer"
                3 -> if (payerStatus) "admon_w2e_mystery_box_var3_payer" else "admon_w2e_mystery_box_var3_non_payer"
                else -> {
                    Logger2.d("Feature:", "mysteryBox: Unknown variant $variant")
                    return false
                }
            }

            Logger2.d(
                "Feature:",
                "mysteryBox: Loading runtime for variant=$variant, isPayer=$payerStatus, runtimeName=$runtimeName"
            )
            val runtimeJson = AdmonMediation.getInstance().getAdmonConfig().getRuntime(runtimeName)
            Logger2.d("Feature:", "mysteryBox: Raw runtime data - $runtimeJson")

            val success = config.loadRuntimes(runtimeJson)

            // Runtime health is reported whether or not parsing succeeded.
            FeatureHealth.checkRuntime("admon_w2e_mystery_box", success, runtimeJson, config.toString())

            return success
        } catch (e: Exception) {
            Logger2.e("Feature:", "mysteryBox: Error loading runtimes ", e)
        }

        return false
    }

    /**
     * Updates eligibility based on the user's calendar day and the active variant.
     */
    override suspend fun updateEligibility() {
        val calendarDay = AdmonMediation.getInstance().getApplicationData().calendarDay
        val mysteryBoxMinDiff = config.featureMinDiff
        // A minimum of -1 disables the feature outright. Otherwise, calendar day 3 with a minimum
        // of 2 is eligible, and day 1 is not.
        val eligible = mysteryBoxMinDiff != -1 && calendarDay >= mysteryBoxMinDiff && variant != 0

        this.eligible = eligible
        Logger2.d(
            "Feature:",
            "mysteryBox: isUserEligible=$eligible (calendarDay=$calendarDay, featureMinDiff=$mysteryBoxMinDiff)"
        )
    }

    /**
     * Sends eligibility, grant limit/cooldown and raw user metrics to mediation tracking.
     */
    private fun trackEligibility() {
        try {
            val e = eligible.toString()
            // The value is empty for variant 0. Otherwise it is "limit@cooldownMinutes", for
            // example "3@30".
            val f = if (variant == 0) "" else "${config.dailyGrantLimit}@${config.cooldownDurationMinutes}"
            val g = "$rvIpd@$avgWalletBalance"

            AdmonMediation.getInstance().getMediation().trackAd("admon_w2e_mystery_box", "is_eligible", "", e, f, g)

            Logger2.d("Feature:", "mysteryBox: Eligibility tracking sent - eligible=$eligible, f=$e, g=$f, s=$g")
        } catch (e: Exception) {
            Logger2.e("Feature:", "mysteryBox: Error sending eligibility tracking", e)
        }
    }

    /**
     * Track matrix dimension mismatch errors
     */
    private fun trackMatrixMismatch(mismatchParams: String) {
        try {
            AdmonMediation.getInstance().getMediation().track(
                "admon_w2e_mystery_box",
                "feature_eligibility",
                "runtime_value_mismatch",
                mismatchParams,
                "variant=$variant",
                "",
                ""
            )
            Logger2.d("Feature:", "mysteryBox: Matrix mismatch tracking sent - $mismatchParams")
        } catch (e: Exception) {
            Logger2.e("Feature:", "mysteryBox: Error sending matrix mismatch tracking", e)
        }
    }

    /**
     * Called when a rewarded video completes.
     * Only processes reward if source is "mystery_box".
     * Returns colon-separated format: "rvProgress:requiredRvCount:isLimitReached" (0 or 1)
     * For non-mystery_box sources: returns empty string
     * isLimitReached = 1 when progress reaches the required count
     */
    fun onRvCompleted(source: String): String {
        if (!eligible) return ""

        // Only process mystery_box rewards
        if (source != "mystery_box") {
            return ""
        }

        // Read config FIRST for source of truth
        val targetCount = requiredRvCount.takeIf { it > 0 } ?: config.resolvedRequiredRvCount
        // Progress is captured before incrementRvProgress(), which resets rvProgress to 0 on
        // completion. The return value must use this pre-reset number, for example "3:3:1", not
        // the reset 0.
        val currentRvProgress = rvProgress
        val newRvProgress = currentRvProgress + 1
        // Must be computed before the increment for the same reason; after a completion rvProgress
        // is 0 and the comparison would be lost.
        val isNewRvProgressTriggeredReviewFlow = newRvProgress >= targetCount

        incrementRvProgress()

        if (isNewRvProgressTriggeredReviewFlow) {
            // This path persists state itself, so saveState() is only called directly in the else
            // branch.
            clearComputedRewardAndStartCooldown()
        } else {
            saveState()
        }

        return "$newRvProgress:$targetCount:${if (isNewRvProgressTriggeredReviewFlow) "1" else "0"}"
    }
}
