/*
 * Attaches a reflective listener to a Mintegral reward video handler and turns its callbacks into
 * Crackle ad and reward events. hookRewardVideo resolves the handler's listener interface, builds
 * a dynamic proxy that sends every call to dispatchProxyCall, and installs it through
 * setRewardVideoListener. dispatchProxyCall switches on the method name, reads a message or
 * RewardInfo from the second argument, and returns null for every call.
 */
package ads.crackle

import com.mbridge.msdk.out.RewardInfo
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

fun Any.hookRewardVideo(crackleAdListener: CrackleAdListener, crackleUserRewardListener: CrackleUserRewardListener) {

    val mbRewardVideoHandler = this
    // The listener interface lives in different packages depending on the SDK version
    val rewardListenerClass =
        try {
            com.mbridge.msdk.video.bt.module.orglistener.g::class.java
    } catch (e: Throwable) {
        try {
            Class.forName("com.mbridge.msdk.video.bt.module.b.g")
        } catch (e1: Throwable) {
            null
        }
    }
    // If neither interface class resolves, the load is reported as failed with code -1 and no
    // listener is installed.
    if (rewardListenerClass != null) {
        val proxy = Proxy.newProxyInstance(
            rewardListenerClass.classLoader,
            arrayOf(rewardListenerClass)
        ) { proxy, method, args ->
            dispatchProxyCall(crackleAdListener, crackleUserRewardListener, proxy, method, args)
        }
        // getMethod throws if the receiver has no public setRewardVideoListener that takes this
        // interface, and that exception is not caught here.
        val setter = mbRewardVideoHandler.javaClass.getMethod("setRewardVideoListener", rewardListenerClass)
        setter.invoke(mbRewardVideoHandler, proxy)
    } else {
        crackleAdListener.onAdFailedToLoad(AdsError(-1, "Internal Error"))
    }

}

private fun dispatchProxyCall(crackleAdListener: CrackleAdListener, crackleUserRewardListener: CrackleUserRewardListener, proxy: Any?, method: Method, args: Array<Any>?): Any? {

    when (method.name) {

        "onVideoLoadSuccess" -> {

            // The loaded price is always reported as 0.0 on this path.
            crackleAdListener.onAdLoaded(0.0)

        }

        "onVideoLoadFail" -> {

            crackleAdListener.onAdFailedToLoad(AdsError(0, (args?.getOrNull(1) as? String) ?: ""))

        }

        "onAdClose" -> {

            crackleAdListener.onAdDismissed()

            val info = args?.getOrNull(1) as? RewardInfo

            val reward = when {

                // A missing RewardInfo or an incomplete view yields a default CrackleReward.
                // Otherwise an amount whose toInt conversion throws becomes 0, while the reward
                // name is kept.
                info == null || !info.isCompleteView -> CrackleReward()

                else -> {

                    val amount = try {

                        info.rewardAmount.toInt()

                    } catch (e: Throwable) {

                        0

                    }

                    CrackleReward(amount, info.rewardName)

                }
            }

            crackleUserRewardListener.onUserRewarded(reward)
        }

        "onShowFail" -> {

            crackleAdListener.onAdFailedToShow(AdsError(0, (args?.getOrNull(1) as? String) ?: ""))

        }

        "onAdShow" -> {

            crackleAdListener.onAdDisplayed()

        }

        "onVideoAdClicked" -> {

            crackleAdListener.onAdClicked()

        }

    }

    return null

}
