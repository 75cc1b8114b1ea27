/*
 * Handles install requests where each application arrives as a JSON string: each entry is parsed
 * and validated, and the ones that pass are re-serialized and queued together in a single command
 * with an InstallResponseHandler. Outgoing metadata is tagged with a feature version code. When an
 * install error is built, the response metadata is checked for an InstallByFileInfo JSON stored
 * under the failing application's uri. If one is found, the error names that info's initial file
 * uri and package; otherwise the base error is used. The private fromJson turns that JSON into
 * objects by reflection, mapping each constructor parameter to a JSON field.
 */
package app.install

import android.content.Context
import android.os.Bundle
import app.install2.ApplicationType
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.internal.models.InstallByFileInfo
import ignite.connection.IgniteClient
import json.JsonField
import json.JsonUtils
import logger.LoggerEndpoint
import org.json.JSONException
import org.json.JSONObject
import app.forceclose.host.RemoteServiceClient
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlin.reflect.KClass
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure

internal class InstallByFileHandler(
    remoteServiceClient: RemoteServiceClient,
    igniteClient: IgniteClient,
    logger: LoggerEndpoint
) : InstallController(remoteServiceClient, logger, igniteClient) {

    private val sdkFeatureVersion = 2
    override fun addResourceFlags(context: Context?, metadata: Bundle): Bundle {
        val extractMetadata = super.addResourceFlags(context, metadata)
        // The version key is added after the base flags, so it overwrites any value the base class
        // set under the same key.
        extractMetadata.putInt("sdkFeatureVersionCode", sdkFeatureVersion)
        return extractMetadata
    }

    override fun installApplications(
        data: List<String>,
        metadata: Bundle,
        params: InstallParams,
        isServiceConnected: Boolean,
        isCallerValid: Boolean
    ) {
        val validApplications = mutableListOf<String>()

        for (appJson in data) {
            val application = requestHelper.parseApplication(
                appJson,
                metadata,
                params.context,
                ApplicationType.JSON
            )
            // Only entries for which this returns true reach the re-serialization below, so
            // rejected entries are dropped from the batch.
            val isValid = validateAndReport(
                isServiceConnected,
                isCallerValid,
                application,
                metadata,
                appJson,
                params.callback
            )

            // skip applications that fail validation
            if (!isValid) {
                continue
            }

            // The non-null assertion relies on a true validation result implying a parsed
            // application; a null here would throw and end the whole loop.
            val updatedAppInfo = application!!
            val updatedAppInfoStr = requestHelper.applicationToJson(updatedAppInfo)
            validApplications.add(updatedAppInfoStr)
        }

        // if validApplications != 0  then push it to the queue
        if (validApplications.isNotEmpty()) {
            // List.toString wraps the elements in brackets, separated by ", ", which makes a JSON
            // array of the object strings, e.g. {"a":1} and {"b":2} become [{"a":1}, {"b":2}].
            val applicationListJson = validApplications.toString()
            // One command covers the whole batch; when every entry fails validation, nothing is
            // queued.
            queueCommands(
                applicationListJson,
                params.callback,
                metadata,
                params.action,
                InstallResponseHandler(applicationListJson, params.callback, metadata)
            )
        }
    }

    override fun buildInstallationError(
        statusCode: Int,
        statusMessage: String,
        responseMetadata: Bundle,
        errorApplication: Application?,
        errorData: InstallationError.ErrorData?
    ): InstallationError {
        // The metadata key is the uri of the failing application, and a null application means the
        // lookup uses a null key; malformed stored text makes JSONObject throw JSONException.
        val infoData: InstallByFileInfo? = responseMetadata.getString(errorApplication?.uri)?.let {
            fromJson(JSONObject(it), InstallByFileInfo::class) as InstallByFileInfo
        }

        return when {
            infoData != null -> {
                // The error reports the file's initial uri from the stored info rather than the
                // uri the failing application carried.
                val applicationData = Application(
                    uri = infoData.initialFileUri,
                    packageName = infoData.packageName)

                InstallationError(
                    code = statusCode,
                    message = statusMessage,
                    partnerMetadata = responseMetadata.getString("partnerMetadata"),
                    application = applicationData)
            }

            else -> super.buildInstallationError(
                statusCode, statusMessage,
                responseMetadata,
                errorApplication, errorData)
        }
    }

    // Builds an instance of the type through its primary constructor; each argument is read from the
    // JSON field named by @JsonField on the matching property, or else by the property name
    private fun fromJson(jsonObject: JSONObject, type: KClass<*>): Any {
        val properties = type.memberProperties
        // Values are produced in constructor parameter order, because the array is later spread
        // positionally into the constructor call.
        val arguments = type.primaryConstructor?.parameters?.map { parameter ->
            val property = properties.firstOrNull { it.name == parameter.name }
            // A parameter with no property of the same name receives null.
            if (property == null) {
                null
            } else {
                // The @JsonField annotation is read from the backing field, so an annotation that
                // exists only on the getter is ignored and the property name is used.
                val key = property.javaField?.annotations
                    ?.filterIsInstance<JsonField>()
                    ?.firstOrNull()
                    ?.value
                    ?: property.name
                // Types are matched exactly, so non-null types use the strict getters, which throw
                // when the key is missing, while nullable types go through JsonUtils.
                when (property.returnType) {
                    Boolean::class.createType() -> jsonObject.getBoolean(key)
                    Int::class.createType() -> jsonObject.getInt(key)
                    String::class.createType() -> jsonObject.getString(key)
                    Double::class.createType() -> jsonObject.getDouble(key)
                    Long::class.createType() -> jsonObject.getLong(key)
                    String::class.createType().withNullability(true) -> JsonUtils.getStringOrNull(jsonObject, key)
                    Int::class.createType().withNullability(true) -> JsonUtils.getIntOrNull(jsonObject, key)
                    Double::class.createType().withNullability(true) -> JsonUtils.getDoubleOrNull(jsonObject, key)
                    Long::class.createType().withNullability(true) -> JsonUtils.getLongOrNull(jsonObject, key)
                    Boolean::class.createType().withNullability(true) -> JsonUtils.getBooleanOrNull(jsonObject, key)
                    else -> when {
                        List::class.java.isAssignableFrom(property.returnType.jvmErasure.java) -> {
                            val genericType: Type? = property.javaGetter?.genericReturnType
                            if (genericType is ParameterizedType) {
                                // Only the first type argument is used, and it must be a plain
                                // Class for this cast.
                                val itemClass = genericType.actualTypeArguments.first() as Class<*>
                                when {
                                    itemClass.isAssignableFrom(String::class.java) -> JsonUtils.getStringList(jsonObject, key)
                                    itemClass.isAssignableFrom(Int::class.javaObjectType) -> JsonUtils.getIntList(jsonObject, key)?.map { it.toInt() }
                                    itemClass.isAssignableFrom(Long::class.javaObjectType) -> JsonUtils.getLongList(jsonObject, key)?.map { it.toLong() }
                                    else -> jsonObject.optJSONArray(key)?.let { array ->
                                        val items = ArrayList<Any>()
                                        for (index in 0 until array.length()) {
                                            // Each array element is copied through its text form
                                            // into a fresh JSONObject and parsed recursively as
                                            // the item class.
                                            items.add(fromJson(JSONObject(array.getJSONObject(index).toString()), itemClass.kotlin))
                                        }
                                        items
                                    }
                                }
                            } else {
                                // A list type with no readable generic argument gets null.
                                null
                            }
                        }

                        // isNull is true both for a missing key and for JSON null, so either case
                        // falls through to null instead of recursing.
                        !jsonObject.isNull(key) -> fromJson(
                            JSONObject(jsonObject.getJSONObject(key).toString()),
                            property.returnType.jvmErasure
                        )

                        else -> null
                    }
                }
            }
        }?.toTypedArray()

        // Without a primary constructor there are no arguments and no result, so this throws
        // JSONException.
        return type.primaryConstructor?.call(*(arguments ?: emptyArray()))
            ?: throw JSONException("Unable to parse json")
    }
}
