// Stand-in for the UID2 Android SDK (com.uid2:uid2-android-sdk, not served on Maven Central): keeps one identity, generated locally from the hashed email.
package com.uid2

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.uid2.data.IdentityRequest
import com.uid2.data.IdentityStatus
import com.uid2.data.UID2Identity
import java.security.MessageDigest
import java.util.Base64

/**
 * No UID2 operator is reached: generateIdentity makes the advertising token from the request,
 * the subscription id and the public key, and reports it on the main thread. An empty email hash
 * or key is refused, as the operator would.
 */
class UID2Manager private constructor(private val context: Context, val serverUrl: String) {

    sealed class GenerateIdentityResult {
        class Success(val identity: UID2Identity) : GenerateIdentityResult()
        class Error(val ex: Exception) : GenerateIdentityResult()
    }

    var onInitialized: (() -> Unit)? = null
        set(value) {
            field = value
            // Initialization is immediate, so a listener set afterwards is told at once.
            if (value != null) mainHandler.post { value() }
        }

    var currentIdentity: UID2Identity? = null
        private set

    val currentIdentityStatus: IdentityStatus
        get() = if (currentIdentity == null) IdentityStatus.NO_IDENTITY else IdentityStatus.ESTABLISHED

    private val mainHandler = Handler(Looper.getMainLooper())

    fun getAdvertisingToken(): String? = currentIdentity?.advertisingToken

    fun setIdentity(identity: UID2Identity) {
        currentIdentity = identity
    }

    fun resetIdentity() {
        currentIdentity = null
    }

    fun generateIdentity(
        request: IdentityRequest,
        subscriptionId: String,
        publicKey: String,
        onResult: (GenerateIdentityResult) -> Unit
    ) {
        val result = if (request.data.isEmpty() || subscriptionId.isEmpty() || publicKey.isEmpty()) {
            GenerateIdentityResult.Error(IllegalArgumentException("Invalid identity request"))
        } else {
            val digest = MessageDigest.getInstance("SHA-256")
                .digest("${request.data}|$subscriptionId|$publicKey".toByteArray())
            val identity = UID2Identity(Base64.getEncoder().encodeToString(digest), System.currentTimeMillis())
            currentIdentity = identity
            GenerateIdentityResult.Success(identity)
        }
        mainHandler.post { onResult(result) }
    }

    companion object {
        private var instance: UID2Manager? = null

        @JvmStatic
        @Synchronized
        fun init(context: Context, serverUrl: String) {
            if (instance == null) instance = UID2Manager(context.applicationContext ?: context, serverUrl)
        }

        @JvmStatic
        @Synchronized
        fun getInstance(): UID2Manager =
            instance ?: throw IllegalStateException("UID2Manager.init must be called first")
    }
}
