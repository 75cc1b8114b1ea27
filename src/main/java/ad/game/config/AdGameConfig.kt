/*
 * Builds two fixed lookup tables of ad settings, one for Android and one for iOS. Each table maps
 * an integer id to a map of setting names and string values: AppLovin MAX ad units, APS slots,
 * EvtaVio and Oblatec keys, video cohort and runtime keys, and audio UI and STA lists. The init
 * block fills both tables once, Android first, when the object is first used. Callers read them
 * through the @JvmField fields or through the two getters, which return the same map instances
 * typed as read-only. The ids and keys differ from entry to entry and between platforms, so a
 * reader must treat three results as different: a missing id, a missing key (null), and a key that
 * is present with "".
 */
package ad.game.config

/**
 * Singleton to hold static configuration values for the ad game.
 */
object AdGameConfig {

    @JvmField
    val androidConfigs: MutableMap<Int, Map<String, String>> = HashMap()
    /**
     * iOS table, built like the Android one. Most ids also appear on Android, but not every
     * Android id is here: 26, 43, 45, 47 and 48 are never written, so iosConfigs[26] and the
     * others return null at the outer level.
     */
    @JvmField
    val iosConfigs: MutableMap<Int, Map<String, String>> = HashMap()

    /**
     * Kotlin runs property initializers and init blocks in source order. This block therefore sees
     * both HashMaps already created. If it were moved above the field declarations, the populate
     * calls would write into fields that are not yet set.
     */
    init {
        // Runs before populateIosConfigs. The two methods share no state and each writes only its
        // own table, so swapping the calls changes nothing.
        populateAndroidConfigs()
        // After this call, iosConfigs holds 17 ids, 6 of them mapped to empty maps.
        populateIosConfigs()
    }

    /**
     * Writes each Android entry with the map set operator. The method is public, and calling it
     * again replaces the maps under the same ids with fresh copies. It never removes ids, so
     * anything another caller added under a different id survives.
     */
    fun populateAndroidConfigs() {
        // These locals only shorten key names that are repeated across entries. Renaming a string
        // here changes that key in every Android map that uses the local. Keys written inline,
        // such as the APPLOVIN_MAX_ and APS_ names, must be edited map by map and again in
        // populateIosConfigs, which writes nearly every key as a literal.
        val sK = "APPLOVIN_MAX_APP_KEY"
        val gNC = "CONFIG_NAME"
        val saK = "EVTAVIO_API_KEY"
        val oAK = "OBLATEC_APP_KEY"
        val oPI = "OBLATEC_ICON_AD_PLACEMENT_ID_PROD"
        val oSI = "OBLATEC_ICON_AD_PLACEMENT_ID_STAGING"
        // AD_INFRA_VIDEO_COHORT is "1" in entries 8, 31, 11, 15 and 22, and "" in the entries that
        // list it empty. No Android entry has an AD_INFRA_VIDEO_LAT key at all, so that lookup is
        // always null on this platform.
        val vco = "AD_INFRA_VIDEO_COHORT"
        // Runtime key values are colon-separated token lists written with ':' inline, not built
        // from sep. Changing sep would change the audio and STA values but leave these strings as
        // they are.
        val vrk = "AD_INFRA_VIDEO_RUNTIME_KEY"
        // AUDIO_AD_UI stores integers joined with sep. For example, listOf(1, 2, 10) becomes
        // "1:2:10", and listOf(3, 7, 10) becomes "3:7:10".
        val aAD = "AUDIO_AD_UI"
        // The two STA keys appear only in Android entries 8, 31 and 11. Everywhere else on Android
        // the lookup returns null, not "".
        val sE = "STA_ELIGIBLE_PUZZLE_SCREENS"
        // A one-element list joined with sep contains no separator, so
        // listOf("main").joinToString(":") is just "main". Splitting it on ':' gives one item.
        val sT = "STA_ELIGIBLE_PUZZLE_TYPES"
        // Separator shared by every joinToString call in this method. populateIosConfigs declares
        // its own sep, so each method has its own copy to change.
        val sep = ":"

        // hashMapOf keeps the last pair for a repeated key, so a duplicated key line here would
        // silently override the earlier one. This entry has 22 keys. The runtime key splits on ':'
        // into 12 tokens. App-open, EvtaVio and all Oblatec values are "".
        val WC8 = hashMapOf(
            sK to "YOUR_APPLOVIN_SDK_KEY",
            gNC to "wc",
            "APPLOVIN_MAX_BANNER" to "YOUR_MAX_BANNER_ID_ANDROID_8",
            "APPLOVIN_MAX_INTERSTITIAL" to "YOUR_MAX_INTERSTITIAL_ID_ANDROID_8",
            "APPLOVIN_MAX_RV_BACKFILL" to "YOUR_MAX_RV_BACKFILL_ID_ANDROID_8",
            "APPLOVIN_MAX_VIDEO_1" to "YOUR_MAX_VIDEO_1_ID_ANDROID_8",
            "APPLOVIN_MAX_VIDEO_2" to "YOUR_MAX_VIDEO_2_ID_ANDROID_8",
            "APPLOVIN_MAX_APP_OPEN" to "",
            "APS_APP_ID" to "YOUR_APS_APP_ID_ANDROID_8",
            "APS_BANNER_PHONE_SLOT_ID" to "YOUR_APS_BANNER_PHONE_SLOT_ANDROID_8",
            "APS_BANNER_TABLET_SLOT_ID" to "YOUR_APS_BANNER_TABLET_SLOT_ANDROID_8",
            "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_ANDROID_8",
            "APS_REWARDED_VIDEO_SLOT_ID" to "YOUR_APS_REWARDED_VIDEO_SLOT_ANDROID_8",
            saK to "",
            oAK to "",
            oPI to "",
            oSI to "",
            vco to "1",
            vrk to "pCohortBucket:npCohortBucket:plv:nplv:pcd:npcd:ppr:nppr:por:npor:ptc:nptc",
            aAD to listOf(1, 2, 10).joinToString(sep),
            sE to listOf("puzzle").joinToString(sep),
            sT to listOf("main").joinToString(sep),
        )
        // The set operator replaces any map already stored under 8. Ids are plain Int keys, so
        // entries can be written in any order, as 31 before 11 shows below.
        androidConfigs[8] = WC8
        
        // Holds only the AppLovin app key. CONFIG_NAME and every ad-unit lookup under id 9 return
        // null, not "".
        val WC9 = hashMapOf(
            sK to "YOUR_APPLOVIN_SDK_KEY"
        )
        // Android id 9 is non-empty, while iOS id 9 is an empty map. A caller that checks only for
        // a non-null id gets different key sets on the two platforms.
        androidConfigs[9] = WC9
        
        // Same keys as entry 8, but app-open, EvtaVio and Oblatec values are filled instead of "".
        // The Oblatec prod and staging placements share one value.
        val WC31 = hashMapOf(
            gNC to "wr",
            sK to "YOUR_APPLOVIN_SDK_KEY",
            "APPLOVIN_MAX_BANNER" to "YOUR_MAX_BANNER_ID_ANDROID_31",
            "APPLOVIN_MAX_INTERSTITIAL" to "YOUR_MAX_INTERSTITIAL_ID_ANDROID_31",
            "APPLOVIN_MAX_RV_BACKFILL" to "YOUR_MAX_RV_BACKFILL_ID_ANDROID_31",
            "APPLOVIN_MAX_VIDEO_1" to "YOUR_MAX_VIDEO_1_ID_ANDROID_31",
            "APPLOVIN_MAX_VIDEO_2" to "YOUR_MAX_VIDEO_2_ID_ANDROID_31",
            "APPLOVIN_MAX_APP_OPEN" to "YOUR_MAX_APP_OPEN_ID_ANDROID_31",
            "APS_APP_ID" to "YOUR_APS_APP_ID_ANDROID_31",
            "APS_BANNER_PHONE_SLOT_ID" to "YOUR_APS_BANNER_PHONE_SLOT_ANDROID_31",
            "APS_BANNER_TABLET_SLOT_ID" to "YOUR_APS_BANNER_TABLET_SLOT_ANDROID_31",
            "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_ANDROID_31",
            "APS_REWARDED_VIDEO_SLOT_ID" to "YOUR_APS_REWARDED_VIDEO_SLOT_ANDROID_31",
            saK to "YOUR_EVTAVIO_API_KEY",
            oAK to "YOUR_OBLATEC_APP_KEY_ANDROID_31",
            oPI to "YOUR_OBLATEC_ICON_PLACEMENT_ANDROID_31",
            oSI to "YOUR_OBLATEC_ICON_PLACEMENT_ANDROID_31",
            vco to "1",
            vrk to "pCohortBucket:npCohortBucket:plv:nplv:pcd:npcd:ppr:nppr:por:npor:ptc:nptc",
            aAD to listOf(1, 2, 10).joinToString(sep),
            sE to listOf("puzzle").joinToString(sep),
            sT to listOf("main").joinToString(sep),
        )
        // Stored under 31 before 11 is written. HashMap keeps no meaningful insertion order, so
        // iterating the table does not follow this sequence.
        androidConfigs[31] = WC31
        
        // The only Android entry with OBLATEC_REWARDED_AD_PLACEMENT_ID; that key returns null under
        // every other id.
        val WC11 = hashMapOf(
            gNC to "jam",
            sK to "YOUR_APPLOVIN_SDK_KEY",
            "APPLOVIN_MAX_BANNER" to "YOUR_MAX_BANNER_ID_ANDROID_11",
            "APPLOVIN_MAX_INTERSTITIAL" to "YOUR_MAX_INTERSTITIAL_ID_ANDROID_11",
            "APPLOVIN_MAX_RV_BACKFILL" to "YOUR_MAX_RV_BACKFILL_ID_ANDROID_11",
            "APPLOVIN_MAX_VIDEO_1" to "YOUR_MAX_VIDEO_1_ID_ANDROID_11",
            "APPLOVIN_MAX_VIDEO_2" to "YOUR_MAX_VIDEO_2_ID_ANDROID_11",
            "APPLOVIN_MAX_APP_OPEN" to "YOUR_MAX_APP_OPEN_ID_ANDROID_11",
            "APS_APP_ID" to "YOUR_APS_APP_ID_ANDROID_11",
            "APS_BANNER_PHONE_SLOT_ID" to "YOUR_APS_BANNER_PHONE_SLOT_ANDROID_11",
            "APS_BANNER_TABLET_SLOT_ID" to "YOUR_APS_BANNER_TABLET_SLOT_ANDROID_11",
            "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_ANDROID_11",
            "APS_REWARDED_VIDEO_SLOT_ID" to "YOUR_APS_REWARDED_VIDEO_SLOT_ANDROID_11",
            saK to "YOUR_EVTAVIO_API_KEY",
            oAK to "YOUR_OBLATEC_APP_KEY_ANDROID_11",
            oPI to "YOUR_OBLATEC_ICON_PLACEMENT_PROD_ANDROID_11",
            "OBLATEC_REWARDED_AD_PLACEMENT_ID" to "YOUR_OBLATEC_REWARDED_PLACEMENT_ANDROID_11",
            oSI to "YOUR_OBLATEC_ICON_PLACEMENT_STAGING_ANDROID_11",
            vco to "1",
            vrk to "pCohortBucket:npCohortBucket:plv:nplv:pcd:npcd:ppr:nppr:por:npor:ptc:nptc",
            aAD to listOf(1, 2, 10).joinToString(sep),
            sE to listOf("puzzle").joinToString(sep),
            sT to listOf("main").joinToString(sep),
        )
        // Android 11 has the four Oblatec keys plus the rewarded placement, so it has one more key
        // than entry 8, 23 in all. Its prod and staging icon placements hold different values.
        androidConfigs[11] = WC11
        
        // An empty map rather than a missing id: androidConfigs.containsKey(14) is true and the
        // get returns a map, but every lookup inside it is null.
        val WC14 = hashMapOf<String, String>()
        androidConfigs[14] = WC14
        
        // Shaped like entry 8 with every network value filled, and with separate prod and staging
        // Oblatec placements. It has no STA keys. Its runtime key has the same 12 tokens as entry
        // 8, and its audio value is "1:2:10".
        val WC15 = hashMapOf(
            gNC to "planet",
            sK to "YOUR_APPLOVIN_SDK_KEY",
            "APPLOVIN_MAX_BANNER" to "YOUR_MAX_BANNER_ID_ANDROID_15",
            "APPLOVIN_MAX_INTERSTITIAL" to "YOUR_MAX_INTERSTITIAL_ID_ANDROID_15",
            "APPLOVIN_MAX_RV_BACKFILL" to "YOUR_MAX_RV_BACKFILL_ID_ANDROID_15",
            "APPLOVIN_MAX_VIDEO_1" to "YOUR_MAX_VIDEO_1_ID_ANDROID_15",
            "APPLOVIN_MAX_VIDEO_2" to "YOUR_MAX_VIDEO_2_ID_ANDROID_15",
            "APPLOVIN_MAX_APP_OPEN" to "YOUR_MAX_APP_OPEN_ID_ANDROID_15",
            "APS_APP_ID" to "YOUR_APS_APP_ID_ANDROID_15",
            "APS_BANNER_PHONE_SLOT_ID" to "YOUR_APS_BANNER_PHONE_SLOT_ANDROID_15",
            "APS_BANNER_TABLET_SLOT_ID" to "YOUR_APS_BANNER_TABLET_SLOT_ANDROID_15",
            "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_ANDROID_15",
            "APS_REWARDED_VIDEO_SLOT_ID" to "YOUR_APS_REWARDED_VIDEO_SLOT_ANDROID_15",
            saK to "YOUR_EVTAVIO_API_KEY",
            oAK to "YOUR_OBLATEC_APP_KEY_ANDROID_15",
            oPI to "YOUR_OBLATEC_ICON_PLACEMENT_PROD_ANDROID_15",
            oSI to "YOUR_OBLATEC_ICON_PLACEMENT_STAGING_ANDROID_15",
            vco to "1",
            vrk to "pCohortBucket:npCohortBucket:plv:nplv:pcd:npcd:ppr:nppr:por:npor:ptc:nptc",
            aAD to listOf(1, 2, 10).joinToString(sep)
        )
        // Android 15 and iOS 15 share the CONFIG_NAME "planet", but only this Android map has the
        // two Oblatec icon placement keys.
        androidConfigs[15] = WC15
        
        // Same shape as entry 9: the app key and nothing else, so CONFIG_NAME is null here too.
        val WC17 = hashMapOf(
            sK to "YOUR_APPLOVIN_SDK_KEY"
        )
        androidConfigs[17] = WC17
        
        // The only Android entry whose runtime key uses a different token set and order: pup,
        // npup, pwbt and npwbt replace the por and ptc pairs. Its audio value is "3:7:10". Prod
        // and staging Oblatec placements share one value, as in 31. It has no STA keys.
        val WC22 = hashMapOf(
            gNC to "ws",
            sK to "YOUR_APPLOVIN_SDK_KEY",
            "APPLOVIN_MAX_BANNER" to "YOUR_MAX_BANNER_ID_ANDROID_22",
            "APPLOVIN_MAX_INTERSTITIAL" to "YOUR_MAX_INTERSTITIAL_ID_ANDROID_22",
            "APPLOVIN_MAX_RV_BACKFILL" to "YOUR_MAX_RV_BACKFILL_ID_ANDROID_22",
            "APPLOVIN_MAX_VIDEO_1" to "YOUR_MAX_VIDEO_1_ID_ANDROID_22",
            "APPLOVIN_MAX_VIDEO_2" to "YOUR_MAX_VIDEO_2_ID_ANDROID_22",
            "APPLOVIN_MAX_APP_OPEN" to "YOUR_MAX_APP_OPEN_ID_ANDROID_22",
            "APS_APP_ID" to "YOUR_APS_APP_ID_ANDROID_22",
            "APS_BANNER_PHONE_SLOT_ID" to "YOUR_APS_BANNER_PHONE_SLOT_ANDROID_22",
            "APS_BANNER_TABLET_SLOT_ID" to "YOUR_APS_BANNER_TABLET_SLOT_ANDROID_22",
            "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_ANDROID_22",
            "APS_REWARDED_VIDEO_SLOT_ID" to "YOUR_APS_REWARDED_VIDEO_SLOT_ANDROID_22",
            saK to "YOUR_EVTAVIO_API_KEY",
            oAK to "YOUR_OBLATEC_APP_KEY_ANDROID_22",
            oPI to "YOUR_OBLATEC_ICON_PLACEMENT_ANDROID_22",
            oSI to "YOUR_OBLATEC_ICON_PLACEMENT_ANDROID_22",
            vco to "1",
            vrk to "pCohortBucket:npCohortBucket:pup:npup:pwbt:npwbt:pcd:npcd:plv:nplv:ppr:nppr",
            aAD to listOf(3, 7, 10).joinToString(sep)
        )
        // iOS 22 repeats this runtime key and audio value, but its app-open is "" and its two
        // Oblatec placements differ.
        androidConfigs[22] = WC22
        
        // Every AppLovin MAX and APS id is filled except app-open. Every EvtaVio, Oblatec, video
        // and audio value is "". It has no STA keys. Unlike entry 8, video cohort and runtime key
        // are "" as well.
        val WC24 = hashMapOf(
            sK to "YOUR_APPLOVIN_SDK_KEY",
            gNC to "jp",
            "APPLOVIN_MAX_BANNER" to "YOUR_MAX_BANNER_ID_ANDROID_24",
            "APPLOVIN_MAX_INTERSTITIAL" to "YOUR_MAX_INTERSTITIAL_ID_ANDROID_24",
            "APPLOVIN_MAX_RV_BACKFILL" to "YOUR_MAX_RV_BACKFILL_ID_ANDROID_24",
            "APPLOVIN_MAX_VIDEO_1" to "YOUR_MAX_VIDEO_1_ID_ANDROID_24",
            "APPLOVIN_MAX_VIDEO_2" to "YOUR_MAX_VIDEO_2_ID_ANDROID_24",
            "APPLOVIN_MAX_APP_OPEN" to "",
            "APS_APP_ID" to "YOUR_APS_APP_ID_ANDROID_24",
            "APS_BANNER_PHONE_SLOT_ID" to "YOUR_APS_BANNER_PHONE_SLOT_ANDROID_24",
            "APS_BANNER_TABLET_SLOT_ID" to "YOUR_APS_BANNER_TABLET_SLOT_ANDROID_24",
            "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_ANDROID_24",
            "APS_REWARDED_VIDEO_SLOT_ID" to "YOUR_APS_REWARDED_VIDEO_SLOT_ANDROID_24",
            saK to "",
            oAK to "",
            oPI to "",
            oSI to "",
            vco to "",
            vrk to "",
            aAD to "",
        )
        // The iOS entry under 24 has the same name, "jp", and the same pattern of filled and ""
        // values.
        androidConfigs[24] = WC24
        
        // Oblatec keys are filled, while EvtaVio, video and audio UI values are "".
        val WC26 = hashMapOf(
            gNC to "ts",
            sK to "YOUR_APPLOVIN_SDK_KEY",
            "APPLOVIN_MAX_BANNER" to "YOUR_MAX_BANNER_ID_ANDROID_26",
            "APPLOVIN_MAX_INTERSTITIAL" to "YOUR_MAX_INTERSTITIAL_ID_ANDROID_26",
            "APPLOVIN_MAX_RV_BACKFILL" to "YOUR_MAX_RV_BACKFILL_ID_ANDROID_26",
            "APPLOVIN_MAX_VIDEO_1" to "YOUR_MAX_VIDEO_1_ID_ANDROID_26",
            "APPLOVIN_MAX_VIDEO_2" to "YOUR_MAX_VIDEO_2_ID_ANDROID_26",
            "APPLOVIN_MAX_APP_OPEN" to "",
            "APS_APP_ID" to "YOUR_APS_APP_ID_ANDROID_26",
            "APS_BANNER_PHONE_SLOT_ID" to "YOUR_APS_BANNER_PHONE_SLOT_ANDROID_26",
            "APS_BANNER_TABLET_SLOT_ID" to "YOUR_APS_BANNER_TABLET_SLOT_ANDROID_26",
            "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_ANDROID_26",
            "APS_REWARDED_VIDEO_SLOT_ID" to "YOUR_APS_REWARDED_VIDEO_SLOT_ANDROID_26",
            saK to "",
            oAK to "YOUR_OBLATEC_APP_KEY_ANDROID_26",
            oPI to "YOUR_OBLATEC_ICON_PLACEMENT_PROD_ANDROID_26",
            oSI to "YOUR_OBLATEC_ICON_PLACEMENT_STAGING_ANDROID_26",
            vco to "",
            vrk to "",
            aAD to "",
        )
        // Android 26 has no iOS counterpart. The iOS table has no id 26, and it has no "ts" entry
        // under any other id.
        androidConfigs[26] = WC26
        
        // Third Android entry holding only the app key, after 9 and 17. The iOS map under 27 is
        // empty.
        val WC27 = hashMapOf(
            sK to "YOUR_APPLOVIN_SDK_KEY"
        )
        androidConfigs[27] = WC27
        
        // Entries 33 through 51 share this shape: ad-network ids filled, and EvtaVio, Oblatec,
        // video and audio UI keys present as "". App-open is "" except in 33, 43 and 45.
        val WC33 = hashMapOf(
            gNC to "tm",
            sK to "YOUR_APPLOVIN_SDK_KEY",
            "APPLOVIN_MAX_BANNER" to "YOUR_MAX_BANNER_ID_ANDROID_33",
            "APPLOVIN_MAX_INTERSTITIAL" to "YOUR_MAX_INTERSTITIAL_ID_ANDROID_33",
            "APPLOVIN_MAX_RV_BACKFILL" to "YOUR_MAX_RV_BACKFILL_ID_ANDROID_33",
            "APPLOVIN_MAX_VIDEO_1" to "YOUR_MAX_VIDEO_1_ID_ANDROID_33",
            "APPLOVIN_MAX_VIDEO_2" to "YOUR_MAX_VIDEO_2_ID_ANDROID_33",
            "APPLOVIN_MAX_APP_OPEN" to "YOUR_MAX_APP_OPEN_ID_ANDROID_33",
            "APS_APP_ID" to "YOUR_APS_APP_ID_ANDROID_33",
            "APS_BANNER_PHONE_SLOT_ID" to "YOUR_APS_BANNER_PHONE_SLOT_ANDROID_33",
            "APS_BANNER_TABLET_SLOT_ID" to "YOUR_APS_BANNER_TABLET_SLOT_ANDROID_33",
            "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_ANDROID_33",
            "APS_REWARDED_VIDEO_SLOT_ID" to "YOUR_APS_REWARDED_VIDEO_SLOT_ANDROID_33",
            saK to "",
            oAK to "",
            oPI to "",
            oSI to "",
            vco to "",
            vrk to "",
            aAD to ""
        )
        // Android 33 has every ad-network id filled, including app-open. iOS 33 has only
        // CONFIG_NAME and the app key filled, with every other value "".
        androidConfigs[33] = WC33
        
        // Android 35 is a full "xs" entry. iOS 35 is an empty map, so the same id yields no
        // CONFIG_NAME at all on iOS.
        val WC35 = hashMapOf(
            gNC to "xs",
            sK to "YOUR_APPLOVIN_SDK_KEY",
            "APPLOVIN_MAX_BANNER" to "YOUR_MAX_BANNER_ID_ANDROID_35",
            "APPLOVIN_MAX_INTERSTITIAL" to "YOUR_MAX_INTERSTITIAL_ID_ANDROID_35",
            "APPLOVIN_MAX_RV_BACKFILL" to "YOUR_MAX_RV_BACKFILL_ID_ANDROID_35",
            "APPLOVIN_MAX_VIDEO_1" to "YOUR_MAX_VIDEO_1_ID_ANDROID_35",
            "APPLOVIN_MAX_VIDEO_2" to "YOUR_MAX_VIDEO_2_ID_ANDROID_35",
            "APPLOVIN_MAX_APP_OPEN" to "",
            "APS_APP_ID" to "YOUR_APS_APP_ID_ANDROID_35",
            "APS_BANNER_PHONE_SLOT_ID" to "YOUR_APS_BANNER_PHONE_SLOT_ANDROID_35",
            "APS_BANNER_TABLET_SLOT_ID" to "YOUR_APS_BANNER_TABLET_SLOT_ANDROID_35",
            "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_ANDROID_35",
            "APS_REWARDED_VIDEO_SLOT_ID" to "YOUR_APS_REWARDED_VIDEO_SLOT_ANDROID_35",
            saK to "",
            oAK to "",
            oPI to "",
            oSI to "",
            vco to "",
            vrk to "",
            aAD to ""
        )
        // After this write, ids 33 and 35 hold maps with identical key sets; they differ only in
        // values.
        androidConfigs[35] = WC35
        
        // Same "" pattern as 35. The iOS side stores its "wsl" map under 36 too, although the
        // local variable there is named WSL35.
        val WC36 = hashMapOf(
            gNC to "wsl",
            sK to "YOUR_APPLOVIN_SDK_KEY",
            "APPLOVIN_MAX_BANNER" to "YOUR_MAX_BANNER_ID_ANDROID_36",
            "APPLOVIN_MAX_INTERSTITIAL" to "YOUR_MAX_INTERSTITIAL_ID_ANDROID_36",
            "APPLOVIN_MAX_RV_BACKFILL" to "YOUR_MAX_RV_BACKFILL_ID_ANDROID_36",
            "APPLOVIN_MAX_VIDEO_1" to "YOUR_MAX_VIDEO_1_ID_ANDROID_36",
            "APPLOVIN_MAX_VIDEO_2" to "YOUR_MAX_VIDEO_2_ID_ANDROID_36",
            "APPLOVIN_MAX_APP_OPEN" to "",
            "APS_APP_ID" to "YOUR_APS_APP_ID_ANDROID_36",
            "APS_BANNER_PHONE_SLOT_ID" to "YOUR_APS_BANNER_PHONE_SLOT_ANDROID_36",
            "APS_BANNER_TABLET_SLOT_ID" to "YOUR_APS_BANNER_TABLET_SLOT_ANDROID_36",
            "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_ANDROID_36",
            "APS_REWARDED_VIDEO_SLOT_ID" to "YOUR_APS_REWARDED_VIDEO_SLOT_ANDROID_36",
            saK to "",
            oAK to "",
            oPI to "",
            oSI to "",
            vco to "",
            vrk to "",
            aAD to ""
        )
        androidConfigs[36] = WC36
        
        // Matches iOS 39 except that the iOS map has neither an app-open value nor an
        // AD_INFRA_VIDEO_LAT key. This Android map lists no LAT key either, as is true across
        // Android.
        val WC39 = hashMapOf(
            gNC to "cg",
            sK to "YOUR_APPLOVIN_SDK_KEY",
            "APPLOVIN_MAX_BANNER" to "YOUR_MAX_BANNER_ID_ANDROID_39",
            "APPLOVIN_MAX_INTERSTITIAL" to "YOUR_MAX_INTERSTITIAL_ID_ANDROID_39",
            "APPLOVIN_MAX_RV_BACKFILL" to "YOUR_MAX_RV_BACKFILL_ID_ANDROID_39",
            "APPLOVIN_MAX_VIDEO_1" to "YOUR_MAX_VIDEO_1_ID_ANDROID_39",
            "APPLOVIN_MAX_VIDEO_2" to "YOUR_MAX_VIDEO_2_ID_ANDROID_39",
            "APPLOVIN_MAX_APP_OPEN" to "",
            "APS_APP_ID" to "YOUR_APS_APP_ID_ANDROID_39",
            "APS_BANNER_PHONE_SLOT_ID" to "YOUR_APS_BANNER_PHONE_SLOT_ANDROID_39",
            "APS_BANNER_TABLET_SLOT_ID" to "YOUR_APS_BANNER_TABLET_SLOT_ANDROID_39",
            "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_ANDROID_39",
            "APS_REWARDED_VIDEO_SLOT_ID" to "YOUR_APS_REWARDED_VIDEO_SLOT_ANDROID_39",
            saK to "",
            oAK to "",
            oPI to "",
            oSI to "",
            vco to "",
            vrk to "",
            aAD to ""
        )
        androidConfigs[39] = WC39
        
        // Android 40 carries the name "wz" and filled ad ids. iOS 40 is an empty map, so iOS
        // callers get null for every key under this id.
        val WC40 = hashMapOf(
            gNC to "wz",
            sK to "YOUR_APPLOVIN_SDK_KEY",
            "APPLOVIN_MAX_BANNER" to "YOUR_MAX_BANNER_ID_ANDROID_40",
            "APPLOVIN_MAX_INTERSTITIAL" to "YOUR_MAX_INTERSTITIAL_ID_ANDROID_40",
            "APPLOVIN_MAX_RV_BACKFILL" to "YOUR_MAX_RV_BACKFILL_ID_ANDROID_40",
            "APPLOVIN_MAX_VIDEO_1" to "YOUR_MAX_VIDEO_1_ID_ANDROID_40",
            "APPLOVIN_MAX_VIDEO_2" to "YOUR_MAX_VIDEO_2_ID_ANDROID_40",
            "APPLOVIN_MAX_APP_OPEN" to "",
            "APS_APP_ID" to "YOUR_APS_APP_ID_ANDROID_40",
            "APS_BANNER_PHONE_SLOT_ID" to "YOUR_APS_BANNER_PHONE_SLOT_ANDROID_40",
            "APS_BANNER_TABLET_SLOT_ID" to "YOUR_APS_BANNER_TABLET_SLOT_ANDROID_40",
            "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_ANDROID_40",
            "APS_REWARDED_VIDEO_SLOT_ID" to "YOUR_APS_REWARDED_VIDEO_SLOT_ANDROID_40",
            saK to "",
            oAK to "",
            oPI to "",
            oSI to "",
            vco to "",
            vrk to "",
            aAD to ""
        )
        androidConfigs[40] = WC40
        
        // CONFIG_NAME "ta" on both platforms. The iOS map under 42 keeps an AD_INFRA_VIDEO_LAT key
        // set to "", while iOS 39 and 51 omit it.
        val WC42 = hashMapOf(
            gNC to "ta",
            sK to "YOUR_APPLOVIN_SDK_KEY",
            "APPLOVIN_MAX_BANNER" to "YOUR_MAX_BANNER_ID_ANDROID_42",
            "APPLOVIN_MAX_INTERSTITIAL" to "YOUR_MAX_INTERSTITIAL_ID_ANDROID_42",
            "APPLOVIN_MAX_RV_BACKFILL" to "YOUR_MAX_RV_BACKFILL_ID_ANDROID_42",
            "APPLOVIN_MAX_VIDEO_1" to "YOUR_MAX_VIDEO_1_ID_ANDROID_42",
            "APPLOVIN_MAX_VIDEO_2" to "YOUR_MAX_VIDEO_2_ID_ANDROID_42",
            "APPLOVIN_MAX_APP_OPEN" to "",
            "APS_APP_ID" to "YOUR_APS_APP_ID_ANDROID_42",
            "APS_BANNER_PHONE_SLOT_ID" to "YOUR_APS_BANNER_PHONE_SLOT_ANDROID_42",
            "APS_BANNER_TABLET_SLOT_ID" to "YOUR_APS_BANNER_TABLET_SLOT_ANDROID_42",
            "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_ANDROID_42",
            "APS_REWARDED_VIDEO_SLOT_ID" to "YOUR_APS_REWARDED_VIDEO_SLOT_ANDROID_42",
            saK to "",
            oAK to "",
            oPI to "",
            oSI to "",
            vco to "",
            vrk to "",
            aAD to ""
        )
        androidConfigs[42] = WC42
        
        // Like the entries around it, plus Oblatec app key and placements; EvtaVio and video values
        // stay "".
        val WC43 = hashMapOf(
            gNC to "wsdt",
            sK to "YOUR_APPLOVIN_SDK_KEY",
            "APPLOVIN_MAX_BANNER" to "YOUR_MAX_BANNER_ID_ANDROID_43",
            "APPLOVIN_MAX_INTERSTITIAL" to "YOUR_MAX_INTERSTITIAL_ID_ANDROID_43",
            "APPLOVIN_MAX_RV_BACKFILL" to "YOUR_MAX_RV_BACKFILL_ID_ANDROID_43",
            "APPLOVIN_MAX_VIDEO_1" to "YOUR_MAX_VIDEO_1_ID_ANDROID_43",
            "APPLOVIN_MAX_VIDEO_2" to "YOUR_MAX_VIDEO_2_ID_ANDROID_43",
            "APPLOVIN_MAX_APP_OPEN" to "YOUR_MAX_APP_OPEN_ID_ANDROID_43",
            "APS_APP_ID" to "YOUR_APS_APP_ID_ANDROID_43",
            "APS_BANNER_PHONE_SLOT_ID" to "YOUR_APS_BANNER_PHONE_SLOT_ANDROID_43",
            "APS_BANNER_TABLET_SLOT_ID" to "YOUR_APS_BANNER_TABLET_SLOT_ANDROID_43",
            "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_ANDROID_43",
            "APS_REWARDED_VIDEO_SLOT_ID" to "YOUR_APS_REWARDED_VIDEO_SLOT_ANDROID_43",
            saK to "",
            oAK to "YOUR_OBLATEC_APP_KEY_ANDROID_43",
            oPI to "YOUR_OBLATEC_ICON_PLACEMENT_PROD_ANDROID_43",
            oSI to "YOUR_OBLATEC_ICON_PLACEMENT_STAGING_ANDROID_43",
            vco to "",
            vrk to "",
            aAD to ""
        )
        // One of only three Android entries from 33 to 51 with a filled app-open id. It has no iOS
        // counterpart.
        androidConfigs[43] = WC43
        
        // App-open is filled as in 43, but the Oblatec app key and placements stay "". App-open
        // and Oblatec values are set independently.
        val WC45 = hashMapOf(
            gNC to "xg",
            sK to "YOUR_APPLOVIN_SDK_KEY",
            "APPLOVIN_MAX_BANNER" to "YOUR_MAX_BANNER_ID_ANDROID_45",
            "APPLOVIN_MAX_INTERSTITIAL" to "YOUR_MAX_INTERSTITIAL_ID_ANDROID_45",
            "APPLOVIN_MAX_RV_BACKFILL" to "YOUR_MAX_RV_BACKFILL_ID_ANDROID_45",
            "APPLOVIN_MAX_VIDEO_1" to "YOUR_MAX_VIDEO_1_ID_ANDROID_45",
            "APPLOVIN_MAX_VIDEO_2" to "YOUR_MAX_VIDEO_2_ID_ANDROID_45",
            "APPLOVIN_MAX_APP_OPEN" to "YOUR_MAX_APP_OPEN_ID_ANDROID_45",
            "APS_APP_ID" to "YOUR_APS_APP_ID_ANDROID_45",
            "APS_BANNER_PHONE_SLOT_ID" to "YOUR_APS_BANNER_PHONE_SLOT_ANDROID_45",
            "APS_BANNER_TABLET_SLOT_ID" to "YOUR_APS_BANNER_TABLET_SLOT_ANDROID_45",
            "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_ANDROID_45",
            "APS_REWARDED_VIDEO_SLOT_ID" to "YOUR_APS_REWARDED_VIDEO_SLOT_ANDROID_45",
            saK to "",
            oAK to "",
            oPI to "",
            oSI to "",
            vco to "",
            vrk to "",
            aAD to ""
        )
        // Android 45 has no iOS counterpart, so platform-independent code cannot assume an iOS map
        // exists for it.
        androidConfigs[45] = WC45
        
        // Same "" pattern as 35, 36, 39, 40, 42, 48 and 51. The iOS table has no entry under 47.
        val WC47 = hashMapOf(
            gNC to "sg",
            sK to "YOUR_APPLOVIN_SDK_KEY",
            "APPLOVIN_MAX_BANNER" to "YOUR_MAX_BANNER_ID_ANDROID_47",
            "APPLOVIN_MAX_INTERSTITIAL" to "YOUR_MAX_INTERSTITIAL_ID_ANDROID_47",
            "APPLOVIN_MAX_RV_BACKFILL" to "YOUR_MAX_RV_BACKFILL_ID_ANDROID_47",
            "APPLOVIN_MAX_VIDEO_1" to "YOUR_MAX_VIDEO_1_ID_ANDROID_47",
            "APPLOVIN_MAX_VIDEO_2" to "YOUR_MAX_VIDEO_2_ID_ANDROID_47",
            "APPLOVIN_MAX_APP_OPEN" to "",
            "APS_APP_ID" to "YOUR_APS_APP_ID_ANDROID_47",
            "APS_BANNER_PHONE_SLOT_ID" to "YOUR_APS_BANNER_PHONE_SLOT_ANDROID_47",
            "APS_BANNER_TABLET_SLOT_ID" to "YOUR_APS_BANNER_TABLET_SLOT_ANDROID_47",
            "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_ANDROID_47",
            "APS_REWARDED_VIDEO_SLOT_ID" to "YOUR_APS_REWARDED_VIDEO_SLOT_ANDROID_47",
            saK to "",
            oAK to "",
            oPI to "",
            oSI to "",
            vco to "",
            vrk to "",
            aAD to ""
        )
        androidConfigs[47] = WC47
        
        // Like 47, Android only. Its CONFIG_NAME is "pi", and no iOS entry carries that name.
        val WC48 = hashMapOf(
            gNC to "pi",
            sK to "YOUR_APPLOVIN_SDK_KEY",
            "APPLOVIN_MAX_BANNER" to "YOUR_MAX_BANNER_ID_ANDROID_48",
            "APPLOVIN_MAX_INTERSTITIAL" to "YOUR_MAX_INTERSTITIAL_ID_ANDROID_48",
            "APPLOVIN_MAX_RV_BACKFILL" to "YOUR_MAX_RV_BACKFILL_ID_ANDROID_48",
            "APPLOVIN_MAX_VIDEO_1" to "YOUR_MAX_VIDEO_1_ID_ANDROID_48",
            "APPLOVIN_MAX_VIDEO_2" to "YOUR_MAX_VIDEO_2_ID_ANDROID_48",
            "APPLOVIN_MAX_APP_OPEN" to "",
            "APS_APP_ID" to "YOUR_APS_APP_ID_ANDROID_48",
            "APS_BANNER_PHONE_SLOT_ID" to "YOUR_APS_BANNER_PHONE_SLOT_ANDROID_48",
            "APS_BANNER_TABLET_SLOT_ID" to "YOUR_APS_BANNER_TABLET_SLOT_ANDROID_48",
            "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_ANDROID_48",
            "APS_REWARDED_VIDEO_SLOT_ID" to "YOUR_APS_REWARDED_VIDEO_SLOT_ANDROID_48",
            saK to "",
            oAK to "",
            oPI to "",
            oSI to "",
            vco to "",
            vrk to "",
            aAD to ""
        )
        androidConfigs[48] = WC48
        
        // Last Android write. CONFIG_NAME "hta" matches iOS 51, but this map has full ad ids and
        // app-open is "", as on iOS.
        val WC51 = hashMapOf(
            gNC to "hta",
            sK to "YOUR_APPLOVIN_SDK_KEY",
            "APPLOVIN_MAX_BANNER" to "YOUR_MAX_BANNER_ID_ANDROID_51",
            "APPLOVIN_MAX_INTERSTITIAL" to "YOUR_MAX_INTERSTITIAL_ID_ANDROID_51",
            "APPLOVIN_MAX_RV_BACKFILL" to "YOUR_MAX_RV_BACKFILL_ID_ANDROID_51",
            "APPLOVIN_MAX_VIDEO_1" to "YOUR_MAX_VIDEO_1_ID_ANDROID_51",
            "APPLOVIN_MAX_VIDEO_2" to "YOUR_MAX_VIDEO_2_ID_ANDROID_51",
            "APPLOVIN_MAX_APP_OPEN" to "",
            "APS_APP_ID" to "YOUR_APS_APP_ID_ANDROID_51",
            "APS_BANNER_PHONE_SLOT_ID" to "YOUR_APS_BANNER_PHONE_SLOT_ANDROID_51",
            "APS_BANNER_TABLET_SLOT_ID" to "YOUR_APS_BANNER_TABLET_SLOT_ANDROID_51",
            "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_ANDROID_51",
            "APS_REWARDED_VIDEO_SLOT_ID" to "YOUR_APS_REWARDED_VIDEO_SLOT_ANDROID_51",
            saK to "",
            oAK to "",
            oPI to "",
            oSI to "",
            vco to "",
            vrk to "",
            aAD to ""
        )
        // After this line the Android table holds 22 ids: one empty map, three maps with only the
        // app key, and eighteen named entries.
        androidConfigs[51] = WC51
    }

    /**
     * Writes each iOS entry with the map set operator. Like the Android method, it is public,
     * replaces maps under the same ids when called again, and never removes ids.
     */
    fun populateIosConfigs() {
        // Only these four key names and sep are held in locals. All other iOS keys are literals,
        // so a renamed key has to be edited in every map below as well as in
        // populateAndroidConfigs.
        val gNC = "CONFIG_NAME"
        val sK = "APPLOVIN_MAX_APP_KEY"
        // Holds the same string as sE in populateAndroidConfigs. It appears only in iOS entries 11
        // and 31.
        val sP = "STA_ELIGIBLE_PUZZLE_SCREENS"
        val sT = "STA_ELIGIBLE_PUZZLE_TYPES"
        // Separator for the audio and STA joins below. As on Android, the runtime key strings
        // hard-code ':'.
        val sep = ":"

        // Keeps every ad-network key. EvtaVio, Oblatec, video and audio UI values are "", and there
        // are no STA keys, unlike Android entry 8.
        val WC8 = hashMapOf(
            gNC to "wc",
            sK to "YOUR_APPLOVIN_SDK_KEY",
            "APPLOVIN_MAX_BANNER" to "YOUR_MAX_BANNER_ID_IOS_8",
            "APPLOVIN_MAX_INTERSTITIAL" to "YOUR_MAX_INTERSTITIAL_ID_IOS_8",
            "APPLOVIN_MAX_RV_BACKFILL" to "YOUR_MAX_RV_BACKFILL_ID_IOS_8",
            "APPLOVIN_MAX_VIDEO_1" to "YOUR_MAX_VIDEO_1_ID_IOS_8",
            "APPLOVIN_MAX_VIDEO_2" to "YOUR_MAX_VIDEO_2_ID_IOS_8",
            "APPLOVIN_MAX_APP_OPEN" to "",
            "APS_APP_ID" to "YOUR_APS_APP_ID_IOS_8",
            "APS_BANNER_PHONE_SLOT_ID" to "YOUR_APS_BANNER_PHONE_SLOT_IOS_8",
            "APS_BANNER_TABLET_SLOT_ID" to "YOUR_APS_BANNER_TABLET_SLOT_IOS_8",
            "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_IOS_8",
            "APS_REWARDED_VIDEO_SLOT_ID" to "YOUR_APS_REWARDED_VIDEO_SLOT_IOS_8",
            "EVTAVIO_API_KEY" to "",
            "OBLATEC_APP_KEY" to "",
            "OBLATEC_ICON_AD_PLACEMENT_ID_PROD" to "",
            "OBLATEC_ICON_AD_PLACEMENT_ID_STAGING" to "",
            "AD_INFRA_VIDEO_LAT" to "",
            "AD_INFRA_VIDEO_COHORT" to "",
            "AD_INFRA_VIDEO_RUNTIME_KEY" to "",
            "AUDIO_AD_UI" to ""
        )
        iosConfigs[8] = WC8
        
        // Empty on iOS, while Android 9 holds the app key. iosConfigs[9] is non-null, but every
        // lookup inside it is null.
        val WC9 = hashMapOf<String, String>()
        iosConfigs[9] = WC9

        // A full entry with separate prod and staging Oblatec placements, LAT "1", cohort "1" and
        // STA keys. Its runtime key splits on ':' into 10 tokens; the Android ones have 12, with
        // ptc and nptc added. It has no OBLATEC_REWARDED_AD_PLACEMENT_ID key, unlike Android 11.
        val WC11 = hashMapOf(
            gNC to "jam",
            sK to "YOUR_APPLOVIN_SDK_KEY",
            "APPLOVIN_MAX_BANNER" to "YOUR_MAX_BANNER_ID_IOS_11",
            "APPLOVIN_MAX_INTERSTITIAL" to "YOUR_MAX_INTERSTITIAL_ID_IOS_11",
            "APPLOVIN_MAX_RV_BACKFILL" to "YOUR_MAX_RV_BACKFILL_ID_IOS_11",
            "APPLOVIN_MAX_VIDEO_1" to "YOUR_MAX_VIDEO_1_ID_IOS_11",
            "APPLOVIN_MAX_VIDEO_2" to "YOUR_MAX_VIDEO_2_ID_IOS_11",
            "APPLOVIN_MAX_APP_OPEN" to "YOUR_MAX_APP_OPEN_ID_IOS_11",
            "APS_APP_ID" to "YOUR_APS_APP_ID_IOS_11",
            "APS_BANNER_PHONE_SLOT_ID" to "YOUR_APS_BANNER_PHONE_SLOT_IOS_11",
            "APS_BANNER_TABLET_SLOT_ID" to "YOUR_APS_BANNER_TABLET_SLOT_IOS_11",
            "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_IOS_11",
            "APS_REWARDED_VIDEO_SLOT_ID" to "YOUR_APS_REWARDED_VIDEO_SLOT_IOS_11",
            "EVTAVIO_API_KEY" to "YOUR_EVTAVIO_API_KEY",
            "OBLATEC_APP_KEY" to "YOUR_OBLATEC_APP_KEY_IOS_11",
            "OBLATEC_ICON_AD_PLACEMENT_ID_PROD" to "YOUR_OBLATEC_ICON_PLACEMENT_PROD_IOS_11",
            "OBLATEC_ICON_AD_PLACEMENT_ID_STAGING" to "YOUR_OBLATEC_ICON_PLACEMENT_STAGING_IOS_11",
            "AD_INFRA_VIDEO_LAT" to "1",
            "AD_INFRA_VIDEO_COHORT" to "1",
            "AD_INFRA_VIDEO_RUNTIME_KEY" to "pCohortBucket:npCohortBucket:plv:nplv:pcd:npcd:ppr:nppr:por:npor",
            "AUDIO_AD_UI" to listOf(1, 2, 10).joinToString(sep),
            sP to listOf("puzzle").joinToString(sep),
            sT to listOf("main").joinToString(sep),
        )
        // Assigned before 31, while Android writes 31 first. Order does not matter because each id
        // is a separate key.
        iosConfigs[11] = WC11

        // Same key set and values pattern as iOS 11, runtime key with 10 tokens included. Prod and
        // staging Oblatec placements differ here, while Android 31 uses one value for both.
        val WC31 = hashMapOf(
            gNC to "wr",
            sK to "YOUR_APPLOVIN_SDK_KEY",
            "APPLOVIN_MAX_BANNER" to "YOUR_MAX_BANNER_ID_IOS_31",
            "APPLOVIN_MAX_INTERSTITIAL" to "YOUR_MAX_INTERSTITIAL_ID_IOS_31",
            "APPLOVIN_MAX_RV_BACKFILL" to "YOUR_MAX_RV_BACKFILL_ID_IOS_31",
            "APPLOVIN_MAX_VIDEO_1" to "YOUR_MAX_VIDEO_1_ID_IOS_31",
            "APPLOVIN_MAX_VIDEO_2" to "YOUR_MAX_VIDEO_2_ID_IOS_31",
            "APPLOVIN_MAX_APP_OPEN" to "YOUR_MAX_APP_OPEN_ID_IOS_31",
            "APS_APP_ID" to "YOUR_APS_APP_ID_IOS_31",
            "APS_BANNER_PHONE_SLOT_ID" to "YOUR_APS_BANNER_PHONE_SLOT_IOS_31",
            "APS_BANNER_TABLET_SLOT_ID" to "YOUR_APS_BANNER_TABLET_SLOT_IOS_31",
            "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_IOS_31",
            "APS_REWARDED_VIDEO_SLOT_ID" to "YOUR_APS_REWARDED_VIDEO_SLOT_IOS_31",
            "EVTAVIO_API_KEY" to "YOUR_EVTAVIO_API_KEY",
            "OBLATEC_APP_KEY" to "YOUR_OBLATEC_APP_KEY_IOS_31",
            "OBLATEC_ICON_AD_PLACEMENT_ID_PROD" to "YOUR_OBLATEC_ICON_PLACEMENT_PROD_IOS_31",
            "OBLATEC_ICON_AD_PLACEMENT_ID_STAGING" to "YOUR_OBLATEC_ICON_PLACEMENT_STAGING_IOS_31",
            "AD_INFRA_VIDEO_LAT" to "1",
            "AD_INFRA_VIDEO_COHORT" to "1",
            "AD_INFRA_VIDEO_RUNTIME_KEY" to "pCohortBucket:npCohortBucket:plv:nplv:pcd:npcd:ppr:nppr:por:npor",
            "AUDIO_AD_UI" to listOf(1, 2, 10).joinToString(sep),
            sP to listOf("puzzle").joinToString(sep),
            sT to listOf("main").joinToString(sep),
        )
        iosConfigs[31] = WC31

        // Empty on both platforms, so id 14 returns an empty map everywhere.
        val WC14 = hashMapOf<String, String>()
        iosConfigs[14] = WC14

        // Has no OBLATEC_ICON_AD_PLACEMENT_ID keys at all, so lookups of them return null rather
        // than "". LAT is "0" here, while other filled iOS entries use "1".
        val WP15 = hashMapOf(
            gNC to "planet",
            sK to "YOUR_APPLOVIN_SDK_KEY",
            "APPLOVIN_MAX_BANNER" to "YOUR_MAX_BANNER_ID_IOS_15",
            "APPLOVIN_MAX_INTERSTITIAL" to "YOUR_MAX_INTERSTITIAL_ID_IOS_15",
            "APPLOVIN_MAX_RV_BACKFILL" to "YOUR_MAX_RV_BACKFILL_ID_IOS_15",
            "APPLOVIN_MAX_VIDEO_1" to "YOUR_MAX_VIDEO_1_ID_IOS_15",
            "APPLOVIN_MAX_VIDEO_2" to "YOUR_MAX_VIDEO_2_ID_IOS_15",
            "APPLOVIN_MAX_APP_OPEN" to "YOUR_MAX_APP_OPEN_ID_IOS_15",
            "APS_APP_ID" to "YOUR_APS_APP_ID_IOS_15",
            "APS_BANNER_PHONE_SLOT_ID" to "YOUR_APS_BANNER_PHONE_SLOT_IOS_15",
            "APS_BANNER_TABLET_SLOT_ID" to "YOUR_APS_BANNER_TABLET_SLOT_IOS_15",
            "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_IOS_15",
            "APS_REWARDED_VIDEO_SLOT_ID" to "YOUR_APS_REWARDED_VIDEO_SLOT_IOS_15",
            "EVTAVIO_API_KEY" to "YOUR_EVTAVIO_API_KEY",
            "OBLATEC_APP_KEY" to "YOUR_OBLATEC_APP_KEY_IOS_15",
            "AD_INFRA_VIDEO_LAT" to "0",
            "AD_INFRA_VIDEO_COHORT" to "1",
            "AD_INFRA_VIDEO_RUNTIME_KEY" to "pCohortBucket:npCohortBucket:plv:nplv:pcd:npcd:ppr:nppr:por:npor:ptc:nptc",
            "AUDIO_AD_UI" to listOf(1, 2, 10).joinToString(sep)
        )
        // Android 15 keeps both Oblatec icon placement keys, so placement lookups under 15 are
        // filled on Android and null on iOS.
        iosConfigs[15] = WP15

        // Empty on iOS, while Android 17 holds the app key.
        val WP17 = hashMapOf<String, String>()
        iosConfigs[17] = WP17

        // Runtime key and audio value "3:7:10" match Android 22. App-open is "" here, while
        // Android 22 fills it. LAT is "1".
        val TS22 = hashMapOf(
            gNC to "ws",
            sK to "YOUR_APPLOVIN_SDK_KEY",
            "APPLOVIN_MAX_BANNER" to "YOUR_MAX_BANNER_ID_IOS_22",
            "APPLOVIN_MAX_INTERSTITIAL" to "YOUR_MAX_INTERSTITIAL_ID_IOS_22",
            "APPLOVIN_MAX_RV_BACKFILL" to "YOUR_MAX_RV_BACKFILL_ID_IOS_22",
            "APPLOVIN_MAX_VIDEO_1" to "YOUR_MAX_VIDEO_1_ID_IOS_22",
            "APPLOVIN_MAX_VIDEO_2" to "YOUR_MAX_VIDEO_2_ID_IOS_22",
            "APPLOVIN_MAX_APP_OPEN" to "",
            "APS_APP_ID" to "YOUR_APS_APP_ID_IOS_22",
            "APS_BANNER_PHONE_SLOT_ID" to "YOUR_APS_BANNER_PHONE_SLOT_IOS_22",
            "APS_BANNER_TABLET_SLOT_ID" to "YOUR_APS_BANNER_TABLET_SLOT_IOS_22",
            "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_IOS_22",
            "APS_REWARDED_VIDEO_SLOT_ID" to "YOUR_APS_REWARDED_VIDEO_SLOT_IOS_22",
            "EVTAVIO_API_KEY" to "YOUR_EVTAVIO_API_KEY",
            "OBLATEC_APP_KEY" to "YOUR_OBLATEC_APP_KEY_IOS_22",
            "OBLATEC_ICON_AD_PLACEMENT_ID_PROD" to "YOUR_OBLATEC_ICON_PLACEMENT_PROD_IOS_22",
            "OBLATEC_ICON_AD_PLACEMENT_ID_STAGING" to "YOUR_OBLATEC_ICON_PLACEMENT_STAGING_IOS_22",
            "AD_INFRA_VIDEO_LAT" to "1",
            "AD_INFRA_VIDEO_COHORT" to "1",
            "AD_INFRA_VIDEO_RUNTIME_KEY" to "pCohortBucket:npCohortBucket:pup:npup:pwbt:npwbt:pcd:npcd:plv:nplv:ppr:nppr",
            "AUDIO_AD_UI" to listOf(3, 7, 10).joinToString(sep),
        )
        iosConfigs[22] = TS22

        // The local name WSL24 has no effect. The map is stored under 24 and its CONFIG_NAME is
        // "jp", matching Android 24. Every EvtaVio, Oblatec, video, LAT and audio value is "".
        val WSL24 = hashMapOf(
            gNC to "jp",
            sK to "YOUR_APPLOVIN_SDK_KEY",
            "APPLOVIN_MAX_BANNER" to "YOUR_MAX_BANNER_ID_IOS_24",
            "APPLOVIN_MAX_INTERSTITIAL" to "YOUR_MAX_INTERSTITIAL_ID_IOS_24",
            "APPLOVIN_MAX_RV_BACKFILL" to "YOUR_MAX_RV_BACKFILL_ID_IOS_24",
            "APPLOVIN_MAX_VIDEO_1" to "YOUR_MAX_VIDEO_1_ID_IOS_24",
            "APPLOVIN_MAX_VIDEO_2" to "YOUR_MAX_VIDEO_2_ID_IOS_24",
            "APPLOVIN_MAX_APP_OPEN" to "",
            "APS_APP_ID" to "YOUR_APS_APP_ID_IOS_24",
            "APS_BANNER_PHONE_SLOT_ID" to "YOUR_APS_BANNER_PHONE_SLOT_IOS_24",
            "APS_BANNER_TABLET_SLOT_ID" to "YOUR_APS_BANNER_TABLET_SLOT_IOS_24",
            "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_IOS_24",
            "APS_REWARDED_VIDEO_SLOT_ID" to "YOUR_APS_REWARDED_VIDEO_SLOT_IOS_24",
            "EVTAVIO_API_KEY" to "",
            "OBLATEC_APP_KEY" to "",
            "OBLATEC_ICON_AD_PLACEMENT_ID_PROD" to "",
            "OBLATEC_ICON_AD_PLACEMENT_ID_STAGING" to "",
            "AD_INFRA_VIDEO_LAT" to "",
            "AD_INFRA_VIDEO_COHORT" to "",
            "AD_INFRA_VIDEO_RUNTIME_KEY" to "",
            "AUDIO_AD_UI" to ""
        )
        iosConfigs[24] = WSL24

        // Empty, while Android 27 holds the app key.
        val WP27 = hashMapOf<String, String>()
        iosConfigs[27] = WP27

        // Only CONFIG_NAME "tm" and the app key are filled. Every ad unit, slot and other value is
        // present as "", so lookups return "" instead of null.
        val TM33 = hashMapOf(
            gNC to "tm",
            sK to "YOUR_APPLOVIN_SDK_KEY",
            "APPLOVIN_MAX_BANNER" to "",
            "APPLOVIN_MAX_INTERSTITIAL" to "",
            "APPLOVIN_MAX_RV_BACKFILL" to "",
            "APPLOVIN_MAX_VIDEO_1" to "",
            "APPLOVIN_MAX_VIDEO_2" to "",
            "APPLOVIN_MAX_APP_OPEN" to "",
            "APS_APP_ID" to "",
            "APS_BANNER_PHONE_SLOT_ID" to "",
            "APS_BANNER_TABLET_SLOT_ID" to "",
            "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "",
            "APS_REWARDED_VIDEO_SLOT_ID" to "",
            "EVTAVIO_API_KEY" to "",
            "OBLATEC_APP_KEY" to "",
            "OBLATEC_ICON_AD_PLACEMENT_ID_PROD" to "",
            "OBLATEC_ICON_AD_PLACEMENT_ID_STAGING" to "",
            "AD_INFRA_VIDEO_LAT" to "",
            "AD_INFRA_VIDEO_COHORT" to "",
            "AD_INFRA_VIDEO_RUNTIME_KEY" to "",
            "AUDIO_AD_UI" to ""
        )
        iosConfigs[33] = TM33

        // iOS 35 is empty, while Android 35 is "xs". The next map is not stored under 35.
        val EMPTY35 = hashMapOf<String, String>()
        iosConfigs[35] = EMPTY35

        // Despite the local name WSL35, this map is stored under 36, and its ad-unit strings carry
        // IOS_36. Only the id passed to the set operator decides where it lands.
        val WSL35 = hashMapOf(
            gNC to "wsl",
            sK to "YOUR_APPLOVIN_SDK_KEY",
            "APPLOVIN_MAX_BANNER" to "YOUR_MAX_BANNER_ID_IOS_36",
            "APPLOVIN_MAX_INTERSTITIAL" to "YOUR_MAX_INTERSTITIAL_ID_IOS_36",
            "APPLOVIN_MAX_RV_BACKFILL" to "YOUR_MAX_RV_BACKFILL_ID_IOS_36",
            "APPLOVIN_MAX_VIDEO_1" to "YOUR_MAX_VIDEO_1_ID_IOS_36",
            "APPLOVIN_MAX_VIDEO_2" to "YOUR_MAX_VIDEO_2_ID_IOS_36",
            "APPLOVIN_MAX_APP_OPEN" to "",
            "APS_APP_ID" to "YOUR_APS_APP_ID_IOS_36",
            "APS_BANNER_PHONE_SLOT_ID" to "YOUR_APS_BANNER_PHONE_SLOT_IOS_36",
            "APS_BANNER_TABLET_SLOT_ID" to "YOUR_APS_BANNER_TABLET_SLOT_IOS_36",
            "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_IOS_36",
            "APS_REWARDED_VIDEO_SLOT_ID" to "YOUR_APS_REWARDED_VIDEO_SLOT_IOS_36",
            "EVTAVIO_API_KEY" to "",
            "OBLATEC_APP_KEY" to "",
            "OBLATEC_ICON_AD_PLACEMENT_ID_PROD" to "",
            "OBLATEC_ICON_AD_PLACEMENT_ID_STAGING" to "",
            "AD_INFRA_VIDEO_LAT" to "",
            "AD_INFRA_VIDEO_COHORT" to "",
            "AD_INFRA_VIDEO_RUNTIME_KEY" to "",
            "AUDIO_AD_UI" to ""
        )
        iosConfigs[36] = WSL35

        // The local name CG36 has no effect: the map goes under 39 and its strings carry IOS_39.
        // It has no AD_INFRA_VIDEO_LAT key, so that lookup returns null rather than "".
        val CG36 = hashMapOf(
            gNC to "cg",
            sK to "YOUR_APPLOVIN_SDK_KEY",
            "APPLOVIN_MAX_BANNER" to "YOUR_MAX_BANNER_ID_IOS_39",
            "APPLOVIN_MAX_INTERSTITIAL" to "YOUR_MAX_INTERSTITIAL_ID_IOS_39",
            "APPLOVIN_MAX_RV_BACKFILL" to "YOUR_MAX_RV_BACKFILL_ID_IOS_39",
            "APPLOVIN_MAX_VIDEO_1" to "YOUR_MAX_VIDEO_1_ID_IOS_39",
            "APPLOVIN_MAX_VIDEO_2" to "YOUR_MAX_VIDEO_2_ID_IOS_39",
            "APPLOVIN_MAX_APP_OPEN" to "",
            "APS_APP_ID" to "YOUR_APS_APP_ID_IOS_39",
            "APS_BANNER_PHONE_SLOT_ID" to "YOUR_APS_BANNER_PHONE_SLOT_IOS_39",
            "APS_BANNER_TABLET_SLOT_ID" to "YOUR_APS_BANNER_TABLET_SLOT_IOS_39",
            "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_IOS_39",
            "APS_REWARDED_VIDEO_SLOT_ID" to "YOUR_APS_REWARDED_VIDEO_SLOT_IOS_39",
            "EVTAVIO_API_KEY" to "",
            "OBLATEC_APP_KEY" to "",
            "OBLATEC_ICON_AD_PLACEMENT_ID_PROD" to "",
            "OBLATEC_ICON_AD_PLACEMENT_ID_STAGING" to "",
            "AD_INFRA_VIDEO_COHORT" to "",
            "AD_INFRA_VIDEO_RUNTIME_KEY" to "",
            "AUDIO_AD_UI" to ""
        )
        iosConfigs[39] = CG36

        // Empty, while Android 40 is the full "wz" entry.
        val WZ40 = hashMapOf<String, String>()
        iosConfigs[40] = WZ40

        // Its keys match the iOS 24 pattern: ad ids filled except app-open, and an
        // AD_INFRA_VIDEO_LAT key kept as "".
        val TG42 = hashMapOf(
            gNC to "ta",
            sK to "YOUR_APPLOVIN_SDK_KEY",
            "APPLOVIN_MAX_BANNER" to "YOUR_MAX_BANNER_ID_IOS_42",
            "APPLOVIN_MAX_INTERSTITIAL" to "YOUR_MAX_INTERSTITIAL_ID_IOS_42",
            "APPLOVIN_MAX_RV_BACKFILL" to "YOUR_MAX_RV_BACKFILL_ID_IOS_42",
            "APPLOVIN_MAX_VIDEO_1" to "YOUR_MAX_VIDEO_1_ID_IOS_42",
            "APPLOVIN_MAX_VIDEO_2" to "YOUR_MAX_VIDEO_2_ID_IOS_42",
            "APPLOVIN_MAX_APP_OPEN" to "",
            "APS_APP_ID" to "YOUR_APS_APP_ID_IOS_42",
            "APS_BANNER_PHONE_SLOT_ID" to "YOUR_APS_BANNER_PHONE_SLOT_IOS_42",
            "APS_BANNER_TABLET_SLOT_ID" to "YOUR_APS_BANNER_TABLET_SLOT_IOS_42",
            "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_IOS_42",
            "APS_REWARDED_VIDEO_SLOT_ID" to "YOUR_APS_REWARDED_VIDEO_SLOT_IOS_42",
            "EVTAVIO_API_KEY" to "",
            "OBLATEC_APP_KEY" to "",
            "OBLATEC_ICON_AD_PLACEMENT_ID_PROD" to "",
            "OBLATEC_ICON_AD_PLACEMENT_ID_STAGING" to "",
            "AD_INFRA_VIDEO_LAT" to "",
            "AD_INFRA_VIDEO_COHORT" to "",
            "AD_INFRA_VIDEO_RUNTIME_KEY" to "",
            "AUDIO_AD_UI" to ""
        )
        iosConfigs[42] = TG42

        // Like 39, it lists no AD_INFRA_VIDEO_LAT key. Among the iOS maps that have content, 39
        // and 51 are the only ones where LAT returns null.
        val TG51 = hashMapOf(
            gNC to "hta",
            sK to "YOUR_APPLOVIN_SDK_KEY",
            "APPLOVIN_MAX_BANNER" to "YOUR_MAX_BANNER_ID_IOS_51",
            "APPLOVIN_MAX_INTERSTITIAL" to "YOUR_MAX_INTERSTITIAL_ID_IOS_51",
            "APPLOVIN_MAX_RV_BACKFILL" to "YOUR_MAX_RV_BACKFILL_ID_IOS_51",
            "APPLOVIN_MAX_VIDEO_1" to "YOUR_MAX_VIDEO_1_ID_IOS_51",
            "APPLOVIN_MAX_VIDEO_2" to "YOUR_MAX_VIDEO_2_ID_IOS_51",
            "APPLOVIN_MAX_APP_OPEN" to "",
            "APS_APP_ID" to "YOUR_APS_APP_ID_IOS_51",
            "APS_BANNER_PHONE_SLOT_ID" to "YOUR_APS_BANNER_PHONE_SLOT_IOS_51",
            "APS_BANNER_TABLET_SLOT_ID" to "YOUR_APS_BANNER_TABLET_SLOT_IOS_51",
            "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_IOS_51",
            "APS_REWARDED_VIDEO_SLOT_ID" to "YOUR_APS_REWARDED_VIDEO_SLOT_IOS_51",
            "EVTAVIO_API_KEY" to "",
            "OBLATEC_APP_KEY" to "",
            "OBLATEC_ICON_AD_PLACEMENT_ID_PROD" to "",
            "OBLATEC_ICON_AD_PLACEMENT_ID_STAGING" to "",
            "AD_INFRA_VIDEO_COHORT" to "",
            "AD_INFRA_VIDEO_RUNTIME_KEY" to "",
            "AUDIO_AD_UI" to ""
        )
        // Last iOS write. The table now holds 17 ids, and none of 26, 43, 45, 47 or 48 is among
        // them.
        iosConfigs[51] = TG51
    }

    /**
     * Returns the androidConfigs instance itself, not a copy. The Map return type only hides
     * mutating methods from Kotlin callers, so any later write through the field shows up in this
     * result.
     */
    fun getAD_GAME_CONFIG_ANDROID(): Map<Int, Map<String, String>> = androidConfigs

    /**
     * Like the Android getter, returns the live iosConfigs instance behind a read-only type.
     */
    fun getAD_GAME_CONFIG_IOS(): Map<Int, Map<String, String>> = iosConfigs
}
