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
    var lastRefreshTime: Long = System.currentTimeMillis(),
    var adUnitData: MutableList<UserAdUnitData> = Collections.synchronizedList(ArrayList())
)
