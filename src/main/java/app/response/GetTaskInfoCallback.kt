/*
 * Handles task-info responses. Errors are logged and passed with the queue and callback to the
 * base class helper. A successful payload is parsed straight into a TaskInfo by reflection over
 * its primary constructor. The model's own taskId and partnerMetadata fill a TaskInfoResponse,
 * which completeWithResponse hands to the callback and queue. Only error and success are
 * overridden here, so other stages keep ResponseHandler's behaviour.
 */
package app.response

import logger.LoggerEndpoint
import api.command.CommandQueue
import app.service.JsonArrayAccess
import app.service.JsonObjectReader
import app.service.PropertyCollector
import app.service.PropertyReader
import app.service.PropertyTypeChecker
import app.service.TypeArgumentReader
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import json.JsonField
import json.getBooleanOrNull as optBooleanOrNull
import json.getDoubleOrNull as optDoubleOrNull
import json.getIntList as optIntList
import json.getIntOrNull as optIntOrNull
import json.getLongList as optLongList
import json.getLongOrNull as optLongOrNull
import json.getStringList as optStringList
import json.getStringOrNull as optStringOrNull
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter

internal class GetTaskInfoCallback(
    private val logger: LoggerEndpoint?,
    private val commandCompleteListener: CommandQueue,
    private val callback: IResponseCallback?,
    canHandleErrors: Boolean
) : ResponseHandler(canHandleErrors) {

    override fun onError(data: String?) {
        logger?.log("Get task info failed with data: $data")
        // Passes the raw payload, queue and callback to the base class helper.
        handleErrorData(data, commandCompleteListener, callback)
    }

    override fun onSuccess(data: String?) {
        logger?.log("Get task info success $data")
        // A null payload returns early without completing the command.
        data ?: return

        // The payload is the TaskInfo JSON itself, with no envelope around it.
        val info = JSONObject(data)

        // Build the primary constructor arguments from the JSON by reflection
        val memberProperties = TaskInfo::class.memberProperties
        // Builds arguments in constructor parameter order to match call() below. A parameter with
        // no same-named member property gets null.
        val args = TaskInfo::class.primaryConstructor?.parameters?.map { param ->
            val prop = memberProperties.find { it.name == param.name }
            if (prop != null) {
                // A JsonField annotation on the backing field overrides the JSON key
                val name = prop.javaField?.annotations
                    ?.filterIsInstance<JsonField>()
                    ?.firstOrNull()
                    ?.value ?: prop.name
                // Non-null basic types use the throwing getters, so a missing key raises a
                // JSONException. Nullable ones use the json OrNull helpers.
                when (prop.returnType) {
                    Boolean::class.createType() -> info.getBoolean(name)
                    Int::class.createType() -> info.getInt(name)
                    String::class.createType() -> info.getString(name)
                    Double::class.createType() -> info.getDouble(name)
                    Long::class.createType() -> info.getLong(name)
                    String::class.createType().withNullability(true) -> info.optStringOrNull(name)
                    Int::class.createType().withNullability(true) -> info.optIntOrNull(name)
                    Double::class.createType().withNullability(true) -> info.optDoubleOrNull(name)
                    Long::class.createType().withNullability(true) -> info.optLongOrNull(name)
                    Boolean::class.createType().withNullability(true) -> info.optBooleanOrNull(name)
                    else -> if (PropertyTypeChecker.isAssignableProperty(prop, List::class.java)) {
                        // The item type comes from the getter's generic return type. A
                        // non-parameterized type gives a null list.
                        val genericType = prop.javaGetter?.genericReturnType
                        if (genericType is ParameterizedType) {
                            val itemClass = TypeArgumentReader.typeArgument(
                                genericType,
                                "genericType.actualTypeArguments",
                                "null cannot be cast to non-null type java.lang.Class<*>"
                            ) as Class<*>
                            when {
                                itemClass.isAssignableFrom(String::class.java) -> info.optStringList(name)
                                // Boxed classes are compared because JVM type arguments are object
                                // types.
                                itemClass.isAssignableFrom(Int::class.javaObjectType) -> info.optIntList(name)?.map { it.toInt() }
                                itemClass.isAssignableFrom(Long::class.javaObjectType) -> info.optLongList(name)?.map { it.toLong() }
                                else -> {
                                    // Other item types are nested objects, each built by
                                    // PropertyCollector from the element's JSON string.
                                    val items = ArrayList<Any?>()
                                    val array = info.optJSONArray(name)
                                    if (array != null) {
                                        val length = array.length()
                                        var index = 0
                                        // The index returned by collectField must advance, or the
                                        // loop never ends.
                                        while (index < length) {
                                            index = PropertyCollector.collectField(
                                                itemClass,
                                                JsonArrayAccess.getObjectString(array, index, "array.getJSONObject(i).toString()"),
                                                items,
                                                index,
                                                1
                                            )
                                        }
                                        items
                                    } else {
                                        // A missing or non-array key yields null, not an empty
                                        // list.
                                        null
                                    }
                                }
                            }
                        } else {
                            null
                        }
                    } else if (!info.isNull(name)) {
                        // A nested object is read from its JSON string. A key that is absent or
                        // JSON null gives null.
                        PropertyReader.readPropertyValue(
                            prop,
                            JsonObjectReader.readObjectString(info, name, "this.getJSONObject(name).toString()")
                        )
                    } else {
                        null
                    }
                }
            } else {
                null
            }
        }?.toTypedArray()

        // A missing primary constructor throws a JSONException, and arguments the constructor
        // rejects make call() fail.
        val model = TaskInfo::class.primaryConstructor?.call(*(args ?: emptyArray()))
            ?: throw JSONException("Unable to parse json")

        // taskId and partnerMetadata are read back from the parsed model, so they come from the
        // keys TaskInfo maps them to.
        val params = TaskInfoResponse(
            model,
            model.taskId,
            model.partnerMetadata
        )

        completeWithResponse(params, callback, commandCompleteListener)
    }
}
