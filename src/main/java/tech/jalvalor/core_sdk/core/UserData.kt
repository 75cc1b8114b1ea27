package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import java.util.Collections
import kotlinx.serialization.Serializable

/**
 * Container for the user's per-ad-unit data.
 */
@Keep
@Serializable
data class UserData(
    var timestamp: Long = System.currentTimeMillis(),
    var adUnits: MutableList<UserAdUnitData> = Collections.synchronizedList(ArrayList())
)
