package credentials.googleid

import android.os.Bundle
import androidx.credentials.GetCustomCredentialOption
import com.google.android.libraries.identity.googleid.GoogleIdParsingException

/**
 * Credential option for the Sign in with Google flow, requesting a Google ID token credential.
 *
 * @param serverClientId the server's client ID; must not be empty.
 *
 * @param hostedDomainFilter the hosted domain to restrict the selectable accounts to, if any.
 *
 * @param nonce the nonce to include in the request, if any.
 */
class GoogleIdOption constructor(
    val serverClientId: String,
    val hostedDomainFilter: String?,
    val nonce: String?
) : GetCustomCredentialOption(
    "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL",
    CredentialParser.buildBundle(
        serverClientId,
        hostedDomainFilter,
        nonce,
        true
    ),
    CredentialParser.buildBundle(
        serverClientId,
        hostedDomainFilter,
        nonce,
        true
    ),
    true,
    true
) {

    init {
        // An empty serverClientId fails here with IllegalArgumentException; when built through
        // createFrom it is rethrown as GoogleIdParsingException.
        require(!serverClientId.isEmpty()) { "serverClientId should not be empty" }
    }

    /**
     * Builds the request bundle and converts a data bundle back to a [GoogleIdOption].
     */
    companion object CredentialParser {

        /**
         * Attempts to parse the data bundle to a Google ID object upon validating.
         * @param data the [Bundle] to validate and transform.
         * @throws GoogleIdParsingException If the given data bundle was not properly formed.
         */
        @JvmStatic
        @Throws(GoogleIdParsingException::class)
        fun createFrom(data: Bundle): GoogleIdOption {
            try {
                // A missing client ID key makes checkNotNull throw IllegalStateException, which
                // the catch below wraps.
                val serverClientId: String = checkNotNull(
                    data.getString(
                        "com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_SERVER_CLIENT_ID"
                    )
                )
                // Nonce and hosted domain are optional, so absent keys yield null rather than
                // failing.
                val nonce = data.getString(
                    "com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_NONCE"
                )
                val hostedDomainFilter = data.getString(
                    "com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_HOSTED_DOMAIN_FILTER"
                )
                // The constructor's empty-ID check also runs inside the try, so an empty ID
                // surfaces as GoogleIdParsingException.
                return GoogleIdOption(serverClientId, hostedDomainFilter, nonce)
            } catch (e: Exception) {
                // Every failure is reported as one exception type, keeping the original as the
                // cause.
                throw GoogleIdParsingException(e)
            }
        }

        /**
         * Builds the request data bundle for the given option values.
         * Auto-select is always stored as enabled.
         * @param serverClientId the backend server's client ID
         * @param hostedDomainFilter the domain to restrict choosing user accounts to, if any.
         * @param nonce the nonce string to embed in the request, if any.
         */
        @JvmStatic
        fun buildBundle(
            serverClientId: String,
            hostedDomainFilter: String?,
            nonce: String?,
            autoSelectEnabled: Boolean
        ): Bundle {
            val bundle = Bundle()
            // These keys must match the ones createFrom reads, or a built bundle will not parse
            // back.
            bundle.putString("com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_SERVER_CLIENT_ID", serverClientId)
            // A null value is stored as a null mapping, which getString reads back as null, the
            // same as absent.
            bundle.putString("com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_NONCE", nonce)
            bundle.putString("com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_HOSTED_DOMAIN_FILTER", hostedDomainFilter)
            bundle.putBoolean("com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_AUTO_SELECT_ENABLED", true)
            // The subtype is fixed, so every bundle marks the Sign in with Google variant.
            bundle.putString(
                "com.google.android.libraries.identity.googleid.BUNDLE_KEY_GOOGLE_ID_TOKEN_SUBTYPE",
                "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_SIWG_CREDENTIAL"
            )
            return bundle
        }
    }
}
