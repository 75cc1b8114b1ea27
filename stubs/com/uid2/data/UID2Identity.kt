// Stand-in for the UID2 Android SDK (com.uid2:uid2-android-sdk, not served on Maven Central): an identity and its state.
package com.uid2.data

class UID2Identity(val advertisingToken: String, val identityExpires: Long)

enum class IdentityStatus { NO_IDENTITY, ESTABLISHED, REFRESHED, EXPIRED, INVALID, OPT_OUT }
