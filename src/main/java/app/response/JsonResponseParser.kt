/*
 * Turns authorisation replies into Error and Session objects and passes them to a
 * ConnectionCallbacks listener. Each reply is an envelope read by Data.fromJson; its jsonData
 * string is parsed, and the model's primary constructor is called with one argument per parameter.
 * Those arguments are found by reflection: each parameter is matched by name to a member property,
 * and that property's declared type decides how the JSON key is read. List properties are read
 * through their element type, and other object types go to PropertyReader. The callback may be
 * replaced at any time, and no reply is delivered while it is null.
 */
package app.response

import app.service.JsonArrayAccess
import app.service.JsonObjectReader
import app.service.PropertyCollector
import app.service.PropertyReader
import app.service.PropertyTypeChecker
import app.service.TypeArgumentReader
import com.welsavel.ignite.cl.aidl.client.models.Session
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.connection.ConnectionCallbacks
import json.JsonField
import json.JsonUtils
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter

internal class JsonResponseParser(
    errorCallback: ConnectionCallbacks?
) : AdAdapter() {

    /**
     * It starts as the constructor's errorCallback and is overwritten by setSessionListener.
     */
    @JvmField
    var callback: ConnectionCallbacks? = errorCallback

    override fun setSessionListener(callback: ConnectionCallbacks) {
        this.callback = callback
    }

    override fun handleErrorResponse(jsonData: String?) {
        // A null payload returns quietly, so no failure is reported.
        val json = jsonData ?: return
        val data = Data.fromJson(json)
        val objData = JSONObject(data.jsonData)
        val error = Error::class.primaryConstructor?.call(*constructorArgs(Error::class, objData))
            ?: throw JSONException("Unable to parse json")
        // The task id comes from the envelope, not from the inner JSON.
        error.taskId = data.taskId
        callback?.onAuthorisationFailed(error)
    }

    override fun handleSessionResponse(json: String?) {
        // Unlike the error path, a null payload throws here instead of returning.
        val data = Data.fromJson(json!!)
        val objData = JSONObject(data.jsonData)
        val session = Session::class.primaryConstructor?.call(*constructorArgs(Session::class, objData))
            ?: throw JSONException("Unable to parse json")
        callback?.onSessionUpdated(session)
    }

    /**
     * Builds the primary constructor arguments by matching each parameter
     * to the member property of the same name and reading its JSON value.
     */
    private fun <T : Any> constructorArgs(cls: KClass<T>, objData: JSONObject): Array<Any?> {
        val properties = cls.memberProperties
        // The arguments follow the parameter order, so the spread call lines up. A class with no
        // primary constructor gives an empty array, and a parameter with no matching property gets
        // null.
        val args = (cls.primaryConstructor?.parameters ?: return arrayOf()).map { param ->
            properties.firstOrNull { it.name == param.name }?.let { prop ->
                readValue(prop, objData)
            }
        }
        return args.toTypedArray()
    }

    private fun readValue(prop: KProperty1<*, *>, obj: JSONObject): Any? {
        val name = jsonName(prop)
        // Exact non-null types use the strict JSONObject getters, which throw when the key is
        // missing. Nullable types go through JsonUtils. The order matters because a List property
        // must be checked before the general object case.
        return when {
            prop.returnType == Boolean::class.createType() -> obj.getBoolean(name)
            prop.returnType == Int::class.createType() -> obj.getInt(name)
            prop.returnType == String::class.createType() -> obj.getString(name)
            prop.returnType == Double::class.createType() -> obj.getDouble(name)
            prop.returnType == Long::class.createType() -> obj.getLong(name)
            prop.returnType == String::class.createType().withNullability(true) -> JsonUtils.getStringOrNull(obj, name)
            prop.returnType == Int::class.createType().withNullability(true) -> JsonUtils.getIntOrNull(obj, name)
            prop.returnType == Double::class.createType().withNullability(true) -> JsonUtils.getDoubleOrNull(obj, name)
            prop.returnType == Long::class.createType().withNullability(true) -> JsonUtils.getLongOrNull(obj, name)
            prop.returnType == Boolean::class.createType().withNullability(true) -> JsonUtils.getBooleanOrNull(obj, name)
            PropertyTypeChecker.isAssignableProperty(prop, List::class.java) -> readList(prop, obj, name)
            // Any other type is read only when the key holds a non-null value, and is passed on as
            // the nested object's string. A missing key or a JSON null gives null.
            !obj.isNull(name) -> PropertyReader.readPropertyValue(prop, JsonObjectReader.readObjectString(obj, name, "this.getJSONObject(name)" + ".toString()"))
            else -> null
        }
    }

    /**
     * Reads a list from the JSON object.
     *
     * @param prop The property to read.
     * @param obj The JSON object.
     * @param name The name of the property.
     * @return The list read from the JSON object.
     */
    private fun readList(
        prop: KProperty1<*, *>,
        obj: JSONObject,
        name: String
    ): Any? {
        val genericType = prop.javaGetter?.genericReturnType
        // A raw List, or a property with no Java getter, has no element type to read, so it gives
        // null.
        if (genericType !is ParameterizedType) return null

        val type =
            TypeArgumentReader.typeArgument(genericType, "genericType" + ".actualTypeArguments", "null cannot be cast to non-null type java.lang.Class<*>")
                as Class<*>

        return when {
            type.isAssignableFrom(String::class.java) -> JsonUtils.getStringList(obj, name)
            // Generic type arguments are boxed classes, so the boxed Integer and Long classes are
            // compared rather than the primitive ones.
            type.isAssignableFrom(Int::class.javaObjectType) -> JsonUtils.getIntList(obj, name)?.map { it.toInt() }
            type.isAssignableFrom(Long::class.javaObjectType) -> JsonUtils.getLongList(obj, name)?.map { it.toLong() }
            else -> {
                val list = ArrayList<Any?>()
                // A key that is missing or does not hold an array gives null, not an empty list.
                val jsonAr = obj.optJSONArray(name) ?: return null

                val length = jsonAr.length()
                var i = 0
                // The collector adds the element and returns the next index.
                while (i < length) {
                    i = PropertyCollector.collectField(type, JsonArrayAccess.getObjectString(jsonAr, i, "array.getJSONObject(i).toString()"), list, i, 1)
                }
                list
            }
        }
    }

    private fun jsonName(prop: KProperty1<*, *>): String {
        // A JsonField annotation on the backing field sets the JSON key. Without one, for example
        // on a property with no backing field, the Kotlin property name is used.
        return prop.javaField?.annotations?.
        filterIsInstance<JsonField>()?.firstOrNull()?.value ?: prop.name
    }
}
