/*
 * Handles the lifecycle events of a get-applications command. Error, start and scheduled events
 * log the payload and hand it, with the optional callback, to ResponseHandler helpers. A success
 * payload is parsed as a Data envelope. Its inner JSON is then mapped by reflection onto
 * ApplicationListData's primary constructor, one parameter at a time. The applications list of the
 * built object is wrapped in an AppListResponse carrying the envelope's partner metadata and
 * delivered through completeWithResponse, so the command queue and callback given to the
 * constructor serve every event.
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
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.ApplicationListData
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
 * Only the error and success paths pass the command queue to their helpers, and the callback may
 * be null throughout; enforceMainThread is only forwarded to ResponseHandler.
 */
class AppListResponseHandler(
    private val logger: LoggerEndpoint?,
    private val commandCompleteListener: CommandQueue,
    private val callback: IResponseCallback?,
    enforceMainThread: Boolean
) : ResponseHandler(enforceMainThread) {
    override fun onError(data: String?) {
        logger?.error("Get Applications failed for with error: $data")
        // Errors are finished through the same command queue and callback that a successful reply
        // uses.
        handleErrorData(data, commandCompleteListener, callback)
    }

    override fun onStart(data: String?) {
        logger?.info("Get applications start $data")
        // Start events pass only the callback to parseTaskInfo, not the command queue.
        parseTaskInfo(data, callback)
    }

    override fun onSuccess(data: String?) {
        logger?.info("Get applications success $data")
        // A null payload skips all parsing, so neither a response nor an exception comes from this
        // event.
        data?.let {
            val reply = Data.fromJson(it)
            // The JSONObject constructor throws JSONException when jsonData is not a JSON object,
            // and that exception leaves onSuccess.
            val jsonObject = JSONObject(reply.jsonData)
            val clazz = ApplicationListData::class
            val properties = clazz.memberProperties
            val primaryConstructor = clazz.primaryConstructor
            // Arguments are built in the constructor's parameter order, which call relies on; a
            // parameter without a member property of the same name gets null.
            primaryConstructor?.let { constructor ->
                val arguments = constructor.parameters.map { constructorParam ->
                    val correspondingProperty = properties.firstOrNull { it.name == constructorParam.name }
                    correspondingProperty?.let { property ->
                        val fields = property.javaField
                        // The key comes from a JsonField annotation on the backing field, so a
                        // property without a backing field always uses its own name.
                        val jsonFieldName = fields?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value
                            ?: property.name
                        // Exact type equality selects the reader: non-nullable types use org.json
                        // getters that throw JSONException on a missing or unconvertible key, and
                        // nullable ones use the OrNull helpers. A parameterised type such as
                        // List<String> never equals any of these and falls to the else branch.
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
                                // The element class is read from the Java generic signature of the
                                // getter, so a getter that isn't parameterised yields null.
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
                                                // isAssignableFrom also matches supertypes of the
                                                // element class, so an element class that is a
                                                // supertype of String, Integer or Long takes the
                                                // first of these branches that fits.
                                                classType.isAssignableFrom(String::class.java) -> jsonObject.getStringList(jsonFieldName)
                                                // A Kotlin List<Int> carries java.lang.Integer in
                                                // its generic signature, hence javaObjectType and
                                                // not the primitive class.
                                                classType.isAssignableFrom(Int::class.javaObjectType) -> jsonObject.getIntList(jsonFieldName)?.map { it.toInt() }
                                                classType.isAssignableFrom(Long::class.javaObjectType) -> jsonObject.getLongList(jsonFieldName)?.map { it.toLong() }
                                                else -> {
                                                    // Each array entry of any other element class is
                                                    // treated as a JSON object and collected here; a key
                                                    // that is missing or not an array leaves the
                                                    // argument null, not an empty list.
                                                    val list = arrayListOf<Any?>()
                                                    val array = jsonObject.optJSONArray(jsonFieldName)
                                                    array?.let {
                                                        val length = array.length()
                                                        var i = 0
                                                        // collectField yields the index to continue from
                                                        while (i < length) {
                                                            // The loop ends only if the returned index grows
                                                            // past the current one on every pass.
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
                                    // isNull is true for a missing key as well as an explicit JSON
                                    // null, and both give a null argument.
                                    if (!jsonObject.isNull(jsonFieldName)) {
                                        val readObjectAsString = JsonObjectReader.readObjectString(
                                            jsonObject,
                                            jsonFieldName,
                                            "this.getJSONObject(name).toString()"
                                        )
                                        // Any other type is read as a nested JSON object whose
                                        // text PropertyReader converts into the property's value.
                                        PropertyReader.readPropertyValue(property, readObjectAsString)
                                    } else {
                                        null
                                    }
                                }
                            }
                        }
                    }
                }
                // A null left for a non-nullable parameter is not handled here and surfaces from
                // this call.
                constructor.call(*(arguments.toTypedArray()))
            }.let { result ->
                result?.let { appList ->
                    val response = AppListResponse(appList.applications)
                    // Partner metadata comes from the envelope and not from the inner JSON, so it
                    // is set after the response is built.
                    response.partnerMetaData = reply.partnerMetadata
                    // The JSONException below is reached only when ApplicationListData has no
                    // primary constructor, because call otherwise returns an object.
                    completeWithResponse(
                        response = response,
                        commandCompleteListener = commandCompleteListener,
                        callback = callback
                    )
                } ?: throw JSONException("Unable to parse json")
            }
        }
    }

    override fun onScheduled(data: String?) {
        // The scheduled event logs a fixed message without the payload, then hands the payload
        // with the callback to parseAndDeliverTaskInfo.
        logger?.log("Get applications scheduled", 2)
        parseAndDeliverTaskInfo(data, callback)
    }
}
