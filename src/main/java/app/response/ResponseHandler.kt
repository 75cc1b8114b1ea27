/*
 * Turns JSON strings from the service into TaskInfo or Error objects by reflecting over each
 * class's primary constructor, then delivers them to an IResponseCallback on the main thread or
 * routes the error to an action. parseTaskInfo, parseAndDeliverTaskInfo and handleErrorData all
 * follow the same steps: match each constructor parameter to a member property by name, take the
 * JSON key from a JsonField annotation or the property name, pick a reader from the property's
 * declared type, then call the constructor with the collected values. handleErrorData first
 * unwraps a Data envelope and sends the built Error through runErrorAction. The only instance
 * state is canHandleErrors, which only runErrorAction reads.
 */
package app.response

import api.command.CommandQueue
import api.command.CommandStatus
import app.service.IgniteServiceCallbackStub
import app.service.PropertyCollector
import app.service.PropertyReader
import app.service.PropertyTypeChecker
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Response
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import json.JsonField
import json.JsonUtils
import json.MainThread
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import org.json.JSONException
import org.json.JSONObject

/**
 * Base for service callbacks whose scheduled, start, progress, success and error events are ignored
 * unless a subclass handles them. canHandleErrors decides whether error code 14 takes the
 * handled path in runErrorAction.
 */
abstract class ResponseHandler(private val canHandleErrors: Boolean): IgniteServiceCallbackStub() {
    /**
     * These helpers read no instance state, so callers can use them without a handler instance of
     * their own.
     */
    companion object {

        /**
         * The handled path runs only when this handler was built with canHandleErrors set and the
         * error code is 14; otherwise DefaultAction runs.
         */
        fun routeError(handler: CancelErrorHandler,
                       error: Error, nextAction: PerformNextAction) {
            // The caller's nextAction is the handled action, while the usual action is always
            // DefaultAction.
            handler.runErrorAction(error, usualAction = DefaultAction, handledAction = nextAction)
        }

        fun completeWithResponse(
            response: Response,
            callback: IResponseCallback?,
            commandCompleteListener: CommandQueue
        ) {
            // The queue is told FINISHED on the calling thread before onSuccess is posted, so the
            // queue records completion before the client sees the response.
            commandCompleteListener.handleStatus(CommandStatus.FINISHED)
            MainThread.runOnMainThread {
                // With a null callback nothing is delivered, but the command has still been marked
                // finished.
                callback?.onSuccess(response)
            }
        }

        fun parseTaskInfo(infoJson: String?, callback: IResponseCallback?) {
            // A null payload returns without any callback; malformed text makes the JSONObject
            // constructor throw JSONException.
            infoJson ?: return
            val json = JSONObject(infoJson)
            val properties = TaskInfo::class.memberProperties
            val constructor = TaskInfo::class.primaryConstructor
            val params = constructor?.parameters
            // Mapping keeps constructor parameter order, so the array lines up with the positional
            // call below; a parameter with no property of the same name leaves null in its slot.
            val newParams = params?.map { parameter ->
                val property = properties.find { it.name == parameter.name } ?: return@map null
                // The key comes from a JsonField annotation on the backing field, falling back to
                // the property name, so a property annotated with a different key is read from
                // that key instead.
                val nm = property.javaField?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value ?: property.name
                // Types are compared exactly, so nullability matters: the non-null branches use
                // JSONObject getters that throw JSONException on a missing key, while the nullable
                // branches go through JsonUtils.
                when (property.returnType) {
                    Boolean::class.createType() -> json.getBoolean(nm)
                    Int::class.createType() -> json.getInt(nm)
                    String::class.createType() -> json.getString(nm)!!
                    Double::class.createType() -> json.getDouble(nm)
                    Long::class.createType() -> json.getLong(nm)
                    String::class.createType().withNullability(true) -> JsonUtils.getStringOrNull(json, nm)
                    Int::class.createType().withNullability(true) -> JsonUtils.getIntOrNull(json, nm)
                    Double::class.createType().withNullability(true) -> JsonUtils.getDoubleOrNull(json, nm)
                    Long::class.createType().withNullability(true) -> JsonUtils.getLongOrNull(json, nm)
                    Boolean::class.createType().withNullability(true) -> JsonUtils.getBooleanOrNull(json, nm)
                    else -> if (PropertyTypeChecker.isAssignableProperty(property, List::class.java)) {
                        val genericType = property.javaGetter?.genericReturnType

                        if (genericType is ParameterizedType) {
                            // The first type argument must be a plain Class; a wildcard or nested
                            // generic argument fails this cast.
                            val typeArgument = genericType.actualTypeArguments[0] as Class<*>
                            when {
                                // isAssignableFrom is also true for supertypes of String, so a
                                // list of Any or CharSequence is read as strings, because this
                                // branch is checked first.
                                typeArgument.isAssignableFrom(String::class.java) -> JsonUtils.getStringList(json, nm)
                                // javaObjectType gives java.lang.Integer, matching the boxed type
                                // that a generic argument erases to.
                                typeArgument.isAssignableFrom(Int::class.javaObjectType) -> JsonUtils.getIntList(json, nm)?.map { it.toInt() }
                                typeArgument.isAssignableFrom(Long::class.javaObjectType) -> JsonUtils.getLongList(json, nm)?.map { it.toLong() }
                                else -> {
                                    val list = ArrayList<Any?>()
                                    // optJSONArray yields null when the key is missing or not an
                                    // array, so the property gets null rather than an empty list;
                                    // each element must be a JSON object.
                                    json.optJSONArray(nm)?.let { array ->
                                        for (index in 0 until array.length()) {
                                            list.add(
                                                PropertyCollector.collectField(
                                                    typeArgument,
                                                    array.getJSONObject(index).toString()
                                                )
                                            )
                                        }
                                        list
                                    }
                                }
                            }
                        } else {
                            // A list type whose generic return type is not parameterized gets
                            // null.
                            null
                        }
                    } else {
                        // isNull is true for a missing key as well as an explicit JSON null;
                        // otherwise the value must be an object, or getJSONObject throws.
                        if (json.isNull(nm)) null else
                            PropertyReader.readPropertyValue(property, json.getJSONObject(nm).toString())
                    }
                }
            }?.toTypedArray()
            // JSONException here means only that no primary constructor was found; the built
            // TaskInfo is posted to the main thread as a start event.
            TaskInfo::class.primaryConstructor?.call(*(newParams ?: emptyArray()))?.also { taskInfo ->
                MainThread.runOnMainThread {
                    callback?.onStart(taskInfo)
                }
            } ?: throw JSONException("Unable to parse json")
        }

        /**
         * Builds TaskInfo the same way as parseTaskInfo, but reports it as a scheduled event
         * instead of a start event.
         */
        fun parseAndDeliverTaskInfo(infoJson: String?, callback: IResponseCallback?) {
            infoJson ?: return
            val json = JSONObject(infoJson)
            val properties = TaskInfo::class.memberProperties
            val constructor = TaskInfo::class.primaryConstructor
            val params = constructor?.parameters
            // Same parameter-to-property mapping as in parseTaskInfo; a change to one parser needs
            // the same change here and in handleErrorData.
            val newParams = params?.map { parameter ->
                val property = properties.find { it.name == parameter.name } ?: return@map null
                val nm = property.javaField?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value ?: property.name
                when (property.returnType) {
                    Boolean::class.createType() -> json.getBoolean(nm)
                    Int::class.createType() -> json.getInt(nm)
                    String::class.createType() -> json.getString(nm)!!
                    Double::class.createType() -> json.getDouble(nm)
                    Long::class.createType() -> json.getLong(nm)
                    String::class.createType().withNullability(true) -> JsonUtils.getStringOrNull(json, nm)
                    Int::class.createType().withNullability(true) -> JsonUtils.getIntOrNull(json, nm)
                    Double::class.createType().withNullability(true) -> JsonUtils.getDoubleOrNull(json, nm)
                    Long::class.createType().withNullability(true) -> JsonUtils.getLongOrNull(json, nm)
                    Boolean::class.createType().withNullability(true) -> JsonUtils.getBooleanOrNull(json, nm)
                    else -> if (PropertyTypeChecker.isAssignableProperty(property, List::class.java)) {
                        val genericType = property.javaGetter?.genericReturnType

                        if (genericType is ParameterizedType) {
                            val typeArgument = genericType.actualTypeArguments[0] as Class<*>
                            when {
                                typeArgument.isAssignableFrom(String::class.java) -> JsonUtils.getStringList(json, nm)
                                typeArgument.isAssignableFrom(Int::class.javaObjectType) -> JsonUtils.getIntList(json, nm)?.map { it.toInt() }
                                typeArgument.isAssignableFrom(Long::class.javaObjectType) -> JsonUtils.getLongList(json, nm)?.map { it.toLong() }
                                else -> {
                                    val list = ArrayList<Any?>()
                                    json.optJSONArray(nm)?.let { array ->
                                        for (index in 0 until array.length()) {
                                            list.add(
                                                PropertyCollector.collectField(
                                                    typeArgument,
                                                    array.getJSONObject(index).toString()
                                                )
                                            )
                                        }
                                        list
                                    }
                                }
                            }
                        } else {
                            null
                        }
                    } else {
                        if (json.isNull(nm)) null else
                            PropertyReader.readPropertyValue(property, json.getJSONObject(nm).toString())
                    }
                }
            }?.toTypedArray()
            TaskInfo::class.primaryConstructor?.call(*(newParams ?: emptyArray()))?.also { taskInfo ->
                MainThread.runOnMainThread {
                    // Posted to the main thread, so onScheduled runs after this method has
                    // returned.
                    callback?.onScheduled(taskInfo)
                }
            } ?: throw JSONException("Unable to parse json")
        }
    }

    /**
     * Each event override drops its payload; a subclass overrides only the events it cares about.
     */
    override fun onError(json: String?) {
    }

    override fun onProgress(json: String?) {
    }

    override fun onStart(json: String?) {
    }

    override fun onSuccess(json: String?) {
    }

    override fun onScheduled(json: String?) {
    }

    /**
     * Runs exactly one of the two actions, synchronously, for example: canHandleErrors true with
     * code 14 runs handledAction; code 5, or canHandleErrors false with code 14, runs usualAction.
     */
    fun runErrorAction(error: Error, usualAction: () -> Unit, handledAction: () -> Unit) {
        if (canHandleErrors && error.code == 14) {
            handledAction()
        } else {
            usualAction()
        }
    }

    fun handleErrorData(
        errorDataJson: String?,
        commandCompleteListener: CommandQueue,
        callback: IResponseCallback?
    ) {
        // A null payload is ignored, so neither the callback nor the queue hears of the error.
        errorDataJson ?: return
        // The envelope holds the error body as a JSON string plus a taskId, which the body itself
        // is not parsed for.
        val data = Data.fromJson(errorDataJson)
        val json = JSONObject(data.jsonData)
        val properties = Error::class.memberProperties
        val constructor = Error::class.primaryConstructor
        val params = constructor?.parameters
        // Same reflective mapping as the TaskInfo parsers, applied to Error's primary constructor.
        val newParams = params?.map { parameter ->
            val property = properties.find { it.name == parameter.name } ?: return@map null
            val nm = property.javaField?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value ?: property.name
            when (property.returnType) {
                Boolean::class.createType() -> json.getBoolean(nm)
                Int::class.createType() -> json.getInt(nm)
                String::class.createType() -> json.getString(nm)!!
                Double::class.createType() -> json.getDouble(nm)
                Long::class.createType() -> json.getLong(nm)
                String::class.createType().withNullability(true) -> JsonUtils.getStringOrNull(json, nm)
                Int::class.createType().withNullability(true) -> JsonUtils.getIntOrNull(json, nm)
                Double::class.createType().withNullability(true) -> JsonUtils.getDoubleOrNull(json, nm)
                Long::class.createType().withNullability(true) -> JsonUtils.getLongOrNull(json, nm)
                Boolean::class.createType().withNullability(true) -> JsonUtils.getBooleanOrNull(json, nm)
                else -> if (PropertyTypeChecker.isAssignableProperty(property, List::class.java)) {
                    val genericType = property.javaGetter?.genericReturnType

                    if (genericType is ParameterizedType) {
                        val typeArgument = genericType.actualTypeArguments[0] as Class<*>
                        when {
                            typeArgument.isAssignableFrom(String::class.java) -> JsonUtils.getStringList(json, nm)
                            typeArgument.isAssignableFrom(Int::class.javaObjectType) -> JsonUtils.getIntList(json, nm)?.map { it.toInt() }
                            typeArgument.isAssignableFrom(Long::class.javaObjectType) -> JsonUtils.getLongList(json, nm)?.map { it.toLong() }
                            else -> {
                                val list = ArrayList<Any?>()
                                json.optJSONArray(nm)?.let { array ->
                                    for (index in 0 until array.length()) {
                                        list.add(
                                            PropertyCollector.collectField(
                                                typeArgument,
                                                array.getJSONObject(index).toString()
                                            )
                                        )
                                    }
                                    list
                                }
                            }
                        }
                    } else {
                        null
                    }
                } else {
                    if (json.isNull(nm)) null else
                        PropertyReader.readPropertyValue(property, json.getJSONObject(nm).toString())
                }
            }
        }?.toTypedArray()
        // taskId is assigned after construction and before runErrorAction so that whichever action
        // runs sees it; both action objects are built as arguments before one is chosen.
        Error::class.primaryConstructor?.call(*(newParams ?: emptyArray()))?.also { error ->
            error.taskId = data.taskId
            runErrorAction(error,
                usualAction = ErrorAction(callback, this, error),
                handledAction = NextStepAction(commandCompleteListener))
        } ?: throw JSONException("Unable to parse json")
    }
}
