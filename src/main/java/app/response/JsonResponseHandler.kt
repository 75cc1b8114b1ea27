/*
 * Turns JSON response strings into callbacks. Error and session responses are unwrapped with
 * Data.fromJson, and their inner jsonData is mapped by reflection onto Error or Session. The
 * result goes to the registered ConnectionCallbacks, and then the CommandQueue is told ERROR or
 * PERFORM_NEXT. setSessionListener has to be called first; otherwise the response objects are
 * never built, though the queue still gets its status. buildAs fills a class's primary constructor
 * by parameter name, and readProperty picks a JSONObject getter from each property's declared
 * type, using a JsonField annotation value as the key when one is present.
 */
package app.response

import api.command.CommandQueue
import api.command.CommandStatus
import app.install2.ErrorCallback
import app.service.PropertyCollector
import app.service.PropertyReader
import app.service.PropertyTypeChecker
import com.welsavel.ignite.cl.aidl.client.models.Session
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.connection.ConnectionCallbacks
import json.JsonField
import json.getBooleanOrNull
import json.getDoubleOrNull
import json.getIntList
import json.getIntOrNull
import json.getLongList
import json.getLongOrNull
import json.getStringList
import json.getStringOrNull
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

class JsonResponseHandler(
    private val completeListener: CommandQueue?,
    private val errorCallback: ErrorCallback?
) : AdAdapter() {

    /**
     * Set only through setSessionListener; while it is null, the error response is not parsed and
     * a parsed session is not delivered.
     */
    private var sessionListener: ConnectionCallbacks? = null

    /**
     * A null jsonData does nothing at all, not even a queue status. Otherwise the Error built from
     * the inner JSON gets the wrapper's taskId assigned after construction.
     */
    override fun handleErrorResponse(jsonData: String?) {
        jsonData?.let {
            sessionListener?.let { sessionListener ->
                Data.fromJson(it).let { data ->
                    sessionListener.onAuthorisationFailed(JSONObject(data.jsonData).buildAs(Error::class).also { error -> error.apply { taskId = data.taskId } })
                }
            }
            // errorCallback receives the raw wrapper string, not the inner jsonData.
            errorCallback?.onError(jsonData)
            completeListener?.handleStatus(CommandStatus.ERROR)
        }
    }

    override fun setSessionListener(sessionCallback: ConnectionCallbacks) {
        sessionListener = sessionCallback
    }

    /**
     * Unlike handleErrorResponse, a null jsonData is not skipped here; it reaches the !! below and
     * throws NullPointerException.
     */
    override fun handleSessionResponse(jsonData: String?) {
        jsonData.let {
            Data.fromJson(it!!).let { data ->
                val session = JSONObject(data.jsonData).buildAs(Session::class)
                sessionListener?.onSessionUpdated(session)
            }
            // PERFORM_NEXT is signalled even when no session listener is set.
            completeListener?.handleStatus(CommandStatus.PERFORM_NEXT)
        }
    }

}

// Builds an instance of [target] by matching its primary constructor parameters to properties read from this object.
private fun <T: Any> JSONObject.buildAs(target: KClass<T>): T {
    val props = target.memberProperties
    val arguments = target.primaryConstructor
        ?.run {
            // Each constructor parameter takes the value of the member property with the same
            // name, so the arguments stay in parameter order; a parameter without a matching
            // property gets null.
            parameters.map { param ->
                props.firstOrNull { it.name == param.name }?.readProperty(this@buildAs)
            }
        }
        ?.run { toTypedArray() }
    // A class without a primary constructor ends in JSONException.
    return target.primaryConstructor?.call(*(arguments ?: emptyArray())) ?: throw JSONException("Unable to parse json")
}

/**
 * These nullable types are built once so readProperty can compare against them, because String?
 * and String are unequal KTypes.
 */
private val nullString = String::class.createType().withNullability(true)

private val nullInt = Int::class.createType().withNullability(true)

private val nullDouble = Double::class.createType().withNullability(true)

private val nullLong = Long::class.createType().withNullability(true)

private val nullBoolean = Boolean::class.createType().withNullability(true)


private fun KProperty1<*, *>.readProperty(json: JSONObject): Any? {
    // The key is the value of the first JsonField annotation on the backing field; with no
    // annotation or no backing field, the property name is used.
    val name = this.javaField?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value ?: this.name
    // Non-null primitive and String properties use the throwing getters, so a missing key raises
    // JSONException. Nullable ones use the OrNull helpers; for example, a property declared Int?
    // matches nullInt.
    return if (this.returnType == Boolean::class.createType()) json.getBoolean(name)
    else if (this.returnType == Int::class.createType()) json.getInt(name)
    else if (this.returnType == String::class.createType()) json.getString(name)
    else if (this.returnType == Double::class.createType()) json.getDouble(name)
    else if (this.returnType == Long::class.createType()) json.getLong(name)
    else if (this.returnType == nullString) json.getStringOrNull(name)
    else if (this.returnType == nullInt) json.getIntOrNull(name)
    else if (this.returnType == nullDouble) json.getDoubleOrNull(name)
    else if (this.returnType == nullLong) json.getLongOrNull(name)
    else if (this.returnType == nullBoolean) json.getBooleanOrNull(name)
    else if (PropertyTypeChecker.isAssignableProperty(this, List::class.java)) {
        (this.javaGetter?.genericReturnType as? ParameterizedType)?.let { genericType ->
            val elementClass = genericType.actualTypeArguments[0] as Class<*>
            // Only the first type argument is checked; for example, List<String> has element class
            // String and takes getStringList.
            when {
                elementClass.isAssignableFrom(String::class.java) -> json.getStringList(name)
                // Int::class.javaObjectType is java.lang.Integer, the class a List<Int> element
                // has in its Java generic signature.
                elementClass.isAssignableFrom(Int::class.javaObjectType) -> json.getIntList(name)?.map { it.toInt() }
                elementClass.isAssignableFrom(Long::class.javaObjectType) -> json.getLongList(name)?.map { it.toLong() }
                else -> json.optJSONArray(name)?.let { array ->
                    val dataList = mutableListOf<Any>()
                    val length = array.length()
                    var i = 0
                    // each step adds one parsed element to dataList and yields the next index
                    while (i < length) {
                        // Every element is passed on as JSON text, so each array entry must be an
                        // object, since getJSONObject throws JSONException on other values.
                        i = PropertyCollector.collectField(
                            elementClass,
                            array.getJSONObject(i).toString(),
                            dataList,
                            i,
                            1
                        )
                    }
                    // If the key is missing or is not an array, optJSONArray gives null and the
                    // whole property reads as null.
                    dataList
                }
            }
        }
    } else if (!json.isNull(name)) {
        // Any other type is handled as a nested object by PropertyReader. A missing key or a JSON
        // null makes isNull true, so the property becomes null.
        PropertyReader.readPropertyValue(this, json.getJSONObject(name).toString())
    } else {
        null
    }
}
