/*
 * Keeps one table, shared by the whole process, that maps an ad unit name to an
 * AdUnitPlacementData holding a default ID and a Double-keyed map of further IDs. The table lives
 * in the companion object, so every AdUnitRegistry instance reads and writes the same map,
 * including the one handed out by getInstance. loadAdUnitData fills the table by asking an
 * AdUnitLoader for data tied to the app's build number. When that yields nothing, populateAdUnits
 * writes a fixed set chosen by the configured game ID. The two lookup methods only read the table,
 * so they find nothing until one of those two fill paths has run.
 */
package ads

import admon.mediation.AdmonMediation

/**
 * The class itself holds no fields; each of its methods works on the companion's adUnits map, and
 * loadAdUnitData also uses the companion's fetcher.
 */
class AdUnitRegistry  {

    /**
     * Writes the built-in entries for the current game ID into the shared map. It neither clears
     * the map first nor removes keys. Names already present that this branch does not list
     * therefore stay, and names it does list are overwritten. A game ID that matches none of the
     * branches leaves the map exactly as it was. The branches add 8 entries for game ID 8, 20 for
     * 9, 24 each for 11, 15 and 26, 17 for 14 and 19 for 24.
     */
    fun populateAdUnits(){
       // gameId() is read again by each else-if until one matches. For game ID 24 it is called
       // seven times, once for each of 8, 9, 11, 14, 15, 26 and 24 in that order. Only the first
       // matching branch runs.
       if (AdmonMediation.instance.admonConfig.gameId() == 8) {
           // Each entry pairs a default ID with a map from a Double key to another ID.
           // mutableMapOf keeps pairs in the order written, so iterating this map yields keys
           // 0.02, 0.04 and 0.06 in that order. Keys within one map are distinct here; a repeated
           // key would keep only its last value.
           adUnits["AMBN0"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000001",
               mutableMapOf(
                   Pair( 0.02,"ca-app-pub-0000000000000000/0000000002"),
                   Pair( 0.04,"ca-app-pub-0000000000000000/0000000002"),
                   Pair( 0.06,"ca-app-pub-0000000000000000/0000000002")
               ));
           // Assigning to a key that already exists in the shared map replaces the whole
           // AdUnitPlacementData for that name, so a re-fill does not merge maps.
           adUnits["AMBN1"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000002",
               mutableMapOf(
                   Pair( 0.02,"ca-app-pub-0000000000000000/0000000001")
               ));
           adUnits["AMIT0"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000003",
               mutableMapOf(
                   Pair( 0.03,"ca-app-pub-0000000000000000/0000000004"),
                   Pair( 0.05,"ca-app-pub-0000000000000000/0000000005")
               ));
           adUnits["AMIT1"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000006",
               mutableMapOf(
                   Pair( 0.07,"ca-app-pub-0000000000000000/0000000007"),
                   Pair( 0.08,"ca-app-pub-0000000000000000/0000000008")
               ));
           adUnits["AMIT2"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000003",
               mutableMapOf(
                   Pair( 0.02,"ca-app-pub-0000000000000000/0000000003"),
                   Pair( 0.04,"ca-app-pub-0000000000000000/0000000003"),
                   Pair( 0.06,"ca-app-pub-0000000000000000/0000000003")
               ));
           // MX entries take a plain digit string as their default, while AM entries use the
           // ca-app-pub form. This entry's map holds ca-app-pub strings.
           adUnits["MXIT0"] = AdUnitPlacementData( "0000000000000001",
               mutableMapOf(
                   Pair( 0.02,"ca-app-pub-0000000000000000/0000000003"),
                   Pair( 0.04,"ca-app-pub-0000000000000000/0000000003"),
                   Pair( 0.06,"ca-app-pub-0000000000000000/0000000003")
               ));
           // An empty map is accepted. getDefaultAdUnitIdForAdUnit still returns this entry's
           // default, and getPlacementsInfoForAdUnit returns an entry whose map has no keys.
           adUnits["MXRV0"] = AdUnitPlacementData( "0000000000000002", mutableMapOf());
           adUnits["AMRV0"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000006",
               mutableMapOf(
                   Pair( 0.07,"ca-app-pub-0000000000000000/0000000007"),
                   Pair( 0.08,"ca-app-pub-0000000000000000/0000000008")
               ));
       } else if (AdmonMediation.instance.admonConfig.gameId() == 9) {
           // Every entry in this branch has an empty map, so only default IDs are available for
           // game ID 9. The same holds for the branches for 11, 15, 26 and 24.
           adUnits["AMBN0"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000009", mutableMapOf());
           adUnits["AMBN1"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000010", mutableMapOf());
           adUnits["AMBN2"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000011", mutableMapOf());
           adUnits["AMBN3"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000012", mutableMapOf());
           adUnits["AMIT0"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000013", mutableMapOf());
           adUnits["AMIT1"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000014", mutableMapOf());
           adUnits["AMIT2"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000015", mutableMapOf());
           adUnits["AMIT3"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000016", mutableMapOf());
           adUnits["AMRV0"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000017", mutableMapOf());
           adUnits["AMRV1"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000018", mutableMapOf());
           adUnits["AMRV2"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000019", mutableMapOf());
           adUnits["AMRV3"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000020", mutableMapOf());
           // This branch lists MXBN0 to MXBN2 but no MXBN3, while the game ID 11, 15 and 26
           // branches list MXBN3. A lookup of MXBN3 after this fill finds only what an earlier
           // fill left, if anything.
           adUnits["MXBN0"] = AdUnitPlacementData( "0000000000000003", mutableMapOf());
           adUnits["MXBN1"] = AdUnitPlacementData( "0000000000000004", mutableMapOf());
           adUnits["MXBN2"] = AdUnitPlacementData( "0000000000000005", mutableMapOf());
           adUnits["MXIT0"] = AdUnitPlacementData( "0000000000000006", mutableMapOf());
           adUnits["MXIT1"] = AdUnitPlacementData( "0000000000000007", mutableMapOf());
           adUnits["MXIT2"] = AdUnitPlacementData( "0000000000000008", mutableMapOf());
           adUnits["MXRV0"] = AdUnitPlacementData( "0000000000000009", mutableMapOf());
           adUnits["MXRV1"] = AdUnitPlacementData( "0000000000000010", mutableMapOf());
       } else if (AdmonMediation.instance.admonConfig.gameId() == 11) {
           adUnits["AMBN0"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000021", mutableMapOf());
           adUnits["AMBN1"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000022", mutableMapOf());
           adUnits["AMBN2"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000023", mutableMapOf());
           adUnits["AMBN3"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000024", mutableMapOf());
           adUnits["AMIT0"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000025", mutableMapOf());
           adUnits["AMIT1"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000026", mutableMapOf());
           adUnits["AMIT2"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000027", mutableMapOf());
           adUnits["AMIT3"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000028", mutableMapOf());
           adUnits["AMRV0"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000029", mutableMapOf());
           adUnits["AMRV1"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000030", mutableMapOf());
           adUnits["AMRV2"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000031", mutableMapOf());
           adUnits["AMRV3"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000032", mutableMapOf());
           adUnits["MXBN0"] = AdUnitPlacementData( "0000000000000011", mutableMapOf());
           adUnits["MXBN1"] = AdUnitPlacementData( "0000000000000012", mutableMapOf());
           adUnits["MXBN2"] = AdUnitPlacementData( "0000000000000013", mutableMapOf());
           adUnits["MXBN3"] = AdUnitPlacementData( "0000000000000014", mutableMapOf());
           adUnits["MXIT0"] = AdUnitPlacementData( "0000000000000015", mutableMapOf());
           adUnits["MXIT1"] = AdUnitPlacementData( "0000000000000016", mutableMapOf());
           adUnits["MXIT2"] = AdUnitPlacementData( "0000000000000017", mutableMapOf());
           adUnits["MXIT3"] = AdUnitPlacementData( "0000000000000018", mutableMapOf());
           adUnits["MXRV0"] = AdUnitPlacementData( "0000000000000019", mutableMapOf());
           adUnits["MXRV1"] = AdUnitPlacementData( "0000000000000020", mutableMapOf());
           adUnits["MXRV2"] = AdUnitPlacementData( "0000000000000021", mutableMapOf());
           adUnits["MXRV3"] = AdUnitPlacementData( "0000000000000022", mutableMapOf());
       } else if (AdmonMediation.instance.admonConfig.gameId() == 14) {
           // In this branch only AMIT0 to AMIT2 and AMRV0 and AMRV1 carry maps, each with the four
           // keys 0.1, 0.3, 0.5 and 0.7. The trailing comma after the last Pair inside
           // mutableMapOf is legal Kotlin.
           adUnits["AMBN0"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000033", mutableMapOf());
           adUnits["AMBN1"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000034", mutableMapOf());
           adUnits["AMBN2"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000035", mutableMapOf());
           adUnits["AMBN3"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000036", mutableMapOf());
           adUnits["AMIT0"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000037",
               mutableMapOf(
                    Pair( 0.1,"ca-app-pub-0000000000000000/0000000038"),
                   Pair( 0.3,"ca-app-pub-0000000000000000/0000000039"),
                   Pair( 0.5,"ca-app-pub-0000000000000000/0000000040"),
                   Pair( 0.7,"ca-app-pub-0000000000000000/0000000041"),
               ));
           adUnits["AMIT1"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000042",
               mutableMapOf(
                   Pair( 0.1,"ca-app-pub-0000000000000000/0000000043"),
                   Pair( 0.3,"ca-app-pub-0000000000000000/0000000044"),
                   Pair( 0.5,"ca-app-pub-0000000000000000/0000000045"),
                   Pair( 0.7,"ca-app-pub-0000000000000000/0000000046"),
               ));
           adUnits["AMIT2"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000047",
               mutableMapOf(
                   Pair( 0.1,"ca-app-pub-0000000000000000/0000000048"),
                   Pair( 0.3,"ca-app-pub-0000000000000000/0000000049"),
                   Pair( 0.5,"ca-app-pub-0000000000000000/0000000050"),
                   Pair( 0.7,"ca-app-pub-0000000000000000/0000000051"),
               ));
           adUnits["AMRV0"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000052",
               mutableMapOf(
                   Pair( 0.1,"ca-app-pub-0000000000000000/0000000053"),
                   Pair( 0.3,"ca-app-pub-0000000000000000/0000000054"),
                   Pair( 0.5,"ca-app-pub-0000000000000000/0000000055"),
                   Pair( 0.7,"ca-app-pub-0000000000000000/0000000056"),
               ));
           // AMRV1 has the same IDs as AMRV0 under keys 0.1 and 0.5 and different ones under 0.3
           // and 0.7. The two maps are still separate objects, built by separate mutableMapOf
           // calls.
           adUnits["AMRV1"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000057",
               mutableMapOf(
                   Pair( 0.1,"ca-app-pub-0000000000000000/0000000053"),
                   Pair( 0.3,"ca-app-pub-0000000000000000/0000000058"),
                   Pair( 0.5,"ca-app-pub-0000000000000000/0000000055"),
                   Pair( 0.7,"ca-app-pub-0000000000000000/0000000059"),
               ));
           // The MX entries for game ID 14 all have empty maps, and there is no MXBN3, MXIT3 or
           // MXRV2 here.
           adUnits["MXBN0"] = AdUnitPlacementData( "0000000000000023", mutableMapOf());
           adUnits["MXBN1"] = AdUnitPlacementData( "0000000000000024", mutableMapOf());
           adUnits["MXBN2"] = AdUnitPlacementData( "0000000000000025", mutableMapOf());
           adUnits["MXIT0"] = AdUnitPlacementData( "0000000000000026", mutableMapOf());
           adUnits["MXIT1"] = AdUnitPlacementData( "0000000000000027", mutableMapOf());
           adUnits["MXIT2"] = AdUnitPlacementData( "0000000000000028", mutableMapOf());
           adUnits["MXRV0"] = AdUnitPlacementData( "0000000000000029", mutableMapOf());
           adUnits["MXRV1"] = AdUnitPlacementData( "0000000000000030", mutableMapOf());

       } else if (AdmonMediation.instance.admonConfig.gameId() == 15) {
           adUnits["AMBN0"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000060", mutableMapOf());
           adUnits["AMBN1"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000061", mutableMapOf());
           adUnits["AMBN2"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000062", mutableMapOf());
           adUnits["AMBN3"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000063", mutableMapOf());
           adUnits["AMIT0"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000064", mutableMapOf());
           adUnits["AMIT1"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000065", mutableMapOf());
           adUnits["AMIT2"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000066", mutableMapOf());
           adUnits["AMIT3"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000067", mutableMapOf());
           adUnits["AMRV0"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000068", mutableMapOf());
           adUnits["AMRV1"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000069", mutableMapOf());
           adUnits["AMRV2"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000070", mutableMapOf());
           adUnits["AMRV3"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000071", mutableMapOf());
           adUnits["MXBN0"] = AdUnitPlacementData( "0000000000000031", mutableMapOf());
           adUnits["MXBN1"] = AdUnitPlacementData( "0000000000000032", mutableMapOf());
           adUnits["MXBN2"] = AdUnitPlacementData( "0000000000000033", mutableMapOf());
           adUnits["MXBN3"] = AdUnitPlacementData( "0000000000000034", mutableMapOf());
           adUnits["MXIT0"] = AdUnitPlacementData( "0000000000000035", mutableMapOf());
           adUnits["MXIT1"] = AdUnitPlacementData( "0000000000000036", mutableMapOf());
           adUnits["MXIT2"] = AdUnitPlacementData( "0000000000000037", mutableMapOf());
           adUnits["MXIT3"] = AdUnitPlacementData( "0000000000000038", mutableMapOf());
           adUnits["MXRV0"] = AdUnitPlacementData( "0000000000000039", mutableMapOf());
           adUnits["MXRV1"] = AdUnitPlacementData( "0000000000000040", mutableMapOf());
           adUnits["MXRV2"] = AdUnitPlacementData( "0000000000000041", mutableMapOf());
           adUnits["MXRV3"] = AdUnitPlacementData( "0000000000000042", mutableMapOf());

       } else if (AdmonMediation.instance.admonConfig.gameId() == 26) {
           adUnits["AMBN0"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000072", mutableMapOf());
           adUnits["AMBN1"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000073", mutableMapOf());
           adUnits["AMBN2"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000074", mutableMapOf());
           adUnits["AMBN3"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000075", mutableMapOf());
           adUnits["AMIT0"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000076", mutableMapOf());
           adUnits["AMIT1"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000077", mutableMapOf());
           adUnits["AMIT2"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000078", mutableMapOf());
           adUnits["AMIT3"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000079", mutableMapOf());
           adUnits["AMRV0"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000080", mutableMapOf());
           adUnits["AMRV1"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000081", mutableMapOf());
           adUnits["AMRV2"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000082", mutableMapOf());
           adUnits["AMRV3"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000083", mutableMapOf());
           adUnits["MXBN0"] = AdUnitPlacementData( "0000000000000043", mutableMapOf());
           adUnits["MXBN1"] = AdUnitPlacementData( "0000000000000044", mutableMapOf());
           adUnits["MXBN2"] = AdUnitPlacementData( "0000000000000045", mutableMapOf());
           adUnits["MXBN3"] = AdUnitPlacementData( "0000000000000046", mutableMapOf());
           adUnits["MXIT0"] = AdUnitPlacementData( "0000000000000047", mutableMapOf());
           adUnits["MXIT1"] = AdUnitPlacementData( "0000000000000048", mutableMapOf());
           adUnits["MXIT2"] = AdUnitPlacementData( "0000000000000049", mutableMapOf());
           adUnits["MXIT3"] = AdUnitPlacementData( "0000000000000050", mutableMapOf());
           adUnits["MXRV0"] = AdUnitPlacementData( "0000000000000051", mutableMapOf());
           adUnits["MXRV1"] = AdUnitPlacementData( "0000000000000052", mutableMapOf());
           adUnits["MXRV2"] = AdUnitPlacementData( "0000000000000053", mutableMapOf());
           adUnits["MXRV3"] = AdUnitPlacementData( "0000000000000054", mutableMapOf());

       }else if (AdmonMediation.instance.admonConfig.gameId() == 24) {
            // These lines are indented one space deeper than the other branches, but the Kotlin
            // meaning is the same. The branch adds only MXIT0 and MXIT1 on the MX interstitial
            // side.
            adUnits["AMBN0"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000084", mutableMapOf());
            adUnits["AMBN1"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000085", mutableMapOf());
            adUnits["AMBN2"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000086", mutableMapOf());
            adUnits["AMBN3"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000087", mutableMapOf());
            adUnits["AMIT0"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000088", mutableMapOf());
            adUnits["AMIT1"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000089", mutableMapOf());
            adUnits["AMIT2"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000090", mutableMapOf());
            adUnits["AMIT3"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000091", mutableMapOf());
            adUnits["AMRV0"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000092", mutableMapOf());
            adUnits["AMRV1"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000093", mutableMapOf());
            adUnits["AMRV2"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000094", mutableMapOf());
            adUnits["AMRV3"] = AdUnitPlacementData( "ca-app-pub-0000000000000000/0000000095", mutableMapOf());
            adUnits["MXBN0"] = AdUnitPlacementData( "0000000000000055", mutableMapOf());
            adUnits["MXBN1"] = AdUnitPlacementData( "0000000000000056", mutableMapOf());
            adUnits["MXBN2"] = AdUnitPlacementData( "0000000000000057", mutableMapOf());
            adUnits["MXIT0"] = AdUnitPlacementData( "0000000000000058", mutableMapOf());
            adUnits["MXIT1"] = AdUnitPlacementData( "0000000000000059", mutableMapOf());
            adUnits["MXRV0"] = AdUnitPlacementData( "0000000000000060", mutableMapOf());
            adUnits["MXRV1"] = AdUnitPlacementData( "0000000000000061", mutableMapOf());
        }
    }

    /**
     * Looks the name up in the shared map and returns its default ID. It returns an empty string
     * when the name has no entry, which includes every name before any fill has run. For example,
     * after a fill for game ID 9, "AMBN0" yields its default while "AMBN4" yields an empty string.
     */
    fun getDefaultAdUnitIdForAdUnit(adUnitName: String): String {
        // The elvis return ends the method early for an absent name, so defaultAdUnit is read only
        // from an entry that exists.
        val placementData = adUnits[adUnitName] ?: return ""
        return placementData.defaultAdUnit
    }

    /**
     * Returns the AdUnitPlacementData stored under the name, or null when absent; it does not
     * build a new object. For example, after the fallback fill for game ID 8, "AMIT1" returns the
     * entry whose map has keys 0.07 and 0.08.
     */
    fun getPlacementsInfoForAdUnit(adUnitName: String): AdUnitPlacementData? {
        return adUnits[adUnitName]
    }

    /**
     * Suspends while the fetcher loads data, then either replaces the table or falls back to the
     * built-in set. It, or a direct populateAdUnits call, must run before the lookup methods can
     * find anything. Because it is a suspend function, it can only be called from a coroutine or
     * another suspend function.
     */
    suspend fun loadAdUnitData() {
        // The build number is turned into a string and passed as the only argument to getAdUnits.
        // The result may be null, which the next check allows for.
        val loadedAdUnits = fetcher.getAdUnits(AdmonMediation.instance.applicationData.buildNumber.toString())
        // A null result and an empty result are handled the same way: both lead to the built-in
        // table for the configured game ID.
        if (loadedAdUnits != null && !loadedAdUnits.isEmpty()) {
            // toMutableMap copies the loaded entries into a new mutable map, and the assignment
            // swaps out the whole table. Entries from an earlier fill that the loaded data does
            // not contain are therefore gone afterwards.
            adUnits = loadedAdUnits.toMutableMap()
        } else {
            // Fall back to the built-in ad units when none were loaded
            populateAdUnits()
        }
    }

    /**
     * All state lives here, not in instances, so creating extra AdUnitRegistry objects gives no
     * separate tables.
     */
    companion object {
        /**
         * Starts null and is assigned by the first getInstance call; later calls reuse that
         * object.
         */
        private var sharedInstance: AdUnitRegistry? = null
        /**
         * The one table all methods use. It starts empty, so lookups return an empty string or
         * null until a fill. loadAdUnitData may replace it with a new map, while populateAdUnits
         * only adds or overwrites keys in whatever map is current.
         */
        private var adUnits: MutableMap<String, AdUnitPlacementData> = mutableMapOf<String, AdUnitPlacementData>()
        /**
         * A single loader is created when the companion is initialized and reused by every
         * loadAdUnitData call.
         */
        private val fetcher:AdUnitLoader = AdUnitLoader();

        /**
         * Creates the instance on first use and returns the same object on every later call.
         */
        fun getInstance(): AdUnitRegistry {
            if (sharedInstance == null) {
                sharedInstance = AdUnitRegistry()
            }
            // The field was assigned just above whenever it was null, so on this path the non-null
            // assertion sees the created instance.
            return sharedInstance!!
        }
    }

}
