/*
 * Reports an install failure to a client callback once for each application in a JSON request
 * array, attaching a separately parsed error object to each. onError decodes the request array
 * and, for file-based requests, looks up per-URI JSON in the metadata bundle to build the
 * Application. parseError unwraps a Data envelope and fills InstallationError's primary
 * constructor by reflection. Each callback call is posted to the main thread.
 */
package app.install

import android.os.Bundle
import app.install2.ErrorCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.ApplicationRequestData
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.internal.models.Data
import com.welsavel.ignite.cl.aidl.internal.models.InstallByFileInfo
import json.JsonField
import json.fromJson
import json.getBooleanOrNull
import json.getDoubleOrNull
import json.getIntList
import json.getIntOrNull
import json.getLongList
import json.getLongOrNull
import json.getStringList
import json.getStringOrNull
import json.runOnMainThread
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure

/**
 * metadata maps a request's uri string to JSON that decodes to InstallByFileInfo.
 */
class InstallResponseHandler (
    private val applicationsRequestData: String,
    val callback: IResponseCallback?,
    private val metadata: Bundle
) :
    ErrorCallback {
    /**
     * If the request string cannot be decoded, applications is null and no callback is made at
     * all.
     */
    override fun onError(value: String) {
        val applications = try {
            val array = JSONArray(applicationsRequestData)
            sequence<ApplicationRequestData> {
                // one request per array entry
                for (i in 0 until array.length()) {
                    // A null decode result throws here, and the catch below then discards every
                    // entry, not just this one.
                    yield(fromJson(array.getJSONObject(i).toString(), ApplicationRequestData::class)!!)
                }
            }.toList().map {
                it.data
            }
        } catch (e: Exception) {
            null
        }
        applications?.forEach {
            val result: InstallationError

            // A missing or undecodable metadata entry leaves info null, so the Application gets a
            // null uri and a null packageName.
            if (it.uri != null) {
                // by file
                val info = metadata.getString(it.uri)?.let { infoJson ->
                    try {
                        fromJson(infoJson, InstallByFileInfo::class)
                    } catch (e: Exception) {
                        null
                    }
                }
                // parseError runs once per entry, so each callback gets its own instance; reusing
                // one object would let the next assignment to application overwrite the previous
                // one.
                result = parseError(value)
                result.application = Application(uri = info?.initialFileUri, packageName = info?.packageName)
            } else {
                result = parseError(value)
                result.application = it
            }

            // The callback is invoked on the main thread rather than on the thread that called
            // onError.
            runOnMainThread {
                callback?.onError(result)
            }
        }
    }

    /**
     * The error JSON sits in data.jsonData. Each constructor parameter is matched by name to a
     * property, and that property's type chooses the JSON getter.
     */
    private fun parseError(responseString: String): InstallationError {
        val data: Data = Data.fromJson(responseString)
        val json = JSONObject(data.jsonData)

        val constructor = InstallationError::class.primaryConstructor
            ?: throw JSONException("Unable to parse json")
        val params = constructor.parameters
        val fields = params.map { parameter ->
            val property = InstallationError::class.memberProperties.firstOrNull { it.name == parameter.name } ?: return@map null
            // A JsonField annotation on the backing field renames the JSON key. Otherwise the
            // property name is the key.
            val name = property.javaField?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value ?: property.name
            when {
                // Non-null types use org.json getters, which throw JSONException when the key is
                // absent. Nullable types go through the OrNull helpers.
                property.returnType == Boolean::class.createType() -> json.getBoolean(name)
                property.returnType == Int::class.createType() -> json.getInt(name)
                property.returnType == String::class.createType() -> json.getString(name)
                property.returnType == Double::class.createType() -> json.getDouble(name)
                property.returnType == Long::class.createType() -> json.getLong(name)
                property.returnType == String::class.createType(nullable = true) -> json.getStringOrNull(name)
                property.returnType == Int::class.createType(nullable = true) -> json.getIntOrNull(name)
                property.returnType == Double::class.createType(nullable = true) -> json.getDoubleOrNull(name)
                property.returnType == Long::class.createType(nullable = true) -> json.getLongOrNull(name)
                property.returnType == Boolean::class.createType(nullable = true) -> json.getBooleanOrNull(name)

                List::class.java.isAssignableFrom(property.returnType.jvmErasure.java) -> {
                    // The element type comes from the getter's generic return type, because
                    // jvmErasure drops it.
                    val genericType = property.javaGetter?.genericReturnType as? ParameterizedType ?: return@map null
                    val clazz = genericType.actualTypeArguments.first() as Class<*>
                    when {
                        clazz.isAssignableFrom(String::class.java) -> json.getStringList(name)
                        clazz.isAssignableFrom(Int::class.javaObjectType) -> json.getIntList(name)?.map { it.toInt() }
                        clazz.isAssignableFrom(Long::class.javaObjectType) -> json.getLongList(name)?.map { it.toLong() }
                        else -> {
                            val list = mutableListOf<Any?>()
                            val array = json.optJSONArray(name) ?: return@map null
                            for (i in 0 until array.length()) {
                                list.add(fromJson(array.getJSONObject(i).toString(), clazz.kotlin))
                            }
                            list
                        }
                    }
                }
                // Remaining types: an explicit JSON null becomes null; anything else is decoded as
                // a nested object of the property's erased class.
                json.isNull(name) -> null
                else -> fromJson(json.getJSONObject(name).toString(), property.returnType.jvmErasure)
            }
        }.toTypedArray()
        // Arguments are passed by position in parameter order. taskId is then copied from the
        // envelope, not from jsonData.
        return constructor.call(*fields).apply {
            taskId = data.taskId
        }
    }
}
