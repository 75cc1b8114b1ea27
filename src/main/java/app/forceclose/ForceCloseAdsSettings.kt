/*
 * Holds force-close settings for three ad groups, IT, RV and mid-puzzle IT, and each group has its
 * own loader that reads a colon-separated runtime string. Each loader splits the string on ':',
 * splits each list field on '_' and converts the parts with toInt, lowercases the networks field,
 * logs the values and returns true. A string that is too short or a bad number returns false.
 * Fields are assigned one at a time, so a failure partway leaves the earlier fields of that group
 * updated and the later ones unchanged.
 */
package app.forceclose

import app.net2.Logger2

internal class ForceCloseAdsSettings {
   /**
    * Becomes true only when field 0 is exactly "1"; any other text, such as "true", gives false.
    */
   var itSwitch: Boolean = false

   // payer flag
   var itPayerFlag: List<Int> = mutableListOf(0, 1)

   // cohort bucket
   var itCohortBucket: List<Int> = emptyList()

   // it force close time
   var itForceCloseTime: List<Int> = emptyList()

   // supported network names
   var itEnabledNetworks: String = ""

   /**
    * Comes from field 5 of the IT string, and its timings come from field 6.
    */
   var forceCloseRvInIt: Boolean = false

   // rv interstitial force close time
   var forceCloseRvInItTime: List<Int> = emptyList()

   // rv switch
   var rvSwitch: Boolean = false

   // rv payer flag
   var rvPayerFlag: List<Int> = mutableListOf(0, 1)

   // cohort bucket
   var rvCohortBucket: List<Int> = emptyList()

   // rv force close time
   var rvForceCloseTime: List<Int> = emptyList()

   /**
    * The lowercased field 4 of the RV string, kept as one string and not split; it stays empty
    * until loadRvRuntime gets that far.
    */
   var rvEnabledNetworks: String = ""

   // Mid puzzle It variables
   var midItSwitch: Boolean = false
   /**
    * All mid-puzzle fields are filled only by loadMidItRuntime, which uses the same field layout
    * as the IT string.
    */
   var midItPayerFlag: List<Int> = mutableListOf(0, 1)
   var midItCohortBucket: List<Int> = emptyList()
   var midItForceCloseTime: List<Int> = emptyList()
   var midItEnabledNetworks: String = ""
   /**
    * Read from field 5 of the mid-puzzle string, where the IT string holds forceCloseRvInIt
    * instead.
    */
   var showRvAsMidPuzzleAd: Boolean = false
   var forceCloseRvInMidItTime: List<Int> = emptyList()

   /**
    * Needs at least 7 fields, and any extra fields are ignored. For example
    * "1:0_1:3:30_60:AbC:0:15" gives itSwitch true, itPayerFlag [0, 1], itCohortBucket [3],
    * itForceCloseTime [30, 60], itEnabledNetworks "abc", forceCloseRvInIt false and
    * forceCloseRvInItTime [15].
    */
   fun loadItRuntime(runtimeData: String): Boolean {
      try {
         // fields are separated by ':', numbers within a list field by '_'
         val values = runtimeData.split(":")
         // Returns false before any field is touched and without logging.
         if (values.size < 7) return false

         itSwitch = if (values[0] == "1") true else false

         // An empty list field splits to [""], and toInt throws on it, so the catch ends the whole
         // parse with false; any field assigned before this point keeps its new value.
         itPayerFlag = values[1]
            .split(
               "_"
            )
            .map { it.toInt() }

         itCohortBucket = values[2]
            .split(
               "_"
            )
            .map { it.toInt() }

         itForceCloseTime = values[3]
            .split(
               "_"
            )
            .map { it.toInt() }

         itEnabledNetworks = values[4].lowercase()

         forceCloseRvInIt = if (values[5] == "1") true else false

         forceCloseRvInItTime = values[6]
            .split(
               "_"
            )
            .map { it.toInt() }

         Logger2.d("Feature:", "ForceClose: interstitial: itSwitch: $itSwitch")
         Logger2.d("Feature:", "ForceClose: interstitial: itPayerFlag: $itPayerFlag")
         Logger2.d("Feature:", "ForceClose: interstitial: itCohortBucket: $itCohortBucket")
         Logger2.d("Feature:", "ForceClose: interstitial: itForceCloseTime: $itForceCloseTime")
         Logger2.d("Feature:", "ForceClose: interstitial: itEnabledNetworks: $itEnabledNetworks")
         Logger2.d("Feature:", "ForceClose: interstitial: forceCloseRvInIt: $forceCloseRvInIt")
         Logger2.d("Feature:", "ForceClose: interstitial: forceCloseRvInItTime: $forceCloseRvInItTime")

         return true
      } catch (e: Exception) {
         Logger2.e("Feature:", "ForceClose: Could not parse IT runtime", e)
         return false
      }
   }

   /**
    * Behaves like loadItRuntime, with the same minimum of 7 fields and the same rule that an empty
    * or non-numeric list entry fails the whole call.
    */
   fun loadMidItRuntime(runtimeData: String): Boolean {
      try {
         val values = runtimeData.split(":")
         if (values.size < 7) return false
         midItSwitch = values[0] == "1"
         midItPayerFlag = values[1]
            .split("_")
            .map {
               it.toInt()
            }

         midItCohortBucket = values[2]
            .split("_")
            .map {
               it.toInt()
            }
         midItForceCloseTime = values[3]
            .split("_")
            .map {
               it.toInt()
            }
         midItEnabledNetworks = values[4].lowercase()
         showRvAsMidPuzzleAd = values[5] == "1"
         forceCloseRvInMidItTime = values[6]
            .split("_")
            .map {
               it.toInt()
            }

         Logger2.d("Feature:", "ForceClose: midIt: midItSwitch: $midItSwitch")
         Logger2.d("Feature:", "ForceClose: midIt: midItPayerFlag: $midItPayerFlag")
         Logger2.d("Feature:", "ForceClose: midIt: midItCohortBucket: $midItCohortBucket")
         Logger2.d("Feature:", "ForceClose: midIt: midItForceCloseTime: $midItForceCloseTime")
         Logger2.d("Feature:", "ForceClose: midIt: midItEnabledNetworks: $midItEnabledNetworks")
         Logger2.d("Feature:", "ForceClose: midIt: showRvAsMidPuzzleAd: $showRvAsMidPuzzleAd")
         Logger2.d("Feature:", "ForceClose: midIt: forceCloseRvInMidItTime: $forceCloseRvInMidItTime")


         return true
      } catch (e: Exception) {
         Logger2.e("Feature:", "ForceCloseAds: Could not parse mid It runtime", e)
         return false
      }
   }

   /**
    * Needs only 5 fields, because the RV string has no extra flag and timing fields; anything past
    * field 4 is ignored.
    */
   fun loadRvRuntime(runtimeData: String): Boolean {
      try {
         val values = runtimeData.split(":")
         if (values.size < 5) return false
         rvSwitch = if (values[0] == "1") true else false
         rvPayerFlag = values[1]
            .split("_")
            .map {
               it.toInt()
            }

         rvCohortBucket = values[2]
            .split("_")
            .map {
               it.toInt()
            }
         rvForceCloseTime = values[3]
            .split("_")
            .map {
               it.toInt()
            }
         rvEnabledNetworks = values[4].lowercase()

         Logger2.d("Feature:", "ForceClose: video: rvSwitch: $rvSwitch")
         Logger2.d("Feature:", "ForceClose: video: rvPayerFlag: $rvPayerFlag")
         Logger2.d("Feature:", "ForceClose: video: rvCohortBucket: $rvCohortBucket")
         Logger2.d("Feature:", "ForceClose: video: rvForceCloseTime: $rvForceCloseTime")
         Logger2.d("Feature:", "ForceClose: video: rvEnabledNetworks: $rvEnabledNetworks")

         return true
      } catch (e: Exception) {
         Logger2.e("Feature:", "ForceCloseAds: Could not parse RV runtime", e)
         return false
      }
   }

   /**
    * Joins fields with ':' within a group and '&&' between groups, in the order IT, RV, mid-puzzle
    * IT. It writes Kotlin text such as "true" and "[0, 1]", not the "1" and '_' forms the loaders
    * read, so its output cannot be passed back to them.
    */
   override fun toString(): String {
      var values = ""
      values += "$itSwitch:"
      values += "$itPayerFlag:"
      values += "$itCohortBucket:"
      values += "$itForceCloseTime:"
      values += "$itEnabledNetworks:"
      values += "$forceCloseRvInIt:"
      values += "$forceCloseRvInItTime&&"
      values += "$rvSwitch:"
      values += "$rvPayerFlag:"
      values += "$rvCohortBucket:"
      values += "$rvForceCloseTime:"
      values += "$rvEnabledNetworks&&"
      values += "$midItSwitch:"
      values += "$midItPayerFlag:"
      values += "$midItCohortBucket:"
      values += "$midItForceCloseTime:"
      values += "$midItEnabledNetworks:"
      values += "$showRvAsMidPuzzleAd:"
      values += "$forceCloseRvInMidItTime"
      return values
   }
}
