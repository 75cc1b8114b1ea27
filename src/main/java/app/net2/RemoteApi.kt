/*
 * Sends HTTP calls through one shared Volley queue and reports results to a ResponseListener.
 * downloadFile does a plain GET. sendInsecureRequest posts controller, action and data as one JSON
 * form field. sendRequest adds signing fields from RequestSigner, encrypts the JSON with
 * AesCipher, posts it, and decrypts the reply with the same timestamp. Once a request is queued,
 * each outcome ends in one onSuccess or onFailure call.
 */
package app.net2

import admon.mediation.ActivityHolder
import android.util.Base64
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import org.json.JSONObject
import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object RemoteApi {

    private var sharedQueue: RequestQueue? = null

    /**
     * Synchronized, so concurrent first calls create only one queue, which later calls reuse. The
     * queue is built from the activity that is current at first use.
     */
    @Synchronized
    private fun getQueue(): RequestQueue =
        sharedQueue ?: Volley.newRequestQueue(ActivityHolder.instance.activity).also { sharedQueue = it }

    fun downloadFile(source: String, callback: ResponseListener) {
        val queue = getQueue()
        queue.add(StringRequest( Request.Method.GET, source,
            Response.Listener<String> { response ->
                onDownloadSuccess(source, callback, response)
            },
            Response.ErrorListener {
                onDownloadFailure(source, callback, it)
            })
        )
    }

    private fun onDownloadSuccess(source: String, callback: ResponseListener, response: String) {
        Logger2.d("Util:", "DownloadManager: Download successful for source $source")
        callback.onSuccess(response)
    }

    private fun onDownloadFailure(source: String, callback: ResponseListener, error: VolleyError) {
        Logger2.w("Util:", "DownloadManager: Download failed for source $source")
        // error.message can be null, and it is passed on unchanged.
        callback.onFailure(error.message)
    }

    fun sendInsecureRequest(source: String, controller: String, action: String, data: MutableMap<String, String>, userHashParams: String, callback: ResponseListener) {
        val requestQueue = getQueue()

        // The caller's map is changed in place. A parse error is logged and the request still goes
        // out with whatever keys were added before the error.
        if (userHashParams.isNotEmpty()) {
            try {
                // userHashParams is a JSON object; its entries fill keys missing from data
                val userHashParamsJson = JSONObject(userHashParams)
                val keys = userHashParamsJson.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    if (!data.containsKey(key)) {
                        data[key] = userHashParamsJson.get(key).toString()
                    }
                }
            } catch (e: Exception) {
                Logger2.w("Util:", "AndroidDownloadManager: Failed to parse userHashParams: ${e.message}")
            }
        }
        val jsonObject = JSONObject();
        jsonObject.put("c", controller)
        jsonObject.put("a", action)
        // Example body: {"c":controller,"a":action,"d":{...data}}.
        jsonObject.put("d", JSONObject(data))

        // The JSON body is sent as the "data" form field
        val jsonRequest = JsonFormRequest(
            source, jsonObject, { response ->
                onInsecureSuccess(source, callback, response)
            }, { error ->
                onInsecureFailure(source, callback, error)
            }
        )

        // Add the request to the RequestQueue
        requestQueue.add(jsonRequest)
    }

    private fun onInsecureSuccess(source: String, callback: ResponseListener, response: String) {
        Logger2.d("Util:", "AndroidDownloadManager: Insecure request successful for source $source")

        callback.onSuccess(response)
    }

    private fun onInsecureFailure(source: String, callback: ResponseListener, e: VolleyError) {
        Logger2.w("Util:", "AndroidDownloadManager: Insecure request failed for source $source - ${e.message}")

        callback.onFailure(e.message)
    }

    fun sendRequest(source: String, controller: String, action: String,  data: MutableMap<String, String>, userHashParams: String, callback: ResponseListener) {
        val requestQueue = getQueue()
        // ts picks the AES key and IV pair and is also sent as the "ts" field. For example, 1002 %
        // 4 = 2 selects the third pair.
        val ts = AdUtils.getCurrentTimestamp().toInt()

        // Unlike sendInsecureRequest, malformed userHashParams throws out of this method before
        // anything is queued. Its entries also overwrite same-named keys in data.
        var userHashParamsJson = JSONObject(userHashParams.ifEmpty { "{}" })
        var keys = userHashParamsJson.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            data[key] = userHashParamsJson.get(key).toString()
        }
        // formatData writes hInfo, hTs and hEngine into data itself, using its own timestamp,
        // which can differ from ts here.
        val signedData = RequestSigner.formatData(data)
        val requestBody = mapOf("c" to controller, "a" to action, "d" to signedData)
        val jsonObject = JSONObject(requestBody)
        val json = jsonObject.toString()

        val encryptedMessage = AesCipher.getEncryptedMessage(json, ts)

        // msg is the Base64 ciphertext of the whole JSON, and "e" carries the same "3" that
        // hEngine holds inside it.
        val params = mutableMapOf("msg" to encryptedMessage, "ts" to ts.toString(),"e" to "3")


        val mapRequest = MapFormRequest(
            source, params, { response ->
                onEncryptedSuccess(source, callback, ts, response)
            }, { error ->
                onEncryptedFailure(source, callback, error)
            }
        )

        requestQueue.add(mapRequest)
    }

    private fun onEncryptedSuccess(source: String, callback: ResponseListener, timestamp: Int, response: String) {
        Logger2.d("Util:", "DownloadManager: Download successful for source $source")


        // A reply that fails AdUtils.isValidString is reported as a failure with an empty message.
        if (AdUtils.isValidString(response)) {
            val decryptedResponse = try {
                // Decrypting with the request's timestamp uses the same key and IV pair that
                // encrypted it. An exception here goes to onFailure and skips onSuccess.
                AesCipher.getDecryptedMessage(response, timestamp)
            } catch (e: Exception) {
                callback.onFailure(e.message)
                return
            }

            callback.onSuccess(decryptedResponse)
        }else {
            callback.onFailure("");
        }
    }

    private fun onEncryptedFailure(source: String, callback: ResponseListener, e: VolleyError) {
        Logger2.w("Util:", "DownloadManager: Download failed for source $source")

        callback.onFailure(e.message)
    }

    /**
     * Entry i of encodedKeys pairs with entry i of encodedIvs. The init loop indexes both lists by
     * position, so they must keep the same length.
     */
    object AesCipher {
        private val encodedKeys = listOf(
            "QCMkViVeJV5CJiMkTjN2NTN2NDUzMzZCJkJSVUVJQGs=",
            "VyRCJjM0M2I3TiUqIyReJSZiMiYoXiltXygqK1B9eyw=",
            "djN+IVhEQ0BWMzVCTiR2NzZSTVBvbmllYnV3djxVMDs=",
            "QCMkQl41IDdudFJNbnc1OGI3TiYlOHc0N2c1I14kdjI="
        )

        private val encodedIvs = listOf(
            "7QGRcZ1O+Yt6MgZ0/jCgZQ==",
            "RKrEkKy0QzfWSTizf+ThYg==",
            "k52AgPka3PYPBtZaQjakiw==",
            "maGkqF/xx16X5+lOfapsAw=="
        )

        private val keySpecs = ArrayList<SecretKeySpec>()
        private val ivSpecs = ArrayList<IvParameterSpec>()
        /**
         * There is one Cipher per pair, and each call re-inits it, so the same instance serves
         * both encryption and decryption.
         */
        private val ciphers = ArrayList<Cipher>() // Cipher instances per key

        init {
            for (i in encodedKeys.indices) {
                val keyBytes = Base64.decode(encodedKeys[i], Base64.DEFAULT)
                keySpecs += SecretKeySpec(keyBytes, "AES")

                val ivBytes = Base64.decode(encodedIvs[i], Base64.DEFAULT)
                ivSpecs += IvParameterSpec(ivBytes)

                ciphers += Cipher.getInstance("AES/CBC/PKCS5Padding")
            }
        }

        fun getDecryptedMessage(encryptedStr: String, timestamp: Int): String {
            // Example: timestamp 1001 gives 1001 % 4 = 1, the second pair. The input is Base64
            // text, and doFinal can throw when key and data do not match.
            val index = timestamp % encodedKeys.size
            val cipher = ciphers[index]
            cipher.init(Cipher.DECRYPT_MODE, keySpecs[index], ivSpecs[index])
            val encryptedBytes = Base64.decode(encryptedStr, Base64.DEFAULT)
            val decryptedBytes = cipher.doFinal(encryptedBytes)
            return String(decryptedBytes, Charsets.UTF_8)
        }

        fun getEncryptedMessage(msg: String, timestamp: Int): String {
            val index = timestamp % encodedKeys.size
            val cipher = ciphers[index]
            cipher.init(Cipher.ENCRYPT_MODE, keySpecs[index], ivSpecs[index])
            val bytes = msg.toByteArray(Charsets.UTF_8)
            val encryptedBytes = cipher.doFinal(bytes)
            // Base64.DEFAULT wraps long output with line breaks, and those breaks become part of
            // the "msg" field.
            return Base64.encodeToString(encryptedBytes, Base64.DEFAULT)
        }
    }



    /**
     * Turns data sorted by key into a sign string, signs it with HMAC-SHA256, and stores the hex
     * result and its timestamp back into the map.
     */
    object RequestSigner {
        private fun formatByte(b: Byte): String {
            return String.format("%02x", b)
        }

        private fun signHmac(message: String, timestamp: Int): String {
            val messageBytes = message.toByteArray(StandardCharsets.UTF_8)

            val keys = listOf("HMAC_KEY_PLACEHOLDER_0", "HMAC_KEY_PLACEHOLDER_1",
                "HMAC_KEY_PLACEHOLDER_2", "HMAC_KEY_PLACEHOLDER_3")

            // Example: timestamp 1003 gives 1003 % 4 = 3, the fourth key.
            val key = keys[timestamp % 4]

            val keyBytes = key.toByteArray(StandardCharsets.UTF_8)
            val mac = Mac.getInstance("HmacSHA256")
            val secretKey = SecretKeySpec(keyBytes, "HmacSHA256")
            mac.init(secretKey)
            val resultBytes = mac.doFinal(messageBytes)
            // Each byte becomes two lowercase hex digits, so the 32-byte HMAC yields 64
            // characters.
            return resultBytes.joinToString(""){formatByte(it )}
        }

        fun buildSignString(data: Map<String, String>): String {
            var signString = ""
            val sortedKeys = data.keys.sorted()
            for (key in sortedKeys) {
                // The three fields that formatData adds are skipped, so signing a map that already
                // holds them gives the same string. Example: {b=2, a=1, hTs=9} gives "a-1^b-2^".
                if (key == "hEngine" || key == "hTs" || key == "hInfo") {
                    continue
                }
                signString += "$key-${data[key]}^"
            }
            return signString
        }

        fun formatData(data: MutableMap<String, String>): Map<String, Any> {
            // Signing happens before hInfo, hTs and hEngine are set, and the map returned is the
            // same object that was passed in.
            val signString = buildSignString(data)
            val ts = AdUtils.getCurrentTimestamp()
            val signature = RequestSigner.signHmac(signString, ts.toInt())
            data["hInfo"] = signature
            data["hTs"] = ts.toString()
            data["hEngine"] = "3"

            return data
        }
    }
}
