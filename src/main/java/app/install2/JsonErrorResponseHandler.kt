/*
 * Turns a JSON error payload into an Error and passes it to the response callback. Data.fromJson
 * unwraps the envelope, then the primary constructor of Error is filled by reflection. Each
 * parameter is paired with the member property of the same name, and its JSON key comes from that
 * property's JsonField annotation or, failing that, its name. The value is read with a reader
 * chosen by the property's declared type. The built Error gets the envelope's taskId before the
 * callback sees it.
 */
package app.install2

import app.service.PropertyCollector
import app.service.PropertyReader
import app.service.PropertyTypeChecker
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import json.JsonField
import json.JsonUtils
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter

class JsonErrorResponseHandler(private val callback: IResponseCallback?) : ErrorCallback {
    /**
     * A JSONException from parsing or from the strict getters leaves onError before the callback
     * is reached.
     */
    @Throws(JSONException::class)
    override fun onError(value: String) {
        val data = Data.fromJson(value)
        val jsonObject = JSONObject(data.jsonData)
        val errorMembers = Error::class.memberProperties
        val errorConstructor = Error::class.primaryConstructor
        // Arguments are produced in constructor-parameter order so they line up positionally with
        // the call below.
        val errorParams = errorConstructor?.parameters?.map { parameter ->
            val field = errorMembers.firstOrNull { it.name == parameter.name }
            if (field != null) {
                val memberName =
                    field.javaField?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value ?: field.name
                when {
                    // Types are compared exactly: non-null types use strict getters that throw
                    // when the key is missing, while the nullable forms below go through JsonUtils
                    // helpers.
                    field.returnType == Boolean::class.createType() -> {
                        jsonObject.getBoolean(memberName)
                    }

                    field.returnType == Int::class.createType() -> {
                        jsonObject.getInt(memberName)
                    }

                    field.returnType == String::class.createType() -> {
                        jsonObject.getString(memberName)
                    }

                    field.returnType == Double::class.createType() -> {
                        jsonObject.getDouble(memberName)
                    }

                    field.returnType == Long::class.createType() -> {
                        jsonObject.getLong(memberName)
                    }

                    field.returnType == String::class.createType()
                        .withNullability(true) -> {
                        JsonUtils.getStringOrNull(jsonObject, memberName)
                    }

                    field.returnType == Int::class.createType()
                        .withNullability(true) -> {
                        JsonUtils.getIntOrNull(jsonObject, memberName)
                    }

                    field.returnType == Double::class.createType()
                        .withNullability(true) -> {
                        JsonUtils.getDoubleOrNull(jsonObject, memberName)
                    }

                    field.returnType == Long::class.createType()
                        .withNullability(true) -> {
                        JsonUtils.getLongOrNull(jsonObject, memberName)
                    }

                    field.returnType == Boolean::class.createType()
                        .withNullability(true) -> {
                        JsonUtils.getBooleanOrNull(jsonObject, memberName)
                    }

                    // For lists, the element class comes from the first type argument of the Java
                    // getter's generic return type; a list without type arguments yields null.
                    PropertyTypeChecker.isAssignableProperty(field, List::class.java) -> {
                        val genericType = field.javaGetter?.genericReturnType

                        if (genericType is ParameterizedType) {
                            val genericClass = genericType.actualTypeArguments[0] as Class<*>
                            when {
                                // isAssignableFrom tests whether the element class accepts String,
                                // then boxed Integer, then boxed Long, in that order.
                                genericClass.isAssignableFrom(String::class.java) -> {
                                    JsonUtils.getStringList(jsonObject, memberName)
                                }

                                genericClass.isAssignableFrom(Int::class.javaObjectType) -> {
                                    JsonUtils.getIntList(jsonObject, memberName)?.map { it.toInt() }
                                }

                                genericClass.isAssignableFrom(Long::class.javaObjectType) -> {
                                    JsonUtils.getLongList(jsonObject, memberName)?.map { it.toLong() }
                                }

                                else -> {
                                    // For other element types, each array entry must be a JSON
                                    // object; its text is handed to PropertyCollector.collectField
                                    // with its index, and the collected values form the list,
                                    // which is null when the key is absent or not an array.
                                    val arrayResult = arrayListOf<Any>()
                                    var i = 0
                                    val jsonArray = jsonObject.optJSONArray(memberName)
                                    if (jsonArray != null) {
                                        while (i < jsonArray.length()) {
                                            PropertyCollector.collectField(
                                                genericClass,
                                                jsonArray.getJSONObject(i).toString(), arrayResult, i, 1
                                            )
                                            i++
                                        }
                                        arrayResult
                                    } else {
                                        null
                                    }
                                }
                            }
                        } else {
                            null
                        }
                    }

                    // Any other type is taken as a nested object and read by PropertyReader from
                    // its JSON text; isNull is true for a missing key as well as for JSON null,
                    // and both give null.
                    !jsonObject.isNull(memberName) -> {
                        PropertyReader.readPropertyValue(field, jsonObject.getJSONObject(memberName).toString())
                    }

                    else -> {
                        null
                    }
                }
            } else {
                // No matching member found for constructor parameter
                null
            }
        }
        // errorResponse is null only when Error has no primary constructor.
        val errorResponse = errorConstructor?.call(*(errorParams?.toTypedArray() ?: emptyArray()))

        if (errorResponse != null) {
            // The envelope's taskId overrides whatever the payload held for that property.
            errorResponse.taskId = data.taskId
            callback?.onError(errorResponse)
        } else {
            throw JSONException("Unable to parse json")
        }
    }
}
