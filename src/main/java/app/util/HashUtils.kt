package app.util

import java.security.MessageDigest

object HashUtils {

  // SHA-256 of the input, as lowercase hex
  fun digest(input: String): String {
    val bytes = MessageDigest.getInstance("SHA-256").digest(input.toByteArray(Charsets.UTF_8))

    // Each byte gives two hex digits, with negatives taken as 0 to 255 (-1 becomes "ff"), so the
    // result is 64 characters.
    return bytes.fold("", { str, it -> str + "%02x".format(it) })
  }
}
