/*
 * Receives JSON-string callbacks for a task and turns the error and success payloads into
 * AIDLInstallationError and Application objects by reflection. Each payload arrives inside an
 * envelope read by Data.fromJson. Its jsonData is parsed into a JSONObject and matched key by key
 * against the target class's primary constructor parameters. Scheduled and start events go to
 * inherited parsing helpers. Errors go to runErrorAction with two follow-up actions built around
 * this handler. Successes are wrapped in a PerformActionResponse and passed to
 * ResponseHandler.completeWithResponse together with the callback and the command queue.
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
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.AIDLInstallationError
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
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import logger.LoggerEndpoint
import java.lang.reflect.ParameterizedType
import org.json.JSONException
import org.json.JSONObject

/**
 * The command queue is a plain constructor parameter, reachable only through completeListener, and
 * canHandleErrors is forwarded untouched to ResponseHandler. logger and responseCallback are
 * nullable. A null logger turns each logging call below into a no-op, and responseCallback is
 * passed along as given to the inherited helpers and to completeWithResponse.
 */
class FeatureUpdateHandler(private val logger: LoggerEndpoint?, commandCompleteListener: CommandQueue,
    val responseCallback: IResponseCallback?,
    canHandleErrors: Boolean) :
    ResponseHandler(canHandleErrors) {

    /**
     * Passed to completeWithResponse by onSuccess, and told the outcome by the error actions.
     */
    val completeListener = commandCompleteListener

    /**
     * The scheduled task is forwarded to the callback through parseAndDeliverTaskInfo without
     * being logged.
     */
    override fun onScheduled(json: String?) {
        parseAndDeliverTaskInfo(json, responseCallback)
    }

    /**
     * Unlike onScheduled, the start goes through parseTaskInfo.
     */
    override fun onStart(json: String?) {
        // With no logger the ?. skips this line, but parseTaskInfo still runs, so the start event
        // is delivered whether or not logging is configured.
        logger?.info("Installation started for $json")
        parseTaskInfo(json, responseCallback)
    }

    /**
     * A null json is ignored. Otherwise the payload is rebuilt into an AIDLInstallationError
     * whose taskId is set from the envelope rather than from the payload.
     */
    override fun onError(json: String?) {
        // Logged at error level because this handler treats onError as carrying an
        // AIDLInstallationError payload.
        logger?.error("Installation failed for with error: $json")
        // When json is null only the log line above runs: no error object is built and
        // runErrorAction is not reached, so this method triggers no error action for that event.
        if (json != null) {
            // json is an envelope. Data carries the task id, and its jsonData is parsed
            // separately. Malformed payload JSON throws JSONException out of this callback.
            val response = Data.fromJson(json)
            // jsonData holds the real payload as JSON text, and every key lookup below runs
            // against this inner object, not against the envelope.
            val jsonObject = JSONObject(response.jsonData)
            // Read properties for AIDLInstallationError
            val fields = arrayOf<kotlin.Any?>(*run {
                // memberProperties also lists inherited properties, and each constructor parameter
                // is paired with the first property of the same name. The mapped result keeps one
                // slot per parameter in declaration order, which is the order
                // primaryConstructor.call expects.
                AIDLInstallationError::class.memberProperties.let { properties ->
                    // Read constructor parameters
                    AIDLInstallationError::class.primaryConstructor?.let { constructor ->
                        // Read properties and match with constructor parameters
                        constructor.parameters.map { parameter ->
                            val property =
                                properties.firstOrNull { it.name == parameter.name }
                            // A parameter with no property of that name leaves null in its slot
                            // rather than being dropped, so later arguments stay at their
                            // positions.
                            property?.let {
                                // Only annotations on the backing Java field are read, so a
                                // JsonField value there overrides the key; without one, the Kotlin
                                // property name is used as the JSON key unchanged.
                                val jsonFieldName =
                                    property.javaField?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value
                                        ?: property.name
                                // The when compares whole KType values, so each branch matches
                                // exactly one type: Int::class.createType() is non-nullable Int
                                // and does not match Int?. Take a parameter typed Int whose key is
                                // "y" and a payload of {"x":1}: getInt("y") throws JSONException,
                                // and the object is never built.
                                when (property.returnType) {
                                    Boolean::class.createType() -> jsonObject.getBoolean(
                                        jsonFieldName
                                    )

                                    Int::class.createType() -> jsonObject.getInt(
                                        jsonFieldName
                                    )

                                    String::class.createType() -> jsonObject.getString(
                                        jsonFieldName
                                    )

                                    Double::class.createType() -> jsonObject.getDouble(
                                        jsonFieldName
                                    )

                                    Long::class.createType() -> jsonObject.getLong(
                                        jsonFieldName
                                    )

                                    // Handle optional types (nullable)
                                    String::class.createType().withNullability(true) -> jsonObject.getStringOrNull(
                                        jsonFieldName
                                    )
                                    // Nullable scalar types are read through the OrNull extensions
                                    // from the json package, not through the org.json getters used
                                    // for the non-nullable types above. The branches are tried top
                                    // to bottom and the first equal type wins.
                                    Int::class.createType().withNullability(true) -> jsonObject.getIntOrNull(
                                        jsonFieldName
                                    )
                                    Double::class.createType().withNullability(true) -> jsonObject.getDoubleOrNull(
                                        jsonFieldName
                                    )
                                    Long::class.createType().withNullability(true) -> jsonObject.getLongOrNull(
                                        jsonFieldName
                                    )
                                    Boolean::class.createType().withNullability(true) -> jsonObject.getBooleanOrNull(
                                        jsonFieldName
                                    )

                                    // Handle list of primitives and complex objects
                                    else -> {
                                        // Every type that is not one of the ten scalar types above
                                        // lands here. PropertyTypeChecker, tested against the List
                                        // interface, splits these into list properties and all
                                        // other properties.
                                        if (PropertyTypeChecker.isAssignableProperty(
                                                property,
                                                kotlin.collections.List::class.java
                                            )
                                        ) {
                                            // List type handling
                                            val genericType =
                                                property.javaGetter?.genericReturnType
                                            // The element type comes from the Java getter's
                                            // generic return type. If there is no getter or the
                                            // type is not parameterized, the property value is
                                            // null.
                                            if (genericType is ParameterizedType) {
                                                // TypeArgumentReader supplies the element type, and
                                                // the cast assumes it is a plain Class; the two
                                                // string arguments are passed exactly as written.
                                                val itemClass: Class<*> =
                                                    TypeArgumentReader.typeArgument(
                                                        genericType,
                                                        "genericType.actualTypeArguments",
                                                        "null cannot be cast to non-null type java.lang.Class<*>"
                                                    ) as Class<*>

                                                // The checks ask whether a String, an Integer or a
                                                // Long can be assigned to the element class, in that
                                                // order. An element class that is a supertype of
                                                // String, such as Any, therefore takes the string
                                                // branch before the numeric ones are tried.
                                                when {
                                                    itemClass.isAssignableFrom(String::class.java) -> {
                                                        jsonObject.getStringList(
                                                            jsonFieldName
                                                        )
                                                    }

                                                    // javaObjectType is java.lang.Integer, the boxed
                                                    // class that list elements have on the JVM.
                                                    // Int::class.java is the primitive int and would
                                                    // never match a list's element class here.
                                                    itemClass.isAssignableFrom(Int::class.javaObjectType) -> {
                                                        jsonObject.getIntList(
                                                            jsonFieldName
                                                        )?.map { it.toInt() }
                                                    }

                                                    // Each element from getLongList is mapped through
                                                    // toLong, and a null list from the helper stays null
                                                    // through the ?. call.
                                                    itemClass.isAssignableFrom(Long::class.javaObjectType) -> {
                                                        jsonObject.getLongList(
                                                            jsonFieldName
                                                        )?.map { it.toLong() }
                                                    }

                                                    else -> {
                                                        // Any other element class is treated as an object
                                                        // type, and PropertyCollector builds it into this
                                                        // list one element at a time.
                                                        val list = mutableListOf<kotlin.Any?>()
                                                        val jsonArray =
                                                            jsonObject.optJSONArray(
                                                                jsonFieldName
                                                            )
                                                        // optJSONArray gives null when the key is missing or
                                                        // the value is not an array, and the let then yields
                                                        // null for the whole property instead of an empty
                                                        // list.
                                                        jsonArray?.let {
                                                            // Each pass hands PropertyCollector the element
                                                            // class, the text of element i read through
                                                            // JsonArrayAccess, the shared target list and the
                                                            // index. For a three-element array it is called with
                                                            // i = 0, 1 and 2.
                                                            for (i in 0 until it.length()) {
                                                                PropertyCollector
                                                                    .collectField(
                                                                        itemClass,
                                                                        JsonArrayAccess.getObjectString(
                                                                            it,
                                                                            i,
                                                                            "array.getJSONObject(i).toString()"
                                                                        ),
                                                                        list,
                                                                        i,
                                                                        1
                                                                    )
                                                            }
                                                            // The list is returned even when the array is empty,
                                                            // so [] gives an empty list while a missing key
                                                            // gives null.
                                                            list
                                                        }
                                                    }
                                                }
                                            } else {
                                                null // Not a parameterized type
                                            }
                                        } else {
                                            // isNull is true both for an absent key and for an
                                            // explicit JSON null, so either case leaves this
                                            // parameter null.
                                            if (!jsonObject.isNull(jsonFieldName)) {
                                                // Any remaining type is treated as a nested object:
                                                // its JSON text is read from the field, and
                                                // PropertyReader turns that text into the property's
                                                // value.
                                                PropertyReader.readPropertyValue(
                                                    property,
                                                    JsonObjectReader.readObjectString(
                                                        jsonObject,
                                                        jsonFieldName,
                                                        "this.getJSONObject(name).toString()"
                                                    )
                                                )
                                            } else {
                                                null
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }?.toTypedArray() ?: arrayOf()
            })
            // Instantiate class
            val instance = AIDLInstallationError::class.primaryConstructor?.call(*fields)
                ?: throw JSONException("Unable to parse json")
            (instance as Error).taskId = response.taskId
            // By this point the error already carries the envelope's taskId, set above through the
            // Error supertype. The handler passes itself into both actions it builds, and
            // runErrorAction receives the error together with them.
            runErrorAction(
                instance,
                ReportLegacyInstallErrorAction(
                    instance,
                    this
                ),
                LegacyProceedNextAction(this)
            )
        }
    }

    /**
     * Follows the same steps as onError but builds an Application. taskId is asserted non-null, so
     * an envelope without one throws NullPointerException instead of completing. The response goes
     * to both responseCallback and completeListener.
     */
    override fun onSuccess(json: String?) {
        // The log line is written before parsing, so a payload that later fails to parse still
        // leaves this line in the log.
        logger?.info("Launch successful for $json")
        // A null json is ignored, and nothing is delivered.
        json?.let {
            // The envelope format is the same as in onError. Data supplies taskId and
            // partnerMetadata for the response, and only jsonData is mapped onto Application.
            val response = Data.fromJson(json)
            val jsonObject = JSONObject(response.jsonData)
            // Read properties for Application
            val fields = arrayOf<kotlin.Any?>(*run {
                // The same reflection rules as in onError apply here: constructor parameter order,
                // JsonField key names, exact type matching, and null for absent objects or arrays.
                Application::class.memberProperties.let { properties ->
                    // Read constructor parameters
                    Application::class.primaryConstructor?.let { constructor ->
                        // Read properties and match with constructor parameters
                        constructor.parameters.map { parameter ->
                            val property =
                                properties.firstOrNull { it.name == parameter.name }
                            // As in onError, a parameter with no matching property leaves null in
                            // its slot, so the arguments after it keep their positions.
                            property?.let {
                                val jsonFieldName =
                                    property.javaField?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value
                                        ?: property.name
                                // A non-nullable scalar whose key is absent throws JSONException
                                // here. The exception leaves onSuccess before anything is
                                // delivered to the callback or the queue.
                                when (property.returnType) {
                                    Boolean::class.createType() -> jsonObject.getBoolean(
                                        jsonFieldName
                                    )

                                    Int::class.createType() -> jsonObject.getInt(
                                        jsonFieldName
                                    )

                                    String::class.createType() -> jsonObject.getString(
                                        jsonFieldName
                                    )

                                    Double::class.createType() -> jsonObject.getDouble(
                                        jsonFieldName
                                    )

                                    Long::class.createType() -> jsonObject.getLong(
                                        jsonFieldName
                                    )

                                    // Handle optional types (nullable)
                                    String::class.createType().withNullability(true) -> jsonObject.getStringOrNull(
                                        jsonFieldName
                                    )
                                    Int::class.createType().withNullability(true) -> jsonObject.getIntOrNull(
                                        jsonFieldName
                                    )
                                    Double::class.createType().withNullability(true) -> jsonObject.getDoubleOrNull(
                                        jsonFieldName
                                    )
                                    Long::class.createType().withNullability(true) -> jsonObject.getLongOrNull(
                                        jsonFieldName
                                    )
                                    Boolean::class.createType().withNullability(true) -> jsonObject.getBooleanOrNull(
                                        jsonFieldName
                                    )

                                    // Handle list of primitives and complex objects
                                    else -> {
                                        // List and nested-object properties of Application go
                                        // through the same helpers and the same branch order as in
                                        // onError.
                                        if (PropertyTypeChecker.isAssignableProperty(
                                                property,
                                                kotlin.collections.List::class.java
                                            )
                                        ) {
                                            // List type handling
                                            val genericType =
                                                property.javaGetter?.genericReturnType
                                            // A getter whose return type carries no type arguments
                                            // gives null here rather than an empty list.
                                            if (genericType is ParameterizedType) {
                                                val itemClass: Class<*> =
                                                    TypeArgumentReader.typeArgument(
                                                        genericType,
                                                        "genericType.actualTypeArguments",
                                                        "null cannot be cast to non-null type java.lang.Class<*>"
                                                    ) as Class<*>

                                                // Branch order matters: String is tested first, then
                                                // Integer, then Long, and only an element class that
                                                // matches none of them goes to PropertyCollector.
                                                when {
                                                    itemClass.isAssignableFrom(String::class.java) -> {
                                                        jsonObject.getStringList(
                                                            jsonFieldName
                                                        )
                                                    }

                                                    itemClass.isAssignableFrom(Int::class.javaObjectType) -> {
                                                        jsonObject.getIntList(
                                                            jsonFieldName
                                                        )?.map { it.toInt() }
                                                    }

                                                    itemClass.isAssignableFrom(Long::class.javaObjectType) -> {
                                                        jsonObject.getLongList(
                                                            jsonFieldName
                                                        )?.map { it.toLong() }
                                                    }

                                                    else -> {
                                                        // Elements are collected into a fresh list for each
                                                        // property, so one list property's items never mix
                                                        // with another's.
                                                        val list = mutableListOf<kotlin.Any?>()
                                                        val jsonArray =
                                                            jsonObject.optJSONArray(
                                                                jsonFieldName
                                                            )
                                                        // A missing key or a non-array value skips the loop
                                                        // and makes the property null.
                                                        jsonArray?.let {
                                                            for (i in 0 until it.length()) {
                                                                PropertyCollector
                                                                    .collectField(
                                                                        itemClass,
                                                                        JsonArrayAccess.getObjectString(
                                                                            it,
                                                                            i,
                                                                            "array.getJSONObject(i).toString()"
                                                                        ),
                                                                        list,
                                                                        i,
                                                                        1
                                                                    )
                                                            }
                                                            // An empty JSON array still returns this empty list.
                                                            list
                                                        }
                                                    }
                                                }
                                            } else {
                                                null // Not a parameterized type
                                            }
                                        } else {
                                            // An absent key or a JSON null gives null for a nested
                                            // object property, and that null is what the
                                            // constructor call receives for the parameter.
                                            if (!jsonObject.isNull(jsonFieldName)) {
                                                PropertyReader.readPropertyValue(
                                                    property,
                                                    JsonObjectReader.readObjectString(
                                                        jsonObject,
                                                        jsonFieldName,
                                                        "this.getJSONObject(name).toString()"
                                                    )
                                                )
                                            } else {
                                                // This null sits in the parameter's slot in fields,
                                                // so the argument array stays as long as the
                                                // constructor's parameter list.
                                                null
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }?.toTypedArray() ?: arrayOf()
            })
            // Instantiate class
            val instance = Application::class.primaryConstructor?.call(*fields)
                ?: throw JSONException("Unable to parse json")
            // Complete the callback with the response
            ResponseHandler.completeWithResponse(
                PerformActionResponse(response.taskId!!, instance as Application, response.partnerMetadata),
                responseCallback, completeListener)
        }
    }

}
