// Stand-in for AndroidX Credentials (androidx.credentials:credentials, an AAR, not served as a jar): a custom credential request option.
package androidx.credentials

import android.os.Bundle

open class GetCustomCredentialOption(
    val type: String,
    val requestData: Bundle,
    val candidateQueryData: Bundle,
    val isSystemProviderRequired: Boolean,
    val isAutoSelectAllowed: Boolean = false,
) {
    init {
        require(type.isNotEmpty()) { "type should not be empty" }
    }
}
