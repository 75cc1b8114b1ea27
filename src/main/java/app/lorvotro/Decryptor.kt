/*
 * Reverses the Encryptor steps: it gunzips the payload, Base64-decodes it, splits off a 12-byte
 * nonce and decrypts the rest with AES-GCM into UTF-8 text. The instance only holds a key that
 * RequestCall passes back into the static decryptToString. Any failure along the way yields an
 * empty string instead of an exception.
 */
package app.lorvotro

import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class Decryptor(
    private val key:ByteArray
) {
    fun getKey():ByteArray = this.key
    companion object {
        fun decryptToString(encryptedData: ByteArray, encryptionKey:ByteArray): String {
            var value = ""
            runCatching {
                val decompressedData = gunzip(encryptedData)

                // Uses the same Base64 flag value as Encryptor, so both sides read the encoded
                // text the same way.
                val decodedBytes = Base64.decode(decompressedData, 11)
                // The first 12 bytes are the nonce, matching the layout Encryptor writes in front
                // of the ciphertext.
                val nonce = decodedBytes.sliceArray(0..<12)
                val encryptedBytes = decodedBytes.sliceArray(12..<decodedBytes.size)

                val secretKeySpec = SecretKeySpec(encryptionKey, "AES")
                val gcmParameterSpec = GCMParameterSpec(128, nonce)
                val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, gcmParameterSpec)

                // doFinal also checks the 128-bit tag, so a wrong key or altered data throws here
                // and value stays empty.
                val decryptedBytes = cipher.doFinal(encryptedBytes)
                value = String(decryptedBytes, Charsets.UTF_8)
            }
            return value
        }

        private fun gunzip(data: ByteArray): ByteArray {
            return runCatching {
                val bos = ByteArrayOutputStream()
                GZIPInputStream(data.inputStream()).use { gis ->
                    gis.copyTo(bos)
                }
                bos.toByteArray()
            }.getOrDefault(ByteArray(1))
        }
    }
}
