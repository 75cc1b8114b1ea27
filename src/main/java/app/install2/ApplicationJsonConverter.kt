/*
 * Turns a string identifying an app into an `Application` request and serialises request objects
 * to JSON text. `parseApplication` recognises the string by pattern as a package name, a numeric
 * id or a local `.apk`/`.apks` file URI. For files, it swaps in a FileProvider content URI, may
 * write install details into the caller's `Bundle`, and grants the resolved service package read
 * access to that URI. Both the file-info branch and `applicationToJson` build a `JSONObject` by
 * reflecting over a model's declared properties. Each property's key is taken from its `JsonField`
 * annotation when one is present.
 */
package app.install2

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import app.service.PropertyTypeChecker
import app.service.TypeArgumentReader
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.ApplicationRequestData
import com.welsavel.ignite.cl.aidl.internal.models.InstallByFileInfo
import json.ApksPackageResolver
import json.IgniteServiceLookup
import json.JsonField
import json.JsonUtils
import kotlin.reflect.full.createType
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure
import java.lang.reflect.ParameterizedType
import org.json.JSONObject

object ApplicationJsonConverter {

    /**
     * Uses `ApplicationType.DEFAULT`, so for a file URI nothing is added to `metadata`, but the
     * read permission is still granted.
     */
    fun parseApplication(
        data: String,
        metadata: Bundle,
        context: Context?
    ): Application? {
        return parseApplication(data, metadata, context, ApplicationType.DEFAULT)
    }

    fun parseApplication(
        data: String,
        metadata: Bundle,
        context: Context?,
        applicationType: ApplicationType
    ): Application? {
        // Stays null when no pattern matches, so an unrecognised string yields null rather than an
        // error.
        var application: Application? = null

        // Dotted word sequences such as "com.example.app" are taken as a package name; a
        // digits-only string can never match here, so it falls to the next check.
        if (data.matches(Regex("^(\\w+\\.\\w+)+$"))) {
            application = Application(
                packageName = data
            )
        }
        if (data.matches(Regex("\\d+"))) {
            // "12345" gives `applicationId` 12345, but a digit run beyond the `Int` range, such as
            // "99999999999", makes `toInt` throw `NumberFormatException`.
            application = Application(applicationId = data.toInt())
        }
        if (data.matches(Regex("^file:///([\\w\\s]+.*/)*[\\w\\s]+.*\\.apk(s?)$"))) {
            val uri = Uri.parse(data)
            // The regex guarantees the file scheme that `toFile` requires, and the conversion runs
            // before the null-context check below.
            val file = uri.toFile()
            // Only file URIs need a `Context`, so package-name and id inputs still succeed when it
            // is null.
            if (context == null) {
                return null
            }
            // The authority is the app's own package plus a fixed suffix, and `getUriForFile`
            // throws `IllegalArgumentException` if no provider with that authority covers the
            // file's path.
            val fileUri = FileProvider.getUriForFile(
                context,
                context.packageName + ".welsavel.fileprovider",
                file
            )
            val packageName = ApksPackageResolver.packageNameOf(context, file)
            // Only the content URI is stored in the returned `Application`; the package name read
            // from the archive is kept for the metadata below.
            application = Application(
                uri = fileUri.toString(),
            )
            when (applicationType) {
                ApplicationType.FILE_URI -> {
                    // `FILE_URI` stores the original file URI and package name under fixed keys
                    // instead of building JSON.
                    metadata.putString("initialFileUri", data)
                    metadata.putString("application_to_install_package_name", packageName)
                }

                ApplicationType.JSON -> {
                    val fileInfo = InstallByFileInfo(
                        data,
                        packageName,
                    )
                    // In JSON mode the metadata entry is keyed by the content URI string, so a
                    // reader looks it up with the same URI it finds in `Application.uri`.
                    val key = fileUri.toString()
                    val value = JSONObject()
                    InstallByFileInfo::class.declaredMemberProperties.forEach { prop ->
                        val propValue = prop.call(fileInfo)
                        // The annotation is read from the backing Java field, so a property
                        // without one uses its Kotlin name as the key.
                        val jsonFieldName = prop.javaField
                            ?.annotations
                            ?.filterIsInstance<JsonField>()
                            ?.firstOrNull()?.value
                            ?: prop.name

                        // `createType()` builds a non-null type without arguments, so these cases
                        // match only the exact non-null primitives and `String`.
                        when (prop.returnType) {
                            Boolean::class.java.kotlin.createType(),
                            Int::class.java.kotlin.createType(),
                            String::class.createType(),
                            Double::class.java.kotlin.createType(),
                            Long::class.java.kotlin.createType() -> {
                                value.put(jsonFieldName, propValue)
                            }

                            Boolean::class.java.kotlin.createType().withNullability(true),
                            String::class.createType().withNullability(true),
                            Int::class.java.kotlin.createType().withNullability(true),
                            Double::class.java.kotlin.createType().withNullability(true),
                            Long::class.java.kotlin.createType().withNullability(true) -> {
                                // `JSONObject.put` with a null value removes the key, so a null
                                // property of these types is left out of the JSON rather than
                                // written as null.
                                value.put(jsonFieldName, propValue)
                            }

                            else -> {
                                if (PropertyTypeChecker.isAssignableProperty(prop, List::class.java)) {
                                    val genericType = prop.javaGetter?.genericReturnType
                                    if (genericType is ParameterizedType) {
                                        // The `as Class<*>` cast throws `ClassCastException` if
                                        // the list's element type is not a plain class; a getter
                                        // with a non-parameterised return type adds nothing for
                                        // that property.
                                        val listType = TypeArgumentReader.typeArgument(
                                            genericType,
                                            "genericType.actualTypeArguments",
                                            "null cannot be cast to non-null type java.lang.Class<*>"
                                        ) as Class<*>
                                        if (listType.isAssignableFrom(String::class.java)) {
                                            value.put(jsonFieldName, propValue)
                                        } else if (listType.isAssignableFrom(Int::class.java)) {
                                            value.put(jsonFieldName, propValue)
                                        } else {
                                            value.put(
                                                jsonFieldName,
                                                propValue as List<*>
                                            )
                                        }
                                    }
                                } else {
                                    // Other types that are null are written as explicit
                                    // `JSONObject.NULL`, unlike the nullable simple types above.
                                    if (propValue == null) {
                                        value.put(jsonFieldName, JSONObject.NULL)
                                    } else {
                                        // Non-null objects are converted by `JsonUtils` using the
                                        // property's erased class.
                                        value.put(
                                            jsonFieldName,
                                            JsonUtils.toJson(
                                                propValue,
                                                prop.returnType.jvmErasure
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // The whole file-info object becomes one JSON string, so the `Bundle` holds
                    // only strings.
                    val json = value.toString()
                    metadata.putString(key, json)
                }
                ApplicationType.DEFAULT -> { }
            }
            // Runs for every file input whatever `applicationType` is, letting the service package
            // that `IgniteServiceLookup` finds open the content URI.
            context.grantUriPermission(
                IgniteServiceLookup.findServicePackage(context),
                fileUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
        return application
    }

    /**
     * Wraps the application in `ApplicationRequestData` and serialises that wrapper's properties
     * with the same type rules as the file-info branch above.
     */
    fun applicationToJson(application: Application): String {
        val requestData = ApplicationRequestData(application)
        val value = JSONObject()
        // Only properties declared directly on `ApplicationRequestData` are read; inherited ones
        // are not included.
        ApplicationRequestData::class.declaredMemberProperties.forEach { prop ->
            val propValue = prop.call(requestData)
            val jsonFieldName = prop.javaField
                ?.annotations
                ?.filterIsInstance<JsonField>()
                ?.firstOrNull()?.value
                ?: prop.name

            when (prop.returnType) {
                Boolean::class.java.kotlin.createType(),
                Int::class.java.kotlin.createType(),
                String::class.createType(),
                Double::class.java.kotlin.createType(),
                Long::class.java.kotlin.createType()
                    -> {
                    value.put(jsonFieldName, propValue)
                }

                Boolean::class.java.kotlin.createType().withNullability(true),
                String::class.createType().withNullability(true),
                Int::class.java.kotlin.createType().withNullability(true),
                Double::class.java.kotlin.createType().withNullability(true),
                Long::class.java.kotlin.createType().withNullability(true)
                    -> {
                    value.put(jsonFieldName, propValue)
                }

                else -> {
                    if (PropertyTypeChecker.isAssignableProperty(prop, List::class.java)) {
                        val genericType = prop.javaGetter?.genericReturnType
                        if (genericType is ParameterizedType) {
                            val listType = TypeArgumentReader.typeArgument(
                                genericType,
                                "genericType.actualTypeArguments",
                                "null cannot be cast to non-null type java.lang.Class<*>"
                            ) as Class<*>
                            if (listType.isAssignableFrom(String::class.java)) {
                                value.put(jsonFieldName, propValue)
                            } else if (listType.isAssignableFrom(Int::class.java)) {
                                value.put(jsonFieldName, propValue)
                            } else {
                                value.put(jsonFieldName, propValue as List<*>)
                            }
                        }
                    } else {
                        // A null value of a non-simple type stays in the output as JSON null, so
                        // the key is still present.
                        if (propValue == null) {
                            value.put(jsonFieldName, JSONObject.NULL)
                        } else {
                            value.put(jsonFieldName, JsonUtils.toJson(propValue, prop.returnType.jvmErasure))
                        }
                    }
                }
            }
        }
        // Returns the compact JSON text; key order follows `JSONObject`, not the declaration
        // order.
        return value.toString()
    }
}
