/*
 * Handles the callbacks of a get-application-details command. Each event is logged, and error,
 * start and scheduled payloads go to inherited helpers. On success the "data" object is checked
 * for an applicationSummary key, then an applicationMetadata key. Only the first key found is
 * parsed into its model, by a reflection mapper that fills the model's primary constructor from
 * JSON fields. The result, with partner metadata attached, is passed to completeWithResponse
 * together with the callback and the command queue.
 */
package app.response

import logger.LoggerEndpoint
import app.service.JsonArrayAccess
import app.service.JsonObjectReader
import app.service.PropertyCollector
import app.service.PropertyReader
import app.service.PropertyTypeChecker
import app.service.TypeArgumentReader
import api.command.CommandQueue
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.ApplicationMetaData
import com.welsavel.ignite.cl.aidl.client.models.ApplicationSummaryData
import com.welsavel.ignite.cl.aidl.internal.models.Data
import json.JsonField
import json.JsonUtils
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter

class AppDetailsCallback(
    val logger: LoggerEndpoint?,
    commandCompleteListener: CommandQueue,
    val responseCallback: IResponseCallback?,
    canHandleErrors: Boolean
) : ResponseHandler(canHandleErrors) {

    /**
     * The constructor parameter is not a property, so this field keeps the queue for the handlers
     * that complete or fail the command.
     */
    val completeListener = commandCompleteListener

    override fun onError(response: String?) {
        logger?.log("Get application details failed with data: $response")
        handleErrorData(response, completeListener, responseCallback)
    }

    override fun onStart(response: String?) {
        logger?.log("Get application details start $response")
        parseTaskInfo(response, responseCallback)
    }

    override fun onSuccess(response: String?) {
        logger?.log("Get application details success $response")
        // A null payload returns before completeWithResponse, so nothing is delivered for it.
        if (response == null) return
        // JSONObject throws JSONException when the response is not valid JSON or has no "data"
        // object, and it is not caught here.
        val data = JSONObject(response).getJSONObject("data")
        val hasApplicationSummary = data.has("applicationSummary")
        val hasApplicationMetadata = data.has("applicationMetadata")

        // The same response is parsed again here; jsonData feeds the model mapper and
        // partnerMetadata is copied onto every outcome below.
        val details = Data.fromJson(response)
        // The summary branch returns first, so data holding both keys yields
        // AppDetailsResponse(null, summary, null) and the metadata is ignored.
        if (hasApplicationSummary) {
            val summary = parseJson(details.jsonData, ApplicationSummaryData::class)
            val appDetailsResponse = AppDetailsResponse(null, summary.applicationSummary, null)
            appDetailsResponse.partnerMetaData = details.partnerMetadata
            completeWithResponse(appDetailsResponse, responseCallback, completeListener)
            return
        } else if (hasApplicationMetadata) {
            val metaData = parseJson(details.jsonData, ApplicationMetaData::class)
            val appDetailsResponse = AppDetailsResponse(null, null, metaData)
            appDetailsResponse.partnerMetaData = details.partnerMetadata
            completeWithResponse(appDetailsResponse, responseCallback, completeListener)
            return
        }

        // With neither key present the command still completes, with all three model slots null
        // and only partner metadata set.
        val appDetailsResponse = AppDetailsResponse(null, null, null)
        appDetailsResponse.partnerMetaData = details.partnerMetadata
        completeWithResponse(appDetailsResponse, responseCallback, completeListener)
    }

    override fun onScheduled(json: String?) {
        logger?.log("Get applications details scheduled", 2)
        parseAndDeliverTaskInfo(json, responseCallback)
    }

    // Builds an instance through the primary constructor, reading each parameter from the
    // JSON key given by the property's JsonField annotation, or else by the property name.
    private fun <T : Any> parseJson(json: String?, type: KClass<T>): T {
        // A null or malformed json string makes this constructor throw.
        val jsonObject = JSONObject(json)
        val properties = type.memberProperties
        // Arguments are built in constructor parameter order. A parameter with no member property
        // of the same name gets null, which fails call() below if that parameter is non-nullable.
        val arguments = type.primaryConstructor?.parameters?.map { parameter ->
            val property = properties.firstOrNull { it.name == parameter.name }
            if (property != null) {
                val name = property.javaField?.annotations
                    ?.filterIsInstance<JsonField>()?.firstOrNull()?.value ?: property.name
                // Types are matched exactly. A non-null Int uses getInt, which throws
                // JSONException when the key is missing or not convertible, while Int? goes to the
                // JsonUtils helpers.
                when (property.returnType) {
                    Boolean::class.createType() -> jsonObject.getBoolean(name)
                    Int::class.createType() -> jsonObject.getInt(name)
                    String::class.createType() -> jsonObject.getString(name)
                    Double::class.createType() -> jsonObject.getDouble(name)
                    Long::class.createType() -> jsonObject.getLong(name)
                    String::class.createType().withNullability(true) -> JsonUtils.getStringOrNull(jsonObject, name)
                    Int::class.createType().withNullability(true) -> JsonUtils.getIntOrNull(jsonObject, name)
                    Double::class.createType().withNullability(true) -> JsonUtils.getDoubleOrNull(jsonObject, name)
                    Long::class.createType().withNullability(true) -> JsonUtils.getLongOrNull(jsonObject, name)
                    Boolean::class.createType().withNullability(true) -> JsonUtils.getBooleanOrNull(jsonObject, name)
                    else -> if (PropertyTypeChecker.isAssignableProperty(property, List::class.java)) {
                        // The element type is read from the getter's generic return type, for
                        // example String for List<String>. A getter whose return type is not
                        // parameterized yields a null argument.
                        val genericType = property.javaGetter?.genericReturnType
                        if (genericType is ParameterizedType) {
                            val elementClass = TypeArgumentReader.typeArgument(
                                genericType,
                                "genericType.actualTypeArguments",
                                "null cannot be cast to non-null type java.lang.Class<*>"
                            ) as Class<*>
                            when {
                                // isAssignableFrom asks whether elementClass is a supertype, so
                                // the branch order matters. For example, List<Any> has element
                                // class Object, which already matches the String branch.
                                elementClass.isAssignableFrom(String::class.java) -> JsonUtils.getStringList(jsonObject, name)
                                // Generic type arguments are boxed, so the element class here is
                                // java.lang.Integer and the boxed javaObjectType is needed to
                                // match it.
                                elementClass.isAssignableFrom(Int::class.javaObjectType) -> JsonUtils.getIntList(jsonObject, name)?.map { it.toInt() }
                                elementClass.isAssignableFrom(Long::class.javaObjectType) -> JsonUtils.getLongList(jsonObject, name)?.map { it.toLong() }
                                else -> {
                                    val list = ArrayList<Any?>()
                                    val array = jsonObject.optJSONArray(name)
                                    // optJSONArray gives null for a missing or non-array key, and
                                    // that null becomes the argument.
                                    if (array == null) {
                                        null
                                    } else {
                                        val length = array.length()
                                        var index = 0
                                        // each step parses the element at index into the list and returns the next index
                                        while (index < length) {
                                            index = PropertyCollector.collectField(
                                                elementClass,
                                                JsonArrayAccess.getObjectString(array, index, "array.getJSONObject(i).toString()"),
                                                list,
                                                index,
                                                1
                                            )
                                        }
                                        list
                                    }
                                }
                            }
                        } else {
                            null
                        }
                    } else if (!jsonObject.isNull(name)) {
                        PropertyReader.readPropertyValue(
                            property,
                            JsonObjectReader.readObjectString(jsonObject, name, "this.getJSONObject(name).toString()")
                        )
                    } else {
                        null
                    }
                }
            } else {
                null
            }
        }?.toTypedArray()
        val instance = type.primaryConstructor?.call(*(arguments ?: emptyArray<Any?>()))
        // call() either returns an instance or throws, so this JSONException is reached only when
        // the type has no primary constructor.
        return instance ?: throw JSONException("Unable to parse json")
    }
}
