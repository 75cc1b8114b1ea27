/*
 * Keeps a JSON runtime config of per-network force-close flags and turns it into three name lists
 * for IT, RV and mid-puzzle IT. initialize reads a cached copy from a file, builds the lists from
 * it, then requests the file from the CDN. A download that parses as a valid JSON object is
 * written back to the cache, replaces the config in memory and rebuilds the lists. For each
 * section, the user's experiment variant chooses "set_1" or "set_2", and variant 0 leaves that
 * list empty.
 */
package app.forceclose

import admon.mediation.AdmonMediation
import app.net2.AdUtils
import app.net2.ResponseListener
import app.net2.FileAccess
import app.net2.Logger2
import app.net2.NetworkRequests
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal class ForceCloseConfig {
   /**
    * Starts empty, so every list stays empty until a cached or downloaded config is present.
    */
   private var runtimeConfig: JsonObject = buildJsonObject { }

   /**
    * Includes the game id and environment string, so each game and environment keep a separate
    * cached copy.
    */
   private val runtimeFileName: String
      get() = "${AdmonMediation.getInstance().admonConfig.gameId()}-${AdUtils.envString}-force_close_network_names.json"

   /**
    * The CDN is the system property cdn.server when it is set; runs and tests point it at this machine.
    */
   val runtimeUrl: String
      get() = "${System.getProperty("cdn.server", "https://cdn.example")}/core_web/runtime/${AdmonMediation.getInstance().admonConfig.gameId()}/${AdUtils.envString}/force_close_network_names.json"

   /**
    * loadRuntime must run before loadNetworkNames so the lists come from the cache at once;
    * fetchRuntime runs last so a successful download can replace them.
    */
   fun initialize() {
      Logger2.d("Feature:", "ForceCloseConfig: initialize")
      this.loadRuntime()
      this.loadNetworkNames()
      this.fetchRuntime()
   }

   private val itNetworkNames = mutableListOf<String>()
   private val rvNetworkNames = mutableListOf<String>()
   private val midItNetworkNames = mutableListOf<String>()

   /**
    * A failed download is only logged, and the previous config and lists stay in use.
    */
   fun fetchRuntime() {
      Logger2.d("Feature:", "ForceCloseConfig: fetchRuntime ${this.runtimeUrl}")
      try {
         NetworkRequests.downloadFile(
            this.runtimeUrl,
            object : ResponseListener {
               override fun onFailure(error: String?) {
                  Logger2.w("Feature:", "ForceCloseConfig: Config failed to download. Reason - $error")
               }

               override fun onSuccess(data: String) {
                  try {
                     // A body that is valid JSON but not an object throws at .jsonObject and is
                     // caught below, leaving the old config in place.
                     val rc = Json.parseToJsonElement(data).jsonObject
                     if (AdUtils.isValidJSONObject(rc)) {
                        Logger2.d("Feature:", "forceCloseConfig: ForceCloseV1: JSON download successful")
                        Logger2.d("Feature:", "ForceCloseConfig: fetchRuntime: config is successfully downloaded")
                        // Writes the cache first, then swaps the config in memory, then rebuilds
                        // the lists from the new config.
                        saveRuntime(rc)
                        runtimeConfig = rc
                        loadNetworkNames()
                     } else {
                        Logger2.w("Feature:", "ForceCloseConfig: Downloaded config is invalid")
                     }
                  } catch (e: Exception) {
                     Logger2.e("Feature:", "ForceCloseConfig: Could not parse runtime of fetchRuntime to JSON", e)
                  }
               }
            }
         )
      } catch (e: Exception) {
         Logger2.e("Feature:", "ForceCloseConfig: Config failed to download", e)
      }
   }

   /**
    * A missing or invalid string leaves runtimeConfig unchanged; a parse error is only logged.
    */
   private fun loadRuntime() {
      Logger2.d("Feature:", "ForceCloseConfig: loadRuntime")
      try {
         val rc = FileAccess.readFile(runtimeFileName)
         Logger2.d("Config:", "ConfigDownloadManager: loadRuntime: loaded - $rc")
         if (AdUtils.isValidString(rc)) {
            runtimeConfig = Json.parseToJsonElement(rc).jsonObject
         }
      } catch (e: Exception) {
         Logger2.e("Feature:", "ForceCloseConfig: Could not parse runtime of loadRuntime to JSON", e)
      }
   }

   private fun saveRuntime(config: JsonObject?) {
      Logger2.d("Feature:", "ForceCloseConfig: saveRuntime")
      if (AdUtils.isValidJSONObject(config)) {
         FileAccess.writeFile(runtimeFileName, config.toString())
      }
   }

   /**
    * With variant 2 and config {"interstitials":{"set_2":{"abc":1,"def":0}}}, itNetworkNames
    * becomes ["abc"]. Any non-zero variant other than 1 reads "set_2", and only values equal to 1
    * add their key.
    */
   private fun loadNetworkNames() {
      try {
         var dataItSet: JsonObject? = null
         // All three lists are cleared first, so names from an earlier config do not carry over
         // when a section or set is missing.
         itNetworkNames.clear()
         rvNetworkNames.clear()
         midItNetworkNames.clear()


         //IT Force close
         //checking if user is in admon_inter_force_close
         val admonInterForceCloseVariant = AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_inter_force_close")
         if (admonInterForceCloseVariant != 0 && runtimeConfig.containsKey("interstitials")) {
            val itSetVariant = if (admonInterForceCloseVariant == 1) "set_1" else "set_2"
            val itObjectData = runtimeConfig["interstitials"]?.jsonObject
            if (itObjectData?.containsKey(itSetVariant) == true) {
               dataItSet = itObjectData[itSetVariant]?.jsonObject
               // A value that is not an integer primitive throws, and the catch below then ends
               // the rebuild, keeping only the names added so far.
               dataItSet?.forEach { (key, value) ->
                  if (value.jsonPrimitive.int == 1) {
                     itNetworkNames.add(key)
                  }
               }
            }
         }
         //W2E Force close
         //Checking if user is in admon_w2e_force_close
         val admonW2EForceCloseVariant = AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_w2e_force_close")
         if (admonW2EForceCloseVariant != 0 && runtimeConfig.containsKey("videos")) {
            val rvSet = if (admonW2EForceCloseVariant == 1) "set_1" else "set_2"
            val rvObjectData = runtimeConfig["videos"]?.jsonObject
            if (rvObjectData?.containsKey(rvSet) == true) {
               val dataRvSet = rvObjectData[rvSet]?.jsonObject
               dataRvSet?.forEach { (key, value) ->
                  if (value.jsonPrimitive.int == 1) {
                     rvNetworkNames.add(key)
                  }
               }
            }
         }
         //Mid Puzzle IT Force close
         //checking if user is in admon_inter_force_close
         if (admonInterForceCloseVariant != 0 && runtimeConfig.containsKey("mid_puzzle_ads")) {
            // The mid-puzzle list follows the admon_inter_force_close variant, the same one used
            // for IT, rather than an experiment of its own.
            val midItSetVariant = if (admonInterForceCloseVariant == 1) "set_1" else "set_2"
            val midItObjectData = runtimeConfig["mid_puzzle_ads"]?.jsonObject
            if (midItObjectData?.containsKey(midItSetVariant) == true) {
               dataItSet = midItObjectData[midItSetVariant]?.jsonObject
               dataItSet?.forEach { (key, value) ->
                  if (value.jsonPrimitive.int == 1) {
                     midItNetworkNames.add(key)
                  }
               }
            }
         }

         Logger2.d("Feature:", "ForceClose: Network names for IT $itNetworkNames")
         Logger2.d("Feature:", "ForceClose: Network names for RV $rvNetworkNames")
         Logger2.d("Feature:", "ForceCloseV1: network configuration loaded")

      } catch (ex: Exception) {
         Logger2.e("Feature:", "ForceClose: Error while getting the values for IT and RV network names", ex)
      }
   }

   /**
    * Returns the same list object that loadNetworkNames clears and refills, so a caller holding it
    * sees later rebuilds.
    */
   fun getItEnabledNetworkFromJson(): List<String> {
      return itNetworkNames
   }

   fun getMidItEnabledNetworkFromJson(): List<String> {
      return midItNetworkNames
   }

   fun getRvEnabledNetworkFromJson(): List<String> {
      return rvNetworkNames
   }
}
