/*
 * Turns a failed cancellation's response into an Error object and routes it onward. onError
 * unwraps the Data envelope and builds Error by reflection, filling each primary constructor
 * parameter from the JSON key of the same-named property. The value is read according to that
 * property's declared type. The result gets the envelope's task id and is routed with a
 * PerformNextAction callback that moves the shared CommandQueue on.
 */
package app.response

import android.util.Log
import api.command.CommandQueue
import app.service.JsonArrayAccess
import app.service.JsonObjectReader
import app.service.PropertyCollector
import app.service.PropertyReader
import app.service.PropertyTypeChecker
import app.service.TypeArgumentReader
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import json.JsonField
import json.JsonUtils
import logger.LoggerEndpoint
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter

/**
 * The queue is public so that PerformNextAction can reach it through its parent.
 */
class CancelErrorHandler(val logger: LoggerEndpoint?, val commandCompleteListener: CommandQueue, canHandleErrors: Boolean)
    : ResponseHandler(canHandleErrors) {
    override fun onError(responseString: String?) {
        logger?.log("Cancellation failed with error: $responseString")
        // A null response is logged and then dropped, so nothing is routed and the queue gets no
        // status from here.
        if (responseString == null) {
            return
        }

        val data = Data.fromJson(responseString)
        val jsonString = data.jsonData
        val jsonObj = JSONObject(jsonString)
        val props = Error::class.memberProperties

        val clazz = Error::class
        val error: Error? = clazz.primaryConstructor?.let { constructor ->
            // Map the constructor params to JSON values
            val args = constructor.parameters.map { param ->
                val prop = props.find { it.name == param.name }
                prop?.let {
                    val field = prop.javaField
                    // A JsonField annotation on the backing field overrides the key, so a property
                    // errorCode annotated with the value code is read from the key code.
                    val customName = field?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()
                    val name = customName?.value ?: prop.name
                    // Read the value according to the property's declared type
                    when (prop.returnType) {
                        Boolean::class.createType() -> jsonObj.getBoolean(name)
                        Int::class.createType() -> jsonObj.getInt(name)
                        String::class.createType() -> jsonObj.getString(name)
                        Double::class.createType() -> jsonObj.getDouble(name)
                        Long::class.createType() -> jsonObj.getLong(name)

                        String::class.createType().withNullability(true) -> JsonUtils.getStringOrNull(jsonObj, name)
                        Int::class.createType().withNullability(true) -> JsonUtils.getIntOrNull(jsonObj, name)
                        Double::class.createType().withNullability(true) -> JsonUtils.getDoubleOrNull(jsonObj, name)
                        Long::class.createType().withNullability(true) -> JsonUtils.getLongOrNull(jsonObj, name)
                        Boolean::class.createType().withNullability(true) -> JsonUtils.getBooleanOrNull(jsonObj, name)
                        else -> when {
                            // For lists, the element class comes from the getter's generic return
                            // type. String, Int and Long lists use typed readers, and any other
                            // element type is built object by object.
                            PropertyTypeChecker.isAssignableProperty(prop, List::class.java) -> {
                                val genericType = prop.javaGetter?.genericReturnType
                                // return@let leaves only this parameter's lambda, so a raw List
                                // yields a null argument rather than aborting the whole build.
                                val parameterizedType = genericType as? ParameterizedType ?: return@let null
                                val elementType = TypeArgumentReader.typeArgument(parameterizedType, "genericType.actualTypeArguments", "null cannot be cast to non-null type java.lang.Class<*>") as Class<*>
                                when {
                                    elementType.isAssignableFrom(String::class.java) -> JsonUtils.getStringList(jsonObj, name)
                                    elementType.isAssignableFrom(Int::class.javaObjectType) -> JsonUtils.getIntList(jsonObj, name)?.map { it.toInt() }
                                    elementType.isAssignableFrom(Long::class.javaObjectType) -> JsonUtils.getLongList(jsonObj, name)?.map { it.toLong() }

                                    else -> {
                                        val array = (jsonObj.optJSONArray(name) ?: return@let null)
                                        val list = mutableListOf<Any?>()
                                        var i = 0
                                        // collectField returns the next index to read, so the loop
                                        // advances only through that return value.
                                        while (i < array.length()) {
                                            i = PropertyCollector.collectField(elementType, JsonArrayAccess.getObjectString(array, i, "array.getJSONObject(i).toString()"), list, i, 1)
                                        }
                                        list
                                    }
                                }
                            }
                            // Any other type is read as a nested object when the key holds a
                            // non-null value, and a missing key or a JSON null gives null.
                            !jsonObj.isNull(name) -> {
                                val objectJson = JsonObjectReader.readObjectString(jsonObj, name, "this.getJSONObject(name).toString()")
                                PropertyReader.readPropertyValue(prop, objectJson)
                            }
                            else -> null
                        }
                    }
                }
            }
            // Arguments are passed by position in constructor parameter order, and a parameter
            // without a same-named property receives null.
            clazz.primaryConstructor?.call(*args.toTypedArray())
        }
        if (error != null) {
            error.taskId = data.taskId
            Log.e("[Ignite Svc Cxn API]", error.message.toString())
            // Routing gets this handler plus PerformNextAction, which sends PERFORM_NEXT to the
            // queue when it is invoked.
            routeError(this, error, PerformNextAction(this))
        } else {
            throw JSONException("Unable to parse json")
        }
    }


}
