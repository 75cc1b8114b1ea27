/*
 * Encrypts text with AES-GCM under a fresh random 12-byte IV and puts the IV in front of the
 * ciphertext. It then Base64-encodes the combined bytes and gzips the result; Decryptor undoes
 * these steps in reverse order. The instance only carries a key for RequestCall to hand to the
 * static encrypt.
 */
package app.lorvotro

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import java.util.zip.GZIPOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class Encryptor(
        private val key:ByteArray
    ) {

    fun getKey():ByteArray = this.key

    companion object {
        fun encrypt(encryptionData: String, encryptionKey: ByteArray): ByteArray {
            return runCatching {
                val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                val secretKeySpec = SecretKeySpec(encryptionKey, "AES")
                // A new random IV on each call keeps an IV from repeating under the same key,
                // which GCM requires.
                val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
                cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, GCMParameterSpec(128, iv))
                val encryptedData = cipher.doFinal(encryptionData.toByteArray(Charsets.UTF_8))
                val combinedData = iv + encryptedData
                val compressedData = gzip(Base64.encodeToString(combinedData, 11).toByteArray(Charsets.UTF_8))
                compressedData
            }.getOrDefault(ByteArray(1))
        }

        private fun gzip(content: ByteArray): ByteArray {
            val bos = ByteArrayOutputStream()
            // use closes the gzip stream, which writes its trailer before bos is read.
            GZIPOutputStream(bos).use { it.write(content) }
            return bos.toByteArray()
        }
    }
}
