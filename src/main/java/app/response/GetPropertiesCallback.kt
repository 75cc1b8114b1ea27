/*
 * Handles the service's get-properties responses by logging each stage and passing start,
 * scheduled and error payloads to ResponseHandler helpers. On success it reads a Data envelope and
 * builds a PropertyDetails from its JSON by reflection over the primary constructor. The model is
 * wrapped in a PropertiesResponse, which is saved to preferences when its type is DTID. It then
 * goes to completeWithResponse with the possibly null callback and the command queue.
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
import com.welsavel.ignite.cl.aidl.IgniteServiceSdk
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.PropertiesResponse
import com.welsavel.ignite.cl.aidl.client.models.PropertyDetails
import com.welsavel.ignite.cl.aidl.client.models.PropertyType
import com.welsavel.ignite.cl.aidl.internal.models.Data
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

internal class GetPropertiesCallback(
    private val logger: LoggerEndpoint?,
    private val commandCompleteListener: CommandQueue,
    private val callback: IResponseCallback?,
    canHandleErrors: Boolean
) : ResponseHandler(canHandleErrors) {

    /**
     * Hands the raw error payload, the command queue and the callback to the base class helper.
     */
    override fun onError(data: String?) {
        logger?.log("Get properties error $data")
        handleErrorData(data, commandCompleteListener, callback)
    }

    override fun onStart(data: String?) {
        logger?.log("Get Properties started $data")
        parseTaskInfo(data, callback)
    }

    override fun onSuccess(data: String?) {
        logger?.log("Get Properties succeeded $data")
        // A null payload returns early, so nothing is delivered and completeWithResponse is not
        // reached.
        data ?: return

        // The envelope's jsonData string holds the property object, and the envelope also carries
        // taskId and partnerMetadata.
        val responseDataModel = Data.fromJson(data)
        val properties = JSONObject(responseDataModel.jsonData)

        // Build the primary constructor arguments from the JSON by reflection
        val memberProperties = PropertyDetails::class.memberProperties
        // Builds one argument per constructor parameter, in parameter order, so the array lines up
        // with call() below. A parameter with no member property of the same name gets null.
        val args = PropertyDetails::class.primaryConstructor?.parameters?.map { param ->
            val prop = memberProperties.find { it.name == param.name }
            if (prop != null) {
                // A JsonField annotation on the backing field overrides the JSON key
                val name = prop.javaField?.annotations
                    ?.filterIsInstance<JsonField>()
                    ?.firstOrNull()
                    ?.value ?: prop.name
                // Non-null Boolean, Int, String, Double and Long use the throwing org.json
                // getters, so a missing key ends parsing with a JSONException. Their nullable
                // forms go through the json OrNull helpers instead.
                when (prop.returnType) {
                    Boolean::class.createType() -> properties.getBoolean(name)
                    Int::class.createType() -> properties.getInt(name)
                    String::class.createType() -> properties.getString(name)
                    Double::class.createType() -> properties.getDouble(name)
                    Long::class.createType() -> properties.getLong(name)
                    String::class.createType().withNullability(true) -> properties.optStringOrNull(name)
                    Int::class.createType().withNullability(true) -> properties.optIntOrNull(name)
                    Double::class.createType().withNullability(true) -> properties.optDoubleOrNull(name)
                    Long::class.createType().withNullability(true) -> properties.optLongOrNull(name)
                    Boolean::class.createType().withNullability(true) -> properties.optBooleanOrNull(name)
                    else -> if (PropertyTypeChecker.isAssignableProperty(prop, List::class.java)) {
                        // The item type is read from the getter's Java generic return type.
                        // Without a parameterized type the list value is null.
                        val genericType = prop.javaGetter?.genericReturnType
                        if (genericType is ParameterizedType) {
                            val itemClass = TypeArgumentReader.typeArgument(
                                genericType,
                                "genericType.actualTypeArguments",
                                "null cannot be cast to non-null type java.lang.Class<*>"
                            ) as Class<*>
                            // Branches are tried in order, and each tests whether itemClass
                            // accepts the built-in type.
                            when {
                                itemClass.isAssignableFrom(String::class.java) -> properties.optStringList(name)
                                // Int and Long are matched by their boxed classes because generic
                                // type arguments on the JVM are always object types.
                                itemClass.isAssignableFrom(Int::class.javaObjectType) -> properties.optIntList(name)?.map { it.toInt() }
                                itemClass.isAssignableFrom(Long::class.javaObjectType) -> properties.optLongList(name)?.map { it.toLong() }
                                else -> {
                                    // Any other item type is treated as a nested object. Each
                                    // array element's JSON string is handed to PropertyCollector
                                    // along with the list being filled.
                                    val items = ArrayList<Any?>()
                                    val array = properties.optJSONArray(name)
                                    if (array != null) {
                                        val length = array.length()
                                        var index = 0
                                        // The loop moves to whatever index collectField returns,
                                        // so that call must move past the current index for the
                                        // loop to end.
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
                                        // A missing or non-array key gives null rather than an
                                        // empty list.
                                        null
                                    }
                                }
                            }
                        } else {
                            null
                        }
                    } else if (!properties.isNull(name)) {
                        // Any other type is read as a nested JSON object, and its string form is
                        // turned into the value by PropertyReader. A key that is absent or JSON
                        // null gives null.
                        PropertyReader.readPropertyValue(
                            prop,
                            JsonObjectReader.readObjectString(properties, name, "this.getJSONObject(name).toString()")
                        )
                    } else {
                        null
                    }
                }
            } else {
                null
            }
        }?.toTypedArray()

        // With no primary constructor this throws a JSONException. A constructor that rejects an
        // argument, such as null for a non-null parameter, fails inside call().
        val model = PropertyDetails::class.primaryConstructor?.call(*(args ?: emptyArray()))
            ?: throw JSONException("Unable to parse json")
        // The type is DTID only when propertyName equals DTID's type string, and UNKNOWN
        // otherwise. A missing taskId becomes an empty string.
        val propertiesResponse = PropertiesResponse(
            model,
            if (model.propertyName == PropertyType.DTID.type) PropertyType.DTID else PropertyType.UNKNOWN,
            responseDataModel.taskId ?: "",
            responseDataModel.partnerMetadata
        )

        if (propertiesResponse.type == PropertyType.DTID) {
            // Only DTID responses are saved, and this happens before the callback and queue are
            // completed.
            IgniteServiceSdk.savePropertyToPreference(propertiesResponse)
        }
        completeWithResponse(propertiesResponse, callback, commandCompleteListener)
    }

    override fun onScheduled(data: String?) {
        logger?.log("Get Properties scheduled $data")
        parseAndDeliverTaskInfo(data, callback)
    }

}
