/*
 * Handles the lifecycle events of a get-inventory command. Error, start and scheduled events log
 * the payload and forward it, with the optional callback, to ResponseHandler helpers. A success
 * payload is parsed as a Data envelope. Its inner JSON is then mapped by reflection onto
 * ApplicationPackageListData's primary constructor. The package names of the built object,
 * together with the envelope's task id and partner metadata, form an AppsPackagesResponse
 * completed through the shared command queue and callback.
 */
package app.response

import api.command.CommandQueue
import app.service.JsonArrayAccess
import app.service.JsonObjectReader
import app.service.PropertyCollector
import app.service.PropertyReader
import app.service.PropertyTypeChecker
import app.service.TypeArgumentReader
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.ApplicationPackageListData
import com.welsavel.ignite.cl.aidl.internal.models.Data
import json.JsonField
import json.getBooleanOrNull
import json.getDoubleOrNull
import json.getIntList
import json.getIntOrNull
import json.getLongList
import json.getLongOrNull
import json.getStringList
import json.getStringOrNull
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
 * Only the error and success paths pass the command queue to their helpers, the callback may be
 * null, and enforceMainThread is only forwarded to ResponseHandler.
 */
class InventoryResponseHandler(
    private val logger: LoggerEndpoint?,
    private val commandCompleteListener: CommandQueue,
    private val callback: IResponseCallback?,
    enforceMainThread: Boolean
) : ResponseHandler(enforceMainThread) {
    override fun onError(data: String?) {
        logger?.info("Get inventory error $data")
        // An error completes through the same command queue and callback as a successful reply.
        handleErrorData(data, commandCompleteListener, callback)
    }

    override fun onStart(data: String?) {
        logger?.info("Get inventory started $data")
        // Start events pass only the callback to parseTaskInfo, not the command queue.
        parseTaskInfo(data, callback)
    }

    override fun onSuccess(data: String?) {
        logger?.info("Get inventory succeeded $data")
        // A null payload skips all parsing, so this event neither completes the command nor
        // throws.
        data?.let {
            val reply = Data.fromJson(it)
            // A jsonData value that isn't a JSON object makes this constructor throw JSONException
            // out of onSuccess.
            val jsonObject = JSONObject(reply.jsonData)
            val clazz = ApplicationPackageListData::class
            val properties = clazz.memberProperties
            val primaryConstructor = clazz.primaryConstructor
            // The arguments follow the constructor's parameter order, which call expects; a
            // parameter without a member property of the same name gets null.
            primaryConstructor?.let { constructor ->
                val arguments = constructor.parameters.map { constructorParam ->
                    val correspondingProperty = properties.firstOrNull { it.name == constructorParam.name }
                    correspondingProperty?.let { property ->
                        val fields = property.javaField
                        // The JSON key is the JsonField value on the backing field when present,
                        // otherwise the property name.
                        val jsonFieldName = fields?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value
                            ?: property.name
                        // The reader is chosen by exact type equality: non-nullable types use
                        // org.json getters that throw JSONException when the key is missing or
                        // cannot be converted, and nullable ones use the OrNull helpers. List
                        // types never match here and reach the else branch.
                        when {
                            property.returnType == Boolean::class.createType() -> jsonObject.getBoolean(jsonFieldName)
                            property.returnType == Int::class.createType() -> jsonObject.getInt(jsonFieldName)
                            property.returnType == String::class.createType() -> jsonObject.getString(jsonFieldName)
                            property.returnType == Double::class.createType() -> jsonObject.getDouble(jsonFieldName)
                            property.returnType == Long::class.createType() -> jsonObject.getLong(jsonFieldName)
                            property.returnType == String::class.createType().withNullability(true) -> jsonObject.getStringOrNull(
                                jsonFieldName
                            )
                            property.returnType == Int::class.createType().withNullability(true) -> jsonObject.getIntOrNull(
                                jsonFieldName
                            )
                            property.returnType == Double::class.createType().withNullability(true) -> jsonObject.getDoubleOrNull(
                                jsonFieldName
                            )
                            property.returnType == Long::class.createType().withNullability(true) -> jsonObject.getLongOrNull(
                                jsonFieldName
                            )
                            property.returnType == Boolean::class.createType().withNullability(true) -> jsonObject.getBooleanOrNull(
                                jsonFieldName
                            )
                            else -> when {
                                // The element class comes from the getter's Java generic
                                // signature, and a getter that isn't parameterised gives null.
                                PropertyTypeChecker.isAssignableProperty(property, List::class.java) -> {
                                    val genericType = property.javaGetter?.genericReturnType
                                    when {
                                        genericType is ParameterizedType -> {
                                            val classType = TypeArgumentReader.typeArgument(
                                                genericType,
                                                "genericType.actualTypeArguments",
                                                "null cannot be cast to non-null type java.lang.Class<*>"
                                            ) as Class<*>
                                            when {
                                                // isAssignableFrom accepts supertypes too, so an
                                                // element class above String, Integer or Long lands
                                                // in the first branch it fits.
                                                classType.isAssignableFrom(String::class.java) -> jsonObject.getStringList(jsonFieldName)
                                                // A Kotlin List<Int> appears with java.lang.Integer
                                                // in its generic signature, which is why
                                                // javaObjectType is compared.
                                                classType.isAssignableFrom(Int::class.javaObjectType) -> jsonObject.getIntList(jsonFieldName)?.map { it.toInt() }
                                                classType.isAssignableFrom(Long::class.javaObjectType) -> jsonObject.getLongList(jsonFieldName)?.map { it.toLong() }
                                                else -> {
                                                    // Entries of any other element class are read as
                                                    // JSON objects and collected here; a missing or
                                                    // non-array key gives a null argument, not an empty
                                                    // list.
                                                    val list = arrayListOf<Any?>()
                                                    val array = jsonObject.optJSONArray(jsonFieldName)
                                                    array?.let {
                                                        val length = array.length()
                                                        var i = 0
                                                        // collectField yields the index to continue from
                                                        while (i < length) {
                                                            // The loop terminates only while each returned index
                                                            // exceeds the current one.
                                                            i = PropertyCollector.collectField(
                                                                classType,
                                                                JsonArrayAccess.getObjectString(array, i, "array.getJSONObject(i).toString()"),
                                                                list,
                                                                i,
                                                                1
                                                            )
                                                        }
                                                        list
                                                    }
                                                }
                                            }
                                        }
                                        else -> null
                                    }
                                }
                                else -> {
                                    // isNull is true for an absent key and for an explicit JSON
                                    // null, and both give a null argument.
                                    if (!jsonObject.isNull(jsonFieldName)) {
                                        val readObjectAsString = JsonObjectReader.readObjectString(
                                            jsonObject,
                                            jsonFieldName,
                                            "this.getJSONObject(name).toString()"
                                        )
                                        // Other types are treated as nested JSON objects and
                                        // converted by PropertyReader from their JSON text.
                                        PropertyReader.readPropertyValue(property, readObjectAsString)
                                    } else {
                                        null
                                    }
                                }
                            }
                        }
                    }
                }
                // The response keeps only each package's packageName, and a null task id becomes
                // an empty string. The arguments to completeWithResponse are positional, so their
                // order must match that method's parameters. The JSONException is thrown only when
                // there is no primary constructor.
                constructor.call(*(arguments.toTypedArray()))
            }.let { result ->
                result?.let { appList ->
                    completeWithResponse(
                        AppsPackagesResponse(
                            appList.packages.map { it.packageName },
                            reply.taskId ?: "",
                            reply.partnerMetadata
                        ),
                        callback,
                        commandCompleteListener
                    )
                } ?: throw JSONException("Unable to parse json")
            }
        }
    }

    override fun onScheduled(data: String?) {
        // The scheduled payload is logged, then passed with the callback alone to
        // parseAndDeliverTaskInfo.
        logger?.info("Get inventory scheduled $data")
        parseAndDeliverTaskInfo(data, callback)
    }
}
