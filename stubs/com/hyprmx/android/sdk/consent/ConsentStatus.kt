// Stand-in for the HyprMX SDK (com.hyprmx.android:HyprMX-SDK, not served): the user's consent as the publisher sets it; consent is the value handed to the core script.
package com.hyprmx.android.sdk.consent

enum class ConsentStatus(val consent: Int) {
    CONSENT_STATUS_UNKNOWN(0),
    CONSENT_GIVEN(1),
    CONSENT_DECLINED(2)
}
