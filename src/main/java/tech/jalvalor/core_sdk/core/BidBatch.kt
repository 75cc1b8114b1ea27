package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import java.util.Collections
import kotlinx.serialization.Serializable

/**
 * Container holding a list of bid records.
 */
@Keep
@Serializable
data class BidBatch(
    val records: MutableList<BidRecord> = Collections.synchronizedList(ArrayList())
)
