package ads.crackle

import com.mbridge.msdk.out.SDKInitStatusListener

/**
 * Runs every callback registered in SdkInitState.initListeners when Mintegral init succeeds, and
 * ignores a failure.
 */
class MintegralInitListener : SDKInitStatusListener {
    override fun onInitSuccess() {
        SdkInitState.initListeners.forEach { it() }
    }

    override fun onInitFail(errorMsg: String) {
    }
}
