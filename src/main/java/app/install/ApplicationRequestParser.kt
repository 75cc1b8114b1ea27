/*
 * Turns a JSON array into a lazy sequence of ApplicationRequestData objects by reflecting on that
 * class's primary constructor. For each element, every constructor parameter is matched by name to
 * a member property. The JSON key comes from the property's JsonField annotation or its name. The
 * property's declared type picks the reader: org.json getters or JsonUtils for scalars, JsonUtils
 * or PropertyCollector for lists, and PropertyReader for nested objects. The values are then
 * passed to the constructor by position.
 */
package app.install

import app.service.PropertyCollector
import app.service.PropertyReader
import app.service.PropertyTypeChecker
import com.welsavel.ignite.cl.aidl.client.models.ApplicationRequestData
import json.JsonField
import json.JsonUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter

internal object ApplicationRequestParser {
    /**
     * Parsing is lazy: an element is read only when the consumer pulls it, so a malformed element
     * throws during iteration, after the earlier elements have already been yielded.
     */
    fun parse(array: JSONArray): Sequence<ApplicationRequestData> =
        sequence {
            val applicationRequestDataClass = ApplicationRequestData::class

            for (i in 0 until array.length()) {
                // Rebuilds the element from its text, so the reads below work on a new JSONObject
                // rather than the array's own entry.
                val jsonObject = JSONObject(array.getJSONObject(i).toString())

                val member = applicationRequestDataClass.memberProperties

                val constructor = applicationRequestDataClass.primaryConstructor
                val parameters = constructor?.parameters

                // Arguments follow parameter order because they are mapped from the parameter
                // list; a parameter with no member property of the same name gets a null argument.
                val arguments =
                    parameters?.map { param ->
                        val kProp = member.find { it.name == param.name }

                        kProp?.let {
                            // The key comes from the annotation on the backing field, so a field
                            // carrying @JsonField("x") is read from key "x"; without the
                            // annotation, the Kotlin property name is the key.
                            val propertyName = it.javaField?.getAnnotation(JsonField::class.java)?.value ?: it.name

                            // Matching is exact KType equality: createType() yields the
                            // non-nullable type with no arguments, so a String? property skips the
                            // String branch and reaches the nullable one. The org.json getters
                            // throw JSONException when the key is absent or its value cannot be
                            // converted.
                            when (it.returnType) {
                                Boolean::class.createType() -> {
                                    jsonObject.getBoolean(propertyName)
                                }

                                Int::class.createType() -> {
                                    jsonObject.getInt(propertyName)
                                }

                                String::class.createType() -> {
                                    jsonObject.getString(propertyName)
                                }

                                Double::class.createType() -> {
                                    jsonObject.getDouble(propertyName)
                                }

                                Long::class.createType() -> {
                                    jsonObject.getLong(propertyName)
                                }

                                String::class.createType().withNullability(true) -> {
                                    JsonUtils.getStringOrNull(jsonObject, propertyName)
                                }

                                Int::class.createType().withNullability(true) -> {
                                    JsonUtils.getIntOrNull(jsonObject, propertyName)
                                }

                                Double::class.createType().withNullability(true) -> {
                                    JsonUtils.getDoubleOrNull(jsonObject, propertyName)
                                }

                                Long::class.createType().withNullability(true) -> {
                                    JsonUtils.getLongOrNull(jsonObject, propertyName)
                                }

                                Boolean::class.createType().withNullability(true) -> {
                                    JsonUtils.getBooleanOrNull(jsonObject, propertyName)
                                }

                                else -> {
                                    // Any other type: lists are read using the getter's generic
                                    // return type, and anything else is treated as a nested JSON
                                    // object.
                                    if (PropertyTypeChecker.isAssignableProperty(it, List::class.java)) {
                                        val genericType = it.javaGetter?.genericReturnType

                                        if (genericType is ParameterizedType) {
                                            // The first type argument gives the element class, for
                                            // example String for a List<String> property.
                                            val clazz = genericType.actualTypeArguments[0] as Class<*>

                                            when {
                                                // isAssignableFrom is called on the element class,
                                                // so this branch also takes supertypes of String
                                                // such as Object; that makes branch order matter.
                                                clazz.isAssignableFrom(String::class.java) -> {
                                                    JsonUtils.getStringList(jsonObject, propertyName)
                                                }

                                                clazz.isAssignableFrom(Int::class.javaObjectType) -> {
                                                    JsonUtils.getIntList(jsonObject, propertyName)?.map { it.toInt() }
                                                }

                                                clazz.isAssignableFrom(Long::class.javaObjectType) -> {
                                                    JsonUtils.getLongList(jsonObject, propertyName)?.map { it.toLong() }
                                                }

                                                else -> {
                                                    // Element types not handled above are built one
                                                    // object at a time; a missing key or a non-array
                                                    // value makes optJSONArray return null, so the
                                                    // property is null.
                                                    val jsonArray = jsonObject.optJSONArray(propertyName)
                                                    jsonArray?.let { array ->
                                                        ArrayList<Any>().also { list ->
                                                            val length = array.length()
                                                            var index = 0
                                                            while (index < length) {
                                                                // collectField returns the next index to read and
                                                                // the loop continues from it, so PropertyCollector
                                                                // decides how far each call advances.
                                                                index =
                                                                    PropertyCollector.collectField(
                                                                        clazz,
                                                                        array.getJSONObject(index).toString(),
                                                                        list,
                                                                        index,
                                                                        1,
                                                                    )
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            null
                                        }
                                    } else {
                                        // isNull is true for a missing key and for JSON null, and
                                        // both give a null argument; otherwise the value must be a
                                        // JSON object, which is handed to PropertyReader as text.
                                        if (!jsonObject.isNull(propertyName)) {
                                            PropertyReader.readPropertyValue(
                                                it,
                                                jsonObject.getJSONObject(propertyName).toString(),
                                            )
                                        } else {
                                            null
                                        }
                                    }
                                }
                            }
                        }
                    }

                val argumentsArray = arguments?.toTypedArray()

                // constructor is null only when the class has no primary constructor, and that
                // case throws JSONException.
                val requestData =
                    constructor?.call(*(argumentsArray ?: emptyArray()))
                        ?: throw JSONException("Unable to parse json")

                yield(requestData)
            }
        }
}
