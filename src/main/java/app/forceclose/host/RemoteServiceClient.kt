/*
 * Wraps the remote Ignite service binder so that each call runs only while the binder answers a
 * ping. Each overridden method gives invokeOrReport either a lambda or a small deferred-call
 * object, and that object calls the matching binder method. If the ping fails and there is a
 * callback, the callback gets a JSON error built from an Error. Otherwise the failure is only
 * logged. log and version pass no callback, so for them a dead binder only leads to a log entry,
 * and version then returns a fixed text.
 */
package app.forceclose.host

import android.os.Bundle
import android.util.Log
import app.service.IgniteServiceApi
import app.service.IgniteServiceCallback
import app.service.IgniteServiceStub
import app.service.PropertyTypeChecker
import app.service.TypeArgumentReader
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import json.JsonField
import json.JsonUtils
import kotlin.reflect.full.createType
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure
import java.lang.reflect.ParameterizedType
import org.json.JSONObject

public class RemoteServiceClient(
    public val binder: IgniteServiceApi,
) : IgniteServiceStub() {
    public companion object {
        public const val DEFAULT_CODE: Int = 0
    }

    override fun log(message: String?, level: Int) {
        // With a null callback, a dead binder only produces a log entry and never an onError.
        invokeOrReport(null, ServiceCallIntArg(this, level, message))
    }

    /**
     * Only the ServiceCallBundle, ServiceCallBundleExtras and ServiceCallSetExtras paths add the
     * host package name. The lambda paths and performAction forward their bundles untouched.
     */
    override fun getTaskInfo(
        taskId: String?,
        extras: Bundle?,
        callback: IgniteServiceCallback?
    ) {
        invokeOrReport(callback, ServiceCallBundle(extras, this, taskId, callback))
    }

    override fun cancelTask(
        taskId: String?,
        extras: Bundle?,
        callback: IgniteServiceCallback?
    ) {
        // Unlike getTaskInfo, extras reach the binder as given, with no host package name added.
        invokeOrReport(callback, { binder.cancelTask(taskId, extras, callback) })
    }

    override fun install(
        request: String?,
        extras: Bundle?,
        payload: Bundle?,
        callback: IgniteServiceCallback?
    ) {
        // extras fills the task's bundle slot and payload fills its extras slot, so only extras
        // gets the host package name.
        invokeOrReport(callback, ServiceCallBundleExtras(extras, this, request, payload, callback))
    }

    override fun performAction(
        packageName: String?,
        actionType: String,
        extras: Bundle?,
        callback: IgniteServiceCallback?
    ) {
        invokeOrReport(callback, ServiceCallActionType(extras, callback, this, packageName, actionType))
    }

    override fun getApplications(
        extras: Bundle?,
        payload: Bundle?,
        callback: IgniteServiceCallback?
    ) {
        invokeOrReport(callback, { binder.getApplications(extras, payload, callback) })
    }

    override fun getInventory(
        options: Bundle?,
        extras: Bundle?,
        callback: IgniteServiceCallback?
    ) {
        invokeOrReport(callback, { binder.getInventory(options, extras, callback) })
    }

    override fun authorize(
        clientId: String?,
        apiKey: String?,
        extras: Bundle?,
        callback: IgniteServiceCallback?
    ) {
        invokeOrReport(callback, { binder.authorize(clientId, apiKey, extras, callback) })
    }

    override fun getProperty(
        name: String?,
        extras: Bundle?,
        payload: Bundle?,
        callback: IgniteServiceCallback?
    ) {
        // As with install, extras gets the host package name and payload is forwarded unchanged.
        invokeOrReport(callback, ServiceCallSetExtras(extras, this, name, payload, callback))
    }

    /**
     * Runs block and returns its result only when pingBinder reports that the remote process is
     * alive. Otherwise it returns null. With a callback, it first sends a serialized not-connected
     * Error through onError. Without one, it only logs.
     */
    public fun <R> invokeOrReport(callback: IgniteServiceCallback?, block: () -> R): R? =
        if (binder.asBinder().pingBinder()) {
            block()
        } else if (callback != null) {
            val error = Error(25, "Ignite Service is not connected", null, null)
            // Serialize the error's declared properties reflectively, using JsonField names where present
            val jsonObject = JSONObject()
            // Reads only the properties declared on Error itself and skips inherited ones.
            for (property in Error::class.declaredMemberProperties) {
                val value = property.call(error)
                // A JsonField annotation on the backing field supplies the key. A property with no
                // annotation or no backing field uses its Kotlin name.
                val name = property.javaField?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value
                    ?: property.name
                // Matches on the exact KType, so the five listed types, nullable or not, go into
                // the JSON unchanged.
                when (property.returnType) {
                    Boolean::class.createType(),
                    Int::class.createType(),
                    String::class.createType(),
                    Double::class.createType(),
                    Long::class.createType(),
                    Boolean::class.createType().withNullability(true),
                    String::class.createType().withNullability(true),
                    Int::class.createType().withNullability(true),
                    Double::class.createType().withNullability(true),
                    Long::class.createType().withNullability(true) -> jsonObject.put(name, value)
                    else -> if (PropertyTypeChecker.isAssignableProperty(property, List::class.java)) {
                        // Finds the element type of a List through the Java getter's generic type.
                        // If that type is not parameterized, the property is left out of the JSON.
                        val genericType = property.javaGetter?.genericReturnType
                        if (genericType is ParameterizedType) {
                            // The type argument is cast to Class, so an argument that is not a
                            // Class makes this cast throw.
                            val elementClass = TypeArgumentReader.typeArgument(
                                genericType,
                                "genericType.actualTypeArguments",
                                "null cannot be cast to non-null type java.lang.Class<*>"
                            ) as Class<*>
                            // All three branches store the list itself, and only the last one
                            // casts it to List first.
                            if (elementClass.isAssignableFrom(String::class.java)) {
                                jsonObject.put(name, value)
                            } else if (elementClass.isAssignableFrom(Int::class.java)) {
                                jsonObject.put(name, value)
                            } else {
                                jsonObject.put(name, value as List<*>)
                            }
                        }
                    } else if (value == null) {
                        // Writing JSONObject.NULL keeps the key in the output, whereas putting a
                        // plain null would remove it.
                        jsonObject.put(name, JSONObject.NULL)
                    } else {
                        // Any other non-null value is converted by JsonUtils using the property's
                        // erased class.
                        jsonObject.put(name, JsonUtils.toJson(value, property.returnType.jvmErasure))
                    }
                }
            }
            val json = jsonObject.toString()
            // The serialized error is nested under a data key, as in {"data": {...}}, before it
            // reaches onError.
            callback.onError("{\"data\": $json}")
            null
        } else {
            // With no callback to inform, the failure is only logged and null is returned.
            Log.e("[IgniteServiceAPISafe]", "Remote Service not connected")
            null
        }

    override fun getApplicationDetails(
        request: String?,
        extras: Bundle?,
        payload: Bundle?,
        callback: IgniteServiceCallback?
    ) {
        // The callback receives the error when the binder is down.
        invokeOrReport(callback) {
            binder.getApplicationDetails(request, extras, payload, callback)
        }
    }

    /**
     * A failed ping makes invokeOrReport return null, and this fixed text is returned in its
     * place.
     */
    override fun version(): String = invokeOrReport(null, ServiceVersionCall(this)) ?: "Remote Service not connected"
}
