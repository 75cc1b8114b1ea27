/*
 * Turns an installation error string into an InstallationError and posts it to
 * InstallationErrorCallback on the main thread. onError first unwraps both the stored request data
 * and the incoming error through Data.fromJson. It then builds typed objects with a reflective
 * parser that fills primary constructor parameters from JSON keys. The application attached to the
 * error is rebuilt from the request's application id and package name, plus the "initialFileUri"
 * entry of metadata.
 */
package app.install

import android.os.Bundle
import app.install2.ErrorCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.internal.models.Data
import json.JsonField
import json.JsonUtils
import json.MainThread
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure

class InstallErrorRelay(
    val applicationRequestData: String,
    val callback: IResponseCallback?,
    val metadata: Bundle,
) : ErrorCallback {
    override fun onError(value: String) {
        val data = Data.fromJson(applicationRequestData)
        // If jsonData is not a valid JSON object, the JSONObject constructor throws JSONException,
        // and no callback is posted.
        val application = parseJson(Application::class, JSONObject(data.jsonData)) as Application
        val error = Data.fromJson(value)
        val installationError = parseJson(
            InstallationError::class,
            JSONObject(
                error.jsonData,
            ),
        ) as InstallationError
        // taskId lives on the Data envelope rather than in its JSON body, so it is copied over
        // after parsing.
        installationError.taskId = error.taskId
        // The file URI comes from metadata, not from the request JSON; getString yields null when
        // the key is absent.
        installationError.application = Application(
            application.applicationId,
            metadata.getString("initialFileUri"),
            application.packageName,
        )
        MainThread.runOnMainThread(InstallationErrorCallback(this, installationError))
    }

    // Builds an instance through the primary constructor, reading each parameter from the JSON
    // under the property's JsonField name, or the property name when there is none.
    private fun parseJson(type: KClass<*>, json: JSONObject): Any {
        val memberProperties = type.memberProperties
        val arguments = type.primaryConstructor?.parameters?.map { parameter ->
            val property = memberProperties.find { it.name == parameter.name }
            if (property == null) {
                null
            } else {
                // The annotation is read from the backing field, so a property without one always
                // uses its own name as the key.
                val name = property.javaField?.annotations
                    ?.filterIsInstance<JsonField>()
                    ?.firstOrNull()
                    ?.value ?: property.name
                // Types are compared exactly, so nullability picks the getter. For example, an
                // Int? property whose key is missing goes to getIntOrNull, whereas org.json getInt
                // on a missing key would throw.
                when (property.returnType) {
                    Boolean::class.createType() -> json.getBoolean(name)
                    Int::class.createType() -> json.getInt(name)
                    String::class.createType() -> json.getString(name)
                    Double::class.createType() -> json.getDouble(name)
                    Long::class.createType() -> json.getLong(name)
                    String::class.createType().withNullability(true) -> JsonUtils.getStringOrNull(json, name)
                    Int::class.createType().withNullability(true) -> JsonUtils.getIntOrNull(json, name)
                    Double::class.createType().withNullability(true) -> JsonUtils.getDoubleOrNull(json, name)
                    Long::class.createType().withNullability(true) -> JsonUtils.getLongOrNull(json, name)
                    Boolean::class.createType().withNullability(true) -> JsonUtils.getBooleanOrNull(json, name)
                    else -> when {
                        property.returnType.classifier == List::class -> {
                            // The list element type is taken from the Java getter's generic return
                            // type, and only its first type argument is used.
                            val genericType = property.javaGetter?.genericReturnType
                            if (genericType is ParameterizedType) {
                                val typeArgument = genericType.actualTypeArguments[0] as Class<*>
                                when {
                                    typeArgument.isAssignableFrom(String::class.java) ->
                                        JsonUtils.getStringList(json, name)
                                    // Generic arguments are boxed, so the Integer and Long wrapper
                                    // classes are compared here rather than the primitives.
                                    typeArgument.isAssignableFrom(Int::class.javaObjectType) ->
                                        JsonUtils.getIntList(json, name)
                                    typeArgument.isAssignableFrom(Long::class.javaObjectType) ->
                                        JsonUtils.getLongList(json, name)
                                    else -> {
                                        // Any other element type is treated as an object class,
                                        // and each array entry is parsed recursively into it.
                                        // optJSONArray returns null for a missing or non-array
                                        // key, which leaves the argument null.
                                        val list = ArrayList<Any>()
                                        val array = json.optJSONArray(name)
                                        if (array == null) {
                                            null
                                        } else {
                                            for (i in 0 until array.length()) {
                                                list.add(
                                                    parseJson(
                                                        typeArgument.kotlin,
                                                        JSONObject(array.getJSONObject(i).toString()),
                                                    ),
                                                )
                                            }
                                            list
                                        }
                                    }
                                }
                            } else {
                                // A getter without parameterized type information gives no element
                                // type, so the argument is null.
                                null
                            }
                        }
                        // Any remaining type is parsed as a nested object. org.json isNull is true
                        // both for a missing key and for an explicit null, and either case leaves
                        // the argument null.
                        !json.isNull(name) -> parseJson(
                            property.returnType.jvmErasure,
                            JSONObject(json.getJSONObject(name).toString()),
                        )
                        else -> null
                    }
                }
            }
        }?.toTypedArray()
        // A constructor with no parameters is called with an empty array. Only a type without a
        // primary constructor reaches the JSONException.
        return type.primaryConstructor?.call(*(arguments ?: emptyArray()))
            ?: throw JSONException("Unable to parse json")
    }
}
