/*
 * Maps each app-and-platform key to per-ad-type placement identifiers for three mediation
 * networks, and gives two ad unit names that are picked at read time from a feature flag on the
 * shared AdmonMediation instance. A lookup goes key first, then ad type, so a missing key or a
 * missing type yields null at either step. The three maps do not all cover the same keys, so
 * finding an identifier for one network says nothing about the others.
 */
package ad.game.config

import admon.mediation.AdmonMediation

class PlacementIdConfig {
    /**
     * Every inner map in all three tables holds exactly ad types 1 and 3. In the InMobi map, keys
     * "9_1" and "15_0" carry the same two identifiers.
     */
    companion object {

        // Keys are "<app>_<platform>", inner keys are ad types (1 = interstitial, 3 = rewarded)
        val PB_INMOBI_PLACEMENT_ID: Map<String, Map<Int, String>> = mapOf(
            "8_0" to mapOf(
                1 to "INMOBI_PLACEMENT_ID_01",
                3 to "INMOBI_PLACEMENT_ID_02"
            ),
            "8_1" to mapOf(
                1 to "INMOBI_PLACEMENT_ID_03",
                3 to "INMOBI_PLACEMENT_ID_04"
            ),


            "14_0" to mapOf(
                1 to "INMOBI_PLACEMENT_ID_05",
                3 to "INMOBI_PLACEMENT_ID_06"
            ),


            "11_0" to mapOf(
                1 to "INMOBI_PLACEMENT_ID_07",
                3 to "INMOBI_PLACEMENT_ID_08"
            ),
            "11_1" to mapOf(
                1 to "INMOBI_PLACEMENT_ID_09",
                3 to "INMOBI_PLACEMENT_ID_10"
            ),


            "41_0" to mapOf(
                1 to "INMOBI_PLACEMENT_ID_11",
                3 to "INMOBI_PLACEMENT_ID_12"
            ),


            "31_0" to mapOf(
                1 to "INMOBI_PLACEMENT_ID_13",
                3 to "INMOBI_PLACEMENT_ID_14"
            ),
            "31_1" to mapOf(
                1 to "INMOBI_PLACEMENT_ID_15",
                3 to "INMOBI_PLACEMENT_ID_16"
            ),


            "22_0" to mapOf(
                1 to "INMOBI_PLACEMENT_ID_17",
                3 to "INMOBI_PLACEMENT_ID_18"
            ),

            "9_1" to mapOf(
                1 to "INMOBI_PLACEMENT_ID_19",
                3 to "INMOBI_PLACEMENT_ID_20"
            ),

            "15_0" to mapOf(
                1 to "INMOBI_PLACEMENT_ID_19",
                3 to "INMOBI_PLACEMENT_ID_20"
            ),
        )

        /**
         * Has the same eleven keys as the InMobi map. "8_0" and "22_0" carry identical
         * identifiers, and only keys ending in "_1" use names ending in "_iOS".
         */
        val PB_BIDMACHINE_PLACEMENT_ID: Map<String, Map<Int, String>> = mapOf(
            "8_0" to mapOf(
                1 to "bd_IT_pid",
                3 to "bd_RV_pid"
            ),
            "8_1" to mapOf(
                1 to "CW_bd_IT_pid_iOS",
                3 to "CW_bd_RV_pid_iOS"
            ),


            "14_0" to mapOf(
                1 to "WB_bd_IT_pid",
                3 to "WB_bd_RV_pid"
            ),


            "11_0" to mapOf(
                1 to "WJ_bd_IT_pid",
                3 to "WJ_bd_RV_pid"
            ),
            "11_1" to mapOf(
                1 to "WJ_bd_IT_pid_iOS",
                3 to "WJ_bd_RV_pid_iOS"
            ),


            "41_0" to mapOf(
                1 to "CJ_bd_IT_pid",
                3 to "CJ_bd_RV_pid"
            ),


            "31_0" to mapOf(
                1 to "TR_bd_IT_pid",
                3 to "TR_bd_RV_pid"
            ),
            "31_1" to mapOf(
                1 to "TR_bd_IT_pid_iOS",
                3 to "TR_bd_RV_pid_iOS"
            ),


            "22_0" to mapOf(
                1 to "bd_IT_pid",
                3 to "bd_RV_pid"
            ),

            "9_1" to mapOf(
                1 to "WT_bd_IT_pid_iOS",
                3 to "WT_bd_RV_pid_iOS"
            ),


            "15_0" to mapOf(
                1 to "WP_bd_IT_pid",
                3 to "WP_bd_RV_pid"
            ),
        )

        /**
         * Covers only "14_0", "22_0" and "15_0", so an AdMob lookup for any other key returns
         * null.
         */
        val PB_ADMOB_PLACEMENT_ID: Map<String, Map<Int, String>> = mapOf(

            "14_0" to mapOf(
                1 to "ADMOB_AD_UNIT_ID_1",
                3 to "ADMOB_AD_UNIT_ID_2"
            ),


            "22_0" to mapOf(
                1 to "ADMOB_AD_UNIT_ID_3",
                3 to "ADMOB_AD_UNIT_ID_4"
            ),


            "15_0" to mapOf(
                1 to "ADMOB_AD_UNIT_ID_5",
                3 to "ADMOB_AD_UNIT_ID_6"
            ),
        )

        /**
         * A custom getter, so the flag is read again on every access rather than once at class
         * load; each read goes through AdmonMediation.instance, and the returned name follows any
         * later change to the flag.
         */
        val PB_INTERSTITIAL_AD_UNIT_NAME: String get() {
            return if(AdmonMediation.instance.admonConfig.featureBelvaVoEnabled()){
                "PBIT0"
            } else "INTERSTITIAL_PB"
        }
        /**
         * Follows the same rule as the interstitial name, switching between "PBRV0" and
         * "REWARDED_PB" on the same flag.
         */
        val PB_REWARDED_AD_UNIT_NAME: String get() {
            return if(AdmonMediation.instance.admonConfig.featureBelvaVoEnabled()){
                "PBRV0"
            } else "REWARDED_PB"
        }
    }
}
