/*
 * Routes Flutter method-channel calls named "channel.method" to a Config controller. The part
 * before the first dot must equal channelName, and the part after it picks the Config action. Only
 * "initialise" reads arguments from the call. Names that are malformed, on another channel or
 * unknown are only logged.
 */
package app.compliance

import android.app.Activity
import android.content.Context
import co.mellavo.crux_sdk_android.utils.UtilLogger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import app.cmp.Config

public class ComplianceRouter {
    var channelName : String = "ComplianceBridge" ;
    var cmpController = Config();

    companion object {
        public var log: UtilLogger = UtilLogger ();
    }


    fun logInvalidMethod(methodName : String) {
        log.debug("called with invalid method : " + methodName);
    }

    fun handleRoute(context: Context, activity: Activity, call: MethodCall, result: MethodChannel.Result) {

        val completeMethod : String = call.method ;
        log.debug ("")
        log.debug ("", "Inside ComplianceRouter.handleRoute with method : " + completeMethod.split("."))

        // "ComplianceBridge.initialise" splits into 2 parts and passes; a name with no dot gives 1
        // and is rejected. For "ComplianceBridge.a.b", "a" is routed and "b" is ignored.
        val partCount: Int = completeMethod.split(".").size

        if (partCount < 2) {
            logInvalidMethod(completeMethod)
        } else {

            val channelNameToVerify: String = completeMethod.split(".")[0]

            // The match is exact and case-sensitive, so "compliancebridge.initialise" is rejected.
            if (channelNameToVerify != channelName) {
                logInvalidMethod(completeMethod)
            } else {

                val methodName: String = completeMethod.split(".")[1]
                // Routing code starts here
                when (methodName) {
                    "getTCStringInCallback" -> cmpController.getTCStringInCallback()
                    "initialiseCMP" -> cmpController.initialiseCMP()
                    "initialise" -> {
                        // A missing or null argument becomes "", so initialise always gets two
                        // non-null strings.
                        val sI: String = call.argument("sI") ?: ""
                        val rI: String = call.argument("rI") ?: ""

                        cmpController.initialise(sI, rI)
                    }
                    "showCMPIfNeeded" -> cmpController.showCMPIfNeeded()
                    "showCMPFirstLayer" -> cmpController.showCMPFirstLayer()
                    "showCMPSecondLayer" -> cmpController.showCMPSecondLayer()

                    // routing code ends here

                    else ->
                        logInvalidMethod(completeMethod)

                }

            }


        }


    }

}
