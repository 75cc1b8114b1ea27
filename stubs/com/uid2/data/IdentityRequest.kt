// Stand-in for the UID2 Android SDK (com.uid2:uid2-android-sdk, not served on Maven Central): what an identity is asked for with.
package com.uid2.data

sealed class IdentityRequest(val data: String) {
    /** An email, or its SHA-256 hash in Base64. */
    class Email(email: String) : IdentityRequest(email)

    class Phone(phone: String) : IdentityRequest(phone)
}
