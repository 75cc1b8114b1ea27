/*
 * Connects the Flutter engine to native Android code over the method channel
 * crux_sdk_flutter_bridge. Engine and activity lifecycle callbacks store the channel, application
 * context and current activity in companion fields shared by every instance. onMethodCall answers
 * Dart calls from that state and passes any ComplianceBridge.-prefixed method to ComplianceRouter.
 * Native code can also call back into Dart through the companion's send function once the engine
 * is attached.
 */
package flutter.bridge

import android.app.Activity
import android.content.Context
import co.mellavo.crux_sdk_android.utils.UtilLogger
import co.mellavo.crux_sdk_android.utils.Version
import app.compliance.ComplianceRouter
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class CruxSdkFlutterPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    var router = ComplianceRouter()
    val version: Version  = Version()
    /// The Method Channel creation happens in the `onAttachedToEngine` call.
    /// The context creation happens in the `onAttachedToEngine` call.
    companion object {
        private var appContext: Context? = null
        private var activity : Activity? = null
        // Set only in onAttachedToEngine; any use before that throws
        // UninitializedPropertyAccessException.
        private lateinit var channel: MethodChannel

        val log = UtilLogger()

        fun getActivity(): Activity? {
            return activity
        }

        fun getContext(): Context? {
            return appContext
        }

        // invokes the given method on the dart side through the method channel
        fun sendDataToFlutterViaMethodChannel(
            method : String, argumentsStr: String
        ) {
            // The log line comes after the invoke call, so an invoke that throws leaves no log
            // entry.
            channel.invokeMethod(method, argumentsStr)
            log.info(message = "calling method $method with arguments $argumentsStr")
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        log.info(message = "inside onAttachedToActivity")
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        log.info(message = "inside onDetachedFromActivity")
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity  = binding.activity
    }

    /**
     * Leaves activity in place; onReattachedToActivityForConfigChanges then replaces it.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        log.info(message = "inside onDetachedFromActivityForConfigChanges")
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "crux_sdk_flutter_bridge")
        channel.setMethodCallHandler(this)
        appContext = flutterPluginBinding.applicationContext
        log.info(message = "onAttachedToEngine called")
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        // Only the handler is removed; channel and appContext keep their values.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        log.info(message = "onMethodCall called with method : " + call.method)
        // getPlatformVersion answers with the OS release, for example "Android 13"; method names
        // matching none of the branches get notImplemented.
        if (call.method == "getPlatformVersion") {
            result.success("Android ${android.os.Build.VERSION.RELEASE}")
        }
        else if(call.method.startsWith("ComplianceBridge.", true)){
            // Both appContext and activity must be set, meaning the engine and an activity are
            // attached, or the !! throws NullPointerException.
            router.handleRoute(appContext!!, activity!!, call, result)
        }else if (call.method == "getNativeSdkVersion"){
            result.success(version.nativeSdkVersion)
        }
        else {
            result.notImplemented()
        }
    }
}
