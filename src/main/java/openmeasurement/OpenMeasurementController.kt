package openmeasurement

import app.network.NetworkController
import com.iab.omid.library.crackletech.adsession.Partner
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * The session's Open Measurement setup, made once the core script has the OM SDK activated: the
 * partner the ad sessions are made for, and what fetching the OM script needs.
 */
internal class OpenMeasurementController(
    val partner: Partner,
    val networkController: NetworkController,
    val scope: CoroutineScope,
    val ioDispatcher: CoroutineDispatcher
)
