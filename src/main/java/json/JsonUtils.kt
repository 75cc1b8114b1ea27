/*
 * Converts between org.json objects and Kotlin values: null-tolerant getters, a Bundle copier, and
 * reflective fromJson/toJson that map a class's properties to JSON keys. fromJson walks the
 * primary constructor's parameters and picks a reader by each property's exact Kotlin type. It
 * recurses for nested objects and lists of objects, then calls the constructor with the collected
 * values. toJson walks the declared properties the other way, writing scalars directly and
 * recursing for other types. Both take a key from the JsonField annotation on the backing field,
 * falling back to the property name. The JsonUtils object exposes the helpers, except
 * toStringList, as statics.
 */
package json

import android.os.Bundle
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass
import kotlin.reflect.full.createType
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Relies on getString returning each element as text, which is why the Int and Long list getters
 * below can reuse it and leave conversion to the caller; an empty array gives an empty list.
 */
fun JSONArray.toStringList(): ArrayList<String> {
    val list = ArrayList<String>()

    for (i in 0 until this.length()) {
        val value = this.getString(i)

        list.add(value)
    }

    return list
}

/**
 * isNull is true both for a missing key and for an explicit JSON null, so either case gives null
 * here; any other value goes through getString.
 */
fun JSONObject.getStringOrNull(key: String): String? {
    return if (this.isNull(key))
        null
    else this.getString(key)
}

fun JSONObject.getStringList(key: String): ArrayList<String>? {
    return if (this.isNull(key))
        null
    else this.getJSONArray(key).toStringList()
}

/**
 * Same null rule; a present value that cannot be read as an int makes getInt throw JSONException
 * rather than return null.
 */
fun JSONObject.getIntOrNull(key: String): Int? {
    return if (this.isNull(key))
        null
    else this.getInt(key)
}

/**
 * Elements come back as strings, e.g. [1, 2] gives ["1", "2"]; fromJson maps them back with toInt.
 */
fun JSONObject.getIntList(key: String): ArrayList<String>? {
    return if (this.isNull(key))
        null
    else this.getJSONArray(key).toStringList()
}

fun JSONObject.getDoubleOrNull(key: String): Double? {
    return if (this.isNull(key))
        null
    else this.getDouble(key)
}

fun JSONObject.getLongOrNull(key: String): Long? {
    return if (this.isNull(key))
        null
    else this.getLong(key)
}

/**
 * Works as getIntList does; fromJson maps the strings with toLong.
 */
fun JSONObject.getLongList(key: String): ArrayList<String>? {
    return if (this.isNull(key))
        null
    else this.getJSONArray(key).toStringList()
}

fun JSONObject.getBooleanOrNull(key: String): Boolean? {
    return if (this.isNull(key))
        null
    else this.getBoolean(key)
}

/**
 * wrap returns null for a value it cannot convert, and put with a null value leaves that key out;
 * a JSONException is printed and only that key is skipped, so the copy goes on with the remaining
 * keys.
 */
fun Bundle.bundleToJson(): JSONObject {
    val json = JSONObject()
    val keys = this.keySet()
    for (key in keys) {
        try {
            json.put(key, JSONObject.wrap(this.get(key)))
        } catch (e: JSONException) {
            println("JSONException: " + e.localizedMessage)
        }
    }
    return json
}

// Builds an instance through the primary constructor, reading each parameter from the JSON
// under its JsonField name (or the property name).
fun <T : Any> fromJson(json: String, clazz: KClass<T>): T? {
    val obj = JSONObject(json)
    val properties = clazz.memberProperties
    val constructor = clazz.primaryConstructor

    if (constructor != null) {
        val values = mutableListOf<Any?>()
        for (param in constructor.parameters) {
            // single throws if no property, or more than one, shares the parameter's name, so
            // every constructor parameter must also be a property.
            val property = properties.single { it.name == param.name }
            val name = property.javaField?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value ?: property.name
            val propType = property.returnType
            // Types are matched by exact KType equality, so Int and Int? take different branches:
            // the non-null getters throw on a missing or null key, while the nullable ones yield
            // null.
            when {
                propType == Boolean::class.createType() -> {
                    // boolean
                    values.add(obj.getBoolean(name))
                }
                propType == Int::class.createType() -> {
                    // int
                    values.add(obj.getInt(name))
                }
                propType == String::class.createType() -> {
                    // String
                    values.add(obj.getString(name))
                }
                propType == Double::class.createType() -> {
                    // double
                    values.add(obj.getDouble(name))
                }
                propType == Long::class.createType() -> {
                    // long
                    values.add(obj.getLong(name))
                }
                propType == String::class.createType().withNullability(true) -> {
                    values.add(obj.getStringOrNull(name))
                }
                propType == Int::class.createType().withNullability(true) -> {
                    values.add(obj.getIntOrNull(name))
                }
                propType == Double::class.createType().withNullability(true) -> {
                    values.add(obj.getDoubleOrNull(name))
                }
                propType == Long::class.createType().withNullability(true) -> {
                    values.add(obj.getLongOrNull(name))
                }
                propType == Boolean::class.createType().withNullability(true) -> {
                    values.add(obj.getBooleanOrNull(name))
                }
                // Chosen when the property's erased class is List or one of its supertypes; the
                // element type is read from the getter's generic signature and must be a plain
                // Class for the cast below to succeed.
                property.returnType.jvmErasure.java.isAssignableFrom(MutableList::class.java) -> {
                    val genericType = property.javaGetter?.genericReturnType
                    if (genericType is ParameterizedType) {
                        val innerType = genericType.actualTypeArguments[0] as Class<*>
                        when {
                            innerType.isAssignableFrom(String::class.java) -> {
                                values.add(obj.getStringList(name))
                            }
                            // Numeric lists arrive as strings from getIntList and getLongList and
                            // are converted back here; a non-numeric string makes toInt throw
                            // NumberFormatException.
                            innerType.isAssignableFrom(Int::class.javaObjectType) -> {
                                values.add(obj.getIntList(name)?.map { it.toInt() })
                            }
                            innerType.isAssignableFrom(Long::class.javaObjectType) -> {
                                values.add(obj.getLongList(name)?.map { it.toLong() })
                            }
                            else -> {
                                // Any other element type is treated as a nested object: each array
                                // element must be a JSON object and is rebuilt by a recursive
                                // fromJson call, while a missing or non-array key yields null
                                // instead of a list.
                                val list = mutableListOf<Any?>()
                                val jsonArray = obj.optJSONArray(name)
                                if (jsonArray != null) {
                                    var i = 0
                                    val len = jsonArray.length()
                                    while (i < len) {
                                        val element = jsonArray.getJSONObject(i)
                                        val item = fromJson(element.toString(), innerType.kotlin)

                                        list.add(item)

                                        i++
                                    }

                                    values.add(list)
                                } else {
                                    values.add(null)
                                }
                            }
                        }
                    } else {
                        // Without a parameterized getter type the element type is unknown, so null
                        // is passed for this parameter.
                        values.add(null)
                    }
                }
                else -> {
                    // Every remaining type is read as a nested JSON object and built recursively
                    // from its erased class; a missing key or explicit null passes null.
                    if (obj.isNull(name)) {
                        values.add(null)
                    } else {
                        val value = fromJson(obj.getJSONObject(name).toString(), property.returnType.jvmErasure)
                        values.add(value)
                    }
                }
            }
        }
        // values holds one entry per parameter in constructor order, so call matches them by
        // position; a null for a non-null parameter or a mismatched type makes call throw.
        return constructor.call(*values.toTypedArray())
    }
    // Reached only when the class has no primary constructor.
    return null
}

// Writes the declared properties of obj into a JSONObject, nesting other objects recursively.
fun toJson(obj: Any, clazz: KClass<out Any>): JSONObject {
    val json = JSONObject()
    // Only properties declared in this class are written, whereas fromJson matches against all
    // member properties, inherited ones included.
    val properties = clazz.declaredMemberProperties
    for (property in properties) {
        val value = property.call(obj)
        val name =
            property.javaField?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value
                ?: property.name
        val propType = property.returnType
        when {
            propType == Boolean::class.createType() ||
                    propType == Int::class.createType() ||
                    propType == String::class.createType() ||
                    propType == Double::class.createType() ||
                    propType == Long::class.createType() ||
                    propType == Boolean::class.createType().withNullability(true) ||
                    propType == String::class.createType().withNullability(true) ||
                    propType == Int::class.createType().withNullability(true) ||
                    propType == Double::class.createType().withNullability(true) ||
                    propType == Long::class.createType().withNullability(true) -> {
                // org.json's put removes the key when given null, so a null scalar is left out of
                // the output rather than written as null.
                json.put(name, value)
            }
            // Same List check as in fromJson; if the getter type is not parameterized, nothing is
            // written for this property.
            property.returnType.jvmErasure.java.isAssignableFrom(MutableList::class.java) -> {
                    val genericType = property.javaGetter?.genericReturnType
                    if (genericType is ParameterizedType) {
                        val innerType = genericType.actualTypeArguments[0] as Class<*>

                        when {
                            innerType.isAssignableFrom(String::class.java) -> {
                                // A null list puts null, which leaves the key out; otherwise
                                // JSONArray takes the elements as they are.
                                json.put(name, (value as List<*>?)?.let { JSONArray(it) })
                            }
                            innerType.isAssignableFrom(Int::class.javaObjectType) || innerType.isAssignableFrom(Long::class.javaObjectType) -> {
                                json.put(name, (value as List<*>?)?.let { JSONArray(it) })
                            }
                            else -> {
                                // Each element is serialized with toJson against the declared
                                // element class, and null elements stay null in the array.
                                json.put(name, (value as List<*>?)?.let { list -> JSONArray(list.map { e -> e?.let { toJson(it, innerType.kotlin) } }) })
                            }
                        }
                    }
                }
            else -> {
                // Unlike the scalar branch, a null nested object is written explicitly as
                // JSONObject.NULL, so fromJson sees isNull and passes null.
                if (value == null) {
                    json.put(name, JSONObject.NULL)
                } else {
                    // Recursion uses the declared erased type, so only that class's declared
                    // properties are written, even when value is a subclass.
                    json.put(name, toJson(value, property.returnType.jvmErasure))
                }
            }
        }
    }
    return json
}

/** The helpers above in the object form that callers use (JsonUtils.getStringOrNull(obj, key)). */
object JsonUtils {
    /**
     * JvmStatic lets Java call these directly on JsonUtils; each one only delegates to the
     * top-level function of the same name.
     */
    @JvmStatic fun getStringOrNull(obj: JSONObject, key: String): String? = obj.getStringOrNull(key)
    @JvmStatic fun getIntOrNull(obj: JSONObject, key: String): Int? = obj.getIntOrNull(key)
    @JvmStatic fun getDoubleOrNull(obj: JSONObject, key: String): Double? = obj.getDoubleOrNull(key)
    @JvmStatic fun getLongOrNull(obj: JSONObject, key: String): Long? = obj.getLongOrNull(key)
    @JvmStatic fun getBooleanOrNull(obj: JSONObject, key: String): Boolean? = obj.getBooleanOrNull(key)
    @JvmStatic fun getStringList(obj: JSONObject, key: String): ArrayList<String>? = obj.getStringList(key)
    @JvmStatic fun getIntList(obj: JSONObject, key: String): ArrayList<String>? = obj.getIntList(key)
    @JvmStatic fun getLongList(obj: JSONObject, key: String): ArrayList<String>? = obj.getLongList(key)
    @JvmStatic fun bundleToJson(bundle: Bundle): JSONObject = bundle.bundleToJson()
    @JvmStatic fun <T : Any> fromJson(text: String, clazz: KClass<T>): T? = json.fromJson(text, clazz)
    @JvmStatic fun toJson(obj: Any, clazz: KClass<out Any>): JSONObject = json.toJson(obj, clazz)
}
