// Stand-in for the UID2 Android SDK (com.uid2:uid2-android-sdk, not served on Maven Central): what an identity is asked for with.
package com.uid2.data

sealed class IdentityRequest(val data: String) {
    /** An email. */
    class Email(email: String) : IdentityRequest(email)

    /** The SHA-256 hash of a normalized email, in Base64. */
    class EmailHash(hash: String) : IdentityRequest(hash)

    class Phone(phone: String) : IdentityRequest(phone)
}
