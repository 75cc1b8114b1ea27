/*
 * Holds fixed lookup tables for ad mediation as companion-object values: lists of integer codes, a
 * map from network names to short abbreviations, abbreviation maps keyed by integer codes, and
 * lists of network names set apart for particular handling. The network-name tables all use
 * lowercase keys with no spaces or punctuation, so a caller must bring a name into that form
 * before looking it up.
 */
package ad.game.config

class AdNetworkConfig {
    companion object {
        val placementArray = listOf(2, 1, 3, 4, 5, 7, 10)
        val adTypeArray = listOf(2, 1, 3, 4, 8, 7)
        val mediationSourceArray = listOf(1, 3, 4, 5, 6, 2, 7)

        /**
         * Several names share one abbreviation, for example "fyber" and "dtexchange" both give
         * "fyb", so this map cannot be inverted to a single name; a name not listed yields null
         * from get.
         */
        val NETWORK_NAMES_ABBREVIATIONS = mapOf(
            "amazonadmarketplace" to "aps",
            "aps" to "aps",
            "dtexchange" to "fyb",
            "fyber" to "fyb",
            "liftoffmonetize" to "vun",
            "vungle" to "vun",
            "admanager" to "adx",
            "googleadmanager" to "adx",
            "admob" to "adm",
            "applovin" to "apl",
            "applovindirectsold" to "apl",
            "applovinexchange" to "apl",
            "bidmachine" to "bid",
            "chartboost" to "cbt",
            "facebook" to "fan",
            "googleadmob" to "adm",
            "hyprmx" to "hyp",
            "inmobi" to "inm",
            "inmobicustomnetwork" to "inm",
            "ironsource" to "irn",
            "mintegral" to "min",
            "renlarix" to "mob",
            "moloco" to "mol",
            "oblatec" to "oblatec",
            "unityads" to "uni",
            "verve" to "pub",
            "smaato" to "sma",
            "evtavio" to "amb",
            "pangle" to "pan",
            "bigo" to "big",
            "ogury" to "ogu",
            "tapjoy" to "tap",
            "bigoads" to "big",
            "bigoadsnative" to "big",
            "crackle" to "crac",
            "pubmatic" to "pubm",
            "smaatonative" to "sma"
        )
        /**
         * Matched by name, so entries must use the same lowercase key form as the abbreviation
         * map.
         */
        val restartOnCloseNetworks = listOf("ironsource")
        /**
         * Only codes 1 and 3 have entries, so codes such as 2, 4 or 8 from adTypeArray yield null
         * here.
         */
        val AD_TYPE_ABBREVIATIONS = mapOf(
            1 to "it",
            3 to "rv",
        )

        val PLACEMENT_TYPE_ABBREVIATIONS = mapOf(
            1 to "interstitials",
            3 to "videos",

            5 to "mid_puzzle_inter",
            8 to "back_to_back_it",
            9 to "back_to_back_rv",
        )
        val FORCE_CLOSE_IOS_NETWORKS_HARDCODED_OFF = listOf(
            "dtexchange",
            "fyber",
            "bidmachine",
            "facebook",
            "hyprmx",
            "inmobi",
            "inmobicustomnetwork",
            "ironsource",
            "mintegral",
            "renlarix",
            "moloco",
            "verve",
            "pangle",
            "bigo",
            "ogury",
            "tapjoy",
            "bigoads",
            "bigoadsnative",
            "crackle",
            "pubmatic"
        )
    }
}
