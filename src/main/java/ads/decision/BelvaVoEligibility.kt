/*
 * Decides whether the multi-mediation setup applies to this user and which mediation codes may
 * serve ads. loadRuntimesAndCheckEligible picks a runtime string from the experiment variant and
 * passes it to loadRuntimes. loadRuntimes parses that string into the mediation list, disabled
 * countries, minimum memory and phase limit, and all of these live in one shared instance.
 * loadRuntimesAndCheckEligible then checks country, memory and phase against those fields.
 * getDefaultAdUnitName and isAdUnitMediationEligible read the resulting list, so they give
 * default-list answers until loadRuntimes has succeeded.
 */
package ads.decision

import admon.mediation.AdmonMediation
import app.admon.identity.AdmonStore
import app.net2.AdUtils
import app.net2.DeviceStats
import app.net2.Logger2
import java.util.Locale

class BelvaVoEligibility private constructor() {
    private var belvaVoChecked = false
    private var belvaVoEnabled = false
    /**
     * Starts as AM and MX and is replaced only by loadRuntimes. Entries are stored exactly as
     * parsed, without changing their case.
     */
    var eligibleMediationList: List<String> = mutableListOf("AM", "MX")
        private set
    /**
     * Lower-case country codes to block. The entries "-1" and "1" act as switches in
     * loadRuntimesAndCheckEligible.
     */
    private var disabledCountries: MutableList<String> = ArrayList()
    /**
     * Compared against DeviceStats.getAvailableMemory() in the same units. With the default -1,
     * the memory check fails only if available memory is below -1.
     */
    private var minMemoryAvailable = -1
    /**
     * -1 means no phase limit. Any other value blocks users whose current phase is at least this
     * value.
     */
    private var phaseLimit = -1

    fun checkIsBelvaVoEnabled(): Boolean {
        if (belvaVoChecked)
            return belvaVoEnabled

        // Only the exact setting value "1" enables; any other value gives false.
        belvaVoEnabled =
            AdmonStore.getFromSettings(
                "multi_mediation_flag"
            ) == "1"
        return belvaVoEnabled;
    }

    // adType: 1 interstitial, 2 banner, 3 rewarded, 4 app open
    fun getDefaultAdUnitName(adType: Int): String {
        try {
            val eligibleMedList = eligibleMediationList
            var adUnitNamePrefix = "AM"
            // This guard keeps index 0 from being read on an empty list; an empty list keeps the
            // AM prefix.
            if (!eligibleMedList.isEmpty()) {
                adUnitNamePrefix = eligibleMedList[0].uppercase()
                // Only the first listed code matters, upper-cased. For example, ["mx","AM"] gives
                // MX, and an unknown code such as XY falls back to AM.
                adUnitNamePrefix =
                    when (adUnitNamePrefix) {
                        "MX" -> "MX"
                        "LP" -> "LP"
                        else -> "AM" // Default mediation is "AM".
                    }
            }
            // For example, prefix MX with adType 2 returns "MXBN0". Any adType outside 1 to 4
            // falls through and returns "".
            if (adType == 1)
                return adUnitNamePrefix + "IT0"
            else if (adType == 2)
                return adUnitNamePrefix + "BN0"
            else if (adType == 3)
                return adUnitNamePrefix + "RV0"
            else if (adType == 4)
                return adUnitNamePrefix + "AO0"
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception in belvavo", e)
        }
        return ""
    }

    fun isAdUnitMediationEligible(adUnitName: String): Boolean {
        val mediationCode = AdUtils.getMediationCodeForAdUnitName(adUnitName)
        // Only the looked-up code is upper-cased. A list entry stored in lower case therefore
        // never matches.
        return eligibleMediationList.contains(mediationCode.uppercase())
    }

    /** Expects values in the form AM1_LP2:source1@10_12&18_31@AM1_LP3|source2@10_12&18_31@LP2... **/
    fun loadRuntimes(runtimesString: String): Boolean {
        try {
            if (runtimesString.isBlank())
                return false

            // Fields are colon-separated: 0 is the default list, 1 is the source rules, 2 is the
            // countries, 3 is the minimum memory and 4 is the phase limit. Fields 2 to 4 may be
            // missing, and an empty field keeps the value set by any earlier call.
            val params = runtimesString.split(":")

            // first two params are required
            if (params.size < 2)
                return false

            if (!params[0].isEmpty()) {
                eligibleMediationList = params[0].split("_").toMutableList()
            }
            Logger2.d(
                "BelvaVo:", "eligibility: default mediation list: $eligibleMediationList"
            )

            // This inner try means a malformed source rule, such as a non-numeric day, stops only
            // the rule matching. Countries, memory and phase are still parsed.
            try {
                val userInstallSource: String =
                    AdmonMediation.getInstance().admonConfig.installSource()
                val payerStatus: Boolean =
                    AdmonMediation.getInstance().applicationData.payerStatus
                val currentDay = AdmonMediation.getInstance().applicationData.calendarDay
                if (!params[1].isEmpty()) {
                    val sourceSpecificRuntimes = params[1].split("|").toMutableList()
                    for (sourceRuntime in sourceSpecificRuntimes) {
                        Logger2.d(
                            "BelvaVo:",
                            "eligibility: checking single source $sourceRuntime"
                        )
                        val runtime = sourceRuntime.split("@")
                        if (runtime.size != 3)
                            continue

                        Logger2.d(
                            "BelvaVo:",
                            "eligibility: userInstallSource:" + userInstallSource + " currentSource " + runtime[0]
                        )
                        // The install source is matched case-insensitively. The first matching
                        // rule whose day range fits wins, because of the break.
                        if (runtime[0].lowercase(Locale.ROOT) == userInstallSource.lowercase(
                                Locale.ROOT
                            )
                        ) {
                            Logger2.d(
                                "BelvaVo:",
                                "eligibility: userInstallSource:" + userInstallSource + " valid for $sourceSpecificRuntimes"
                            )

                            val dayRange: List<String> =
                                runtime[1].split("&")
                            if (dayRange.size != 2)
                                continue

                            // Payers use the range before "&" and others the range after it, with
                            // both ends inclusive. For example, the rule "organic@0_7&3_30@LP_AM"
                            // for a non-payer on day 5 matches 3 to 30, so the list becomes [LP,
                            // AM].
                            val dayRangeInList = if (payerStatus) dayRange[0].split("_") else dayRange[1].split("_")
                            if (dayRangeInList.size != 2)
                                continue

                            if (currentDay >= dayRangeInList[0].toInt() && currentDay <= dayRangeInList[1].toInt()) {
                                Logger2.d(
                                    "BelvaVo:",
                                    "eligibility: userInstallSource: $sourceSpecificRuntimes, All checks passed, assigning mediation list"
                                )
                                eligibleMediationList = runtime[2].split("_").toMutableList()
                                break
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Logger2.e("BelvaVo:", "Exception in belvavo", e)
            }

            if (params.size >= 3 && !params[2].isEmpty()) {
                disabledCountries = params[2].split("_").toMutableList()
            }
            if (params.size >= 4 && !params[3].isEmpty()) {
                // A non-numeric value throws here and reaches the outer catch, so the call returns
                // false. Fields assigned before this point keep their new values.
                minMemoryAvailable = params[3].toInt()
            }
            if (params.size >= 5 && !params[4].isEmpty()) {
                phaseLimit = params[4].toInt()
            }

            Logger2.d("BelvaVo:", "ELIGIBILITY: Final mediation list: $eligibleMediationList")
            Logger2.d("BelvaVo:", "ELIGIBILITY: disabled countries list: $disabledCountries")
            Logger2.d("BelvaVo:", "ELIGIBILITY: minMemoryAvailable : $minMemoryAvailable")
            Logger2.d("BelvaVo:", "ELIGIBILITY: userPhaseToTurnOffMultiMed : $phaseLimit")
            return true
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception in belvavo", e)
        }
        return false
    }

    fun loadRuntimesAndCheckEligible(): Boolean {
        try {
            var runtimeStr = ""
            // The experiment key depends on ralnoMex(). Variants 1 to 3 choose a runtime key, and
            // any other nonzero variant gives an empty string and so returns false.
            val flagValue: Int = if (AdmonMediation.getInstance().admonConfig.ralnoMex()) {
                AdmonMediation.getInstance().admonConfig
                    .getExperimentVariant("admon_multi_mediation_dt_v2")
            } else {
                AdmonMediation.getInstance().admonConfig
                    .getExperimentVariant("admon_multi_mediation_v2")
            }

            // 0 is control with no multi-mediation
            if (flagValue == 0) {
                Logger2.d("BelvaVo:", "eligibility: user in control, returning..")
                return false
            }

            runtimeStr = when (flagValue) {
                1 -> AdmonMediation.getInstance().admonConfig
                    .getRuntime("admon_multimed_var1")
                2 -> AdmonMediation.getInstance().admonConfig
                    .getRuntime("admon_multimed_var2")
                3 -> AdmonMediation.getInstance().admonConfig
                    .getRuntime("admon_multimed_var3")
                else -> ""
            }

            Logger2.d("BelvaVo:", "eligibility: runtime string is: $runtimeStr")
            if (runtimeStr.isEmpty())
                return false

            if (!loadRuntimes(runtimeStr)) {
                Logger2.d("BelvaVo:", "eligibility: load runtime failure, returning..")
                return false
            }
            val countryCode: String = AdmonMediation.getInstance().admonConfig.countryCode().lowercase(Locale.ROOT)
            val stats: DeviceStats = DeviceStats.instance
            Logger2.d(
                "BelvaVo:",
                "eligibility: checking country: $countryCode, memoryAvailable: ${stats.getAvailableMemory()}"
            )

            // "-1" in the list skips the disabled-countries check.
            if (!disabledCountries.contains("-1") &&
                disabledCountries.contains(AdmonMediation.getInstance().admonConfig.countryCode().lowercase(
                    Locale.ROOT
                ))) {
                    Logger2.d(
                        "BelvaVo:",
                        "eligibility: user belongs to disabled countries, returning.."
                    )
                    return false
                }

            // "1" = us
            if (disabledCountries.contains("1") &&
                AdmonMediation.getInstance().admonConfig.countryCode().lowercase(Locale.ROOT) != "us") {
                    Logger2.d(
                        "BelvaVo:",
                        "eligibility: only US country eligible, user not present in US."
                    )
                    return false
                }

            // The checks run in order: countries, then US only, then memory, then phase. The first
            // one that fails returns false.
            if (minMemoryAvailable > stats.getAvailableMemory()) {
                Logger2.d(
                    "BelvaVo:",
                    "eligibility: available memory is less than minEligible memory"
                )
                return false
            }

            val userPhase = AdmonMediation.getInstance().applicationData.currentPhase
            // For example, with phaseLimit 3, a user in phase 3 is rejected and a user in phase 2
            // passes.
            if (phaseLimit != -1 && userPhase >= phaseLimit) {
                Logger2.d(
                    "BelvaVo:",
                    "eligibility: user phase for limited adTypes greater than $phaseLimit"
                )
                return false
            }

            Logger2.d("BelvaVo:", "eligibility: All checks passed, BelvaVo Enabled.")
            return true
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception in belvavo", e)
        }
        return false
    }

    companion object {
        /**
         * Created on the first getInstance call and reused after that, so all callers share the
         * parsed state.
         */
        private var created: BelvaVoEligibility? = null

        fun getInstance(): BelvaVoEligibility {
            if (created == null) created = BelvaVoEligibility()
            return created!!
        }

        // Callers use both BelvaVoEligibility.instance and getInstance().
        @get:JvmName("instanceValue")
        val instance: BelvaVoEligibility
            get() = getInstance()
    }
}
