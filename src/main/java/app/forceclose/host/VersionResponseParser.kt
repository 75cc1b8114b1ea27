/*
 * Turns a version-response string into a ClientConfig. The string is unwrapped with Data.fromJson,
 * its jsonData is parsed as a JSONObject, and an AIDLVersion is built by reflection: each
 * primary-constructor parameter is filled through readValue. The advertised features become
 * FeatureEntry objects, and unknown types are dropped. CreateConfigInit, which gets this parser,
 * the features and the client, fills a CreateConfigBuilder. Its per-endpoint configs are read
 * right after construction to pick and build each endpoint. The logger and the IgniteClient are
 * built first, because every later endpoint shares them.
 */
package app.forceclose.host

import config.ClientConfig
import config.CreateConfigBuilder
import feature.ApplicationDetailsFeature
import feature.ApplicationsFeature
import feature.AuthFeature
import feature.CancelFeature
import feature.FeatureEntry
import feature.InstallFeature
import feature.InventoryFeature
import feature.LoggerFeature
import feature.PerformActionFeature
import feature.PropertyFeature
import feature.SdkFeature
import feature.TaskInfoFeature
import logger.LoggerEndpoint
import ignite.connection.IgniteClient
import app.inventory.InventoryEndpoint
import app.taskcancel.TaskCancelEndpoint
import app.performaction.PerformActionEndpoint
import app.property.PropertyEndpoint
import app.applist.AppListEndpoint
import app.taskinfo.TaskInfoEndpoint
import app.details.AppDetailsConnection
import app.install.InstallController
import app.install.InstallByFileHandler
import app.service.PropertyCollector
import app.service.PropertyReader
import app.service.PropertyTypeChecker
import json.JsonField
import json.JsonUtils

import android.content.Context

import com.welsavel.ignite.cl.aidl.internal.models.AIDLVersion
import com.welsavel.ignite.cl.aidl.internal.models.Data

import java.lang.ref.WeakReference
import java.lang.reflect.ParameterizedType

import kotlin.reflect.KProperty1
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no state, so one instance can serve many parse calls; it also passes itself to
 * CreateConfigInit.
 */
class VersionResponseParser {

    /**
     * A JSONException propagates to the caller when the inner JSON is not a valid object, when a
     * required key is missing, or when AIDLVersion has no primary constructor.
     */
    @Throws(JSONException::class)
    fun parse(
        api: RemoteServiceClient,
        versionResponseString: String,
        context: Context,
        connectCallback: ServiceClient,
        clientId: String?,
        clientSecret: String
    ): ClientConfig {
        val data = Data.fromJson(versionResponseString)
        // The JSONObject constructor throws JSONException unless jsonData is a well-formed JSON
        // object.
        val json = JSONObject(data.jsonData)
        val version = json.run {
            // The AIDLVersion properties are collected once and searched by name for each
            // constructor parameter.
            val properties = AIDLVersion::class.memberProperties
            val constructor = AIDLVersion::class.primaryConstructor
            // The arguments follow the order of the constructor's parameters, so the spread in the
            // call below lines up with them.
            val arguments = constructor?.parameters?.map { param ->
                val property = properties.find { it.name == param.name }
                // A parameter with no property of the same name gets null in its slot.
                property?.readValue(json)
            }?.toTypedArray() ?: emptyArray()
            // This throws JSONException only when there is no primary constructor; a missing
            // constructor also leaves arguments empty.
            AIDLVersion::class.primaryConstructor?.call(*arguments) ?: throw JSONException("Unable to parse json")
        }

        // A null feature list on the version gives a null features list, and PerformActionInit
        // then sets minor to 0.
        val features = version.features?.mapNotNullTo(ArrayList<FeatureEntry>()) { feature ->
            val sdkFeature = try {
                // valueOf needs an exact, case-sensitive constant name. For example, "LOGGER" maps
                // to SdkFeature.LOGGER, while "logger" throws IllegalArgumentException.
                SdkFeature.valueOf(feature.type)
            } catch (e: IllegalArgumentException) {
                // Unrecognised types become null here rather than failing the whole parse.
                null
            }
            // Each known type is wrapped in its own FeatureEntry subclass, keeping the versionCode
            // and description from the response.
            when (sdkFeature) {
                SdkFeature.LOGGER -> LoggerFeature(feature.versionCode, feature.description)
                SdkFeature.TASKINFO -> TaskInfoFeature(feature.versionCode, feature.description)
                SdkFeature.INVENTORY -> InventoryFeature(feature.versionCode, feature.description)
                SdkFeature.CANCEL -> CancelFeature(feature.versionCode, feature.description)
                SdkFeature.APPLICATIONS -> ApplicationsFeature(feature.versionCode, feature.description)
                SdkFeature.APPDETAILS -> ApplicationDetailsFeature(feature.versionCode, feature.description)
                SdkFeature.INSTALL -> InstallFeature(feature.versionCode, feature.description)
                SdkFeature.PERFORMACTION -> PerformActionFeature(feature.versionCode, feature.description)
                SdkFeature.AUTH -> AuthFeature(feature.versionCode, feature.description)
                SdkFeature.PROPERTY -> PropertyFeature(feature.versionCode, feature.description)
                // Returning null makes mapNotNullTo leave the entry out of the list.
                null -> null
            }
        }
        val createConfigBuilder =
            CreateConfigBuilder(CreateConfigInit(this, features, api, context, connectCallback, clientId, clientSecret))
        // A LoggerEndpoint over the logger handler is built whatever the logger's major and minor
        // are; the same instance goes to every endpoint below.
        val logger = when {
            createConfigBuilder.loggerConfig.major > 1 && createConfigBuilder.loggerConfig.minor > 1 -> LoggerEndpoint(createConfigBuilder.loggerConfig.handler)
            else -> LoggerEndpoint(createConfigBuilder.loggerConfig.handler)
        }
        // Every branch builds an IgniteClient with the same arguments. The context and the connect
        // callback are wrapped in WeakReference, so the client does not keep them alive.
        val auth = when {
            createConfigBuilder.authConfig.major > 1 && createConfigBuilder.authConfig.minor > 1 -> IgniteClient(
                logger,
                createConfigBuilder.authConfig.handler,
                WeakReference(createConfigBuilder.authConfig.context),
                WeakReference(createConfigBuilder.authConfig.connectCallback),
                createConfigBuilder.authConfig.clientId,
                createConfigBuilder.authConfig.clientSecret
            )
            else -> IgniteClient(
                logger,
                createConfigBuilder.authConfig.handler,
                WeakReference(createConfigBuilder.authConfig.context),
                WeakReference(createConfigBuilder.authConfig.connectCallback),
                createConfigBuilder.authConfig.clientId,
                createConfigBuilder.authConfig.clientSecret
            )
        }

        // The task-info endpoint takes the handler, then the shared auth client, then the logger.
        val taskInfoEndpoint = when {
            createConfigBuilder.taskInfoConfig.major > 1 && createConfigBuilder.taskInfoConfig.minor > 1 -> TaskInfoEndpoint(
                createConfigBuilder.taskInfoConfig.handler,
                auth,
                logger
            )
            else -> TaskInfoEndpoint(
                createConfigBuilder.taskInfoConfig.handler,
                auth,
                logger
            )
        }

        // The inventory endpoint is built from the inventory handler with the same auth and
        // logger, whatever the version.
        val inventoryEndpoint = when {
            createConfigBuilder.inventoryConfig.major > 1 && createConfigBuilder.inventoryConfig.minor > 1 -> InventoryEndpoint(
                createConfigBuilder.inventoryConfig.handler,
                auth,
                logger
            )
            else -> InventoryEndpoint(
                createConfigBuilder.inventoryConfig.handler,
                auth,
                logger
            )
        }
        // The cancel endpoint follows the same handler, auth, logger order.
        val cancelEndpoint = when {
            createConfigBuilder.cancelConfig.major > 1 && createConfigBuilder.cancelConfig.minor > 1 -> TaskCancelEndpoint(
                createConfigBuilder.cancelConfig.handler,
                auth,
                logger
            )
            else -> TaskCancelEndpoint(
                createConfigBuilder.cancelConfig.handler,
                auth,
                logger
            )
        }

        // The applications config feeds an AppListEndpoint.
        val applicationsEndpoint = when {
            createConfigBuilder.applicationsConfig.major > 1 && createConfigBuilder.applicationsConfig.minor > 1 -> AppListEndpoint(
                createConfigBuilder.applicationsConfig.handler,
                auth,
                logger
            )
            else -> AppListEndpoint(
                createConfigBuilder.applicationsConfig.handler,
                auth,
                logger
            )
        }

        // AppDetailsConnection takes the logger before auth, and it also receives the config's
        // minor value.
        val appDetailsEndpoint = when {
            createConfigBuilder.applicationDetailsConfig.major > 1 && createConfigBuilder.applicationDetailsConfig.minor > 1 -> AppDetailsConnection(
                createConfigBuilder.applicationDetailsConfig.handler,
                logger,
                auth,
                createConfigBuilder.applicationDetailsConfig.minor,
            )
            else -> AppDetailsConnection(
                createConfigBuilder.applicationDetailsConfig.handler,
                logger,
                auth,
                createConfigBuilder.applicationDetailsConfig.minor,
            )
        }

        // Unlike InstallByFileHandler, InstallController takes the logger before auth.
        val installEndpoint = when {
            createConfigBuilder.installConfig.major > 1 && createConfigBuilder.installConfig.minor > 1 -> {
                when {
                    // For major 2 and minor 3, both this check and the outer one pass, so
                    // InstallByFileHandler is used; for major 1, the outer else gives
                    // InstallController.
                    createConfigBuilder.installConfig.major >= 2 && createConfigBuilder.installConfig.minor >= 2 -> InstallByFileHandler(
                        createConfigBuilder.installConfig.handler,
                        auth,
                        logger
                    )
                    else -> InstallController(
                        createConfigBuilder.installConfig.handler,
                        logger,
                        auth,
                    )
                }
            }
            else -> InstallController(
                createConfigBuilder.installConfig.handler,
                logger,
                auth,
            )
        }

        val performActionEndpoint = when {
            // PerformActionInit always sets major to 1. With a PerformActionFeature of versionCode
            // 2, minor is 2 and this branch passes; with no such feature, minor is 0 and the else
            // branch runs.
            createConfigBuilder.performActionConfig.major >= 1 && createConfigBuilder.performActionConfig.minor >= 1 -> PerformActionEndpoint(
                createConfigBuilder.performActionConfig.handler,
                auth,
                logger
            )
            // Without a supported version the endpoint gets no handler and no auth.
            else -> PerformActionEndpoint(
                null,
                null,
                logger
            )
        }

        val propertyEndpoint = when {
            // When major or minor is below 1, the else branch runs, so the endpoint is built
            // without the config's handler.
            createConfigBuilder.propertyConfig.major >= 1 && createConfigBuilder.propertyConfig.minor >= 1 -> PropertyEndpoint(
                createConfigBuilder.propertyConfig.handler,
                auth,
                logger
            )
            // Without a supported version the endpoint gets no handler and no auth.
            else -> PropertyEndpoint(
                null,
                null,
                logger
            )
        }

        // The endpoints are passed in a fixed positional order, so that order must match
        // ClientConfig's constructor.
        return ClientConfig(
            logger, auth, taskInfoEndpoint, inventoryEndpoint, cancelEndpoint,
            applicationsEndpoint, appDetailsEndpoint, installEndpoint,
            performActionEndpoint, propertyEndpoint
        )
    }

    // Reads the value for this property from the JSON object, using the JsonField name if present.
    @Suppress("UNCHECKED_CAST")
    private fun KProperty1<AIDLVersion, *>.readValue(json: JSONObject): Any? {
        // A field annotated with JsonField("x") is read from key "x"; without the annotation, the
        // Kotlin property name is the key.
        val name = this@readValue.javaField?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value
            ?: this@readValue.name
        // Types are compared exactly, so a non-null Int and a nullable Int reach different
        // branches.
        val value = when (this@readValue.returnType) {
            // The org.json get methods throw JSONException when the key is missing or cannot be
            // coerced, so non-null properties are required.
            Boolean::class.createType() -> json.getBoolean(name)

            Int::class.createType() -> json.getInt(name)

            String::class.createType() -> json.getString(name)

            Double::class.createType() -> json.getDouble(name)

            Long::class.createType() -> json.getLong(name)

            // Nullable types go through the JsonUtils helpers instead of the throwing get methods.
            String::class.createType().withNullability(true) -> JsonUtils.getStringOrNull(json, name)

            Int::class.createType().withNullability(true) -> JsonUtils.getIntOrNull(json, name)

            Double::class.createType().withNullability(true) -> JsonUtils.getDoubleOrNull(json, name)

            Long::class.createType().withNullability(true) -> JsonUtils.getLongOrNull(json, name)

            Boolean::class.createType().withNullability(true) -> JsonUtils.getBooleanOrNull(json, name)

            else ->
                when {
                    PropertyTypeChecker.isAssignableProperty(this@readValue, List::class.java) -> {
                        // With no Java getter, genericType is null, the instanceof check fails,
                        // and the property reads as null.
                        val genericType = this@readValue.javaGetter?.genericReturnType
                        if (genericType is ParameterizedType) {
                            // The cast requires the list's element type to be a plain class.
                            val typeArgumentClass =
                                genericType.actualTypeArguments[0] as Class<*>
                            when {
                                // isAssignableFrom also accepts supertypes, so an element type of
                                // Any (java.lang.Object) takes this String branch first.
                                typeArgumentClass.isAssignableFrom(String::class.java) -> JsonUtils.getStringList(
                                    json,
                                    name
                                )
                                // Int::class.javaObjectType is java.lang.Integer, which is how the
                                // element type of a List<Int> appears through reflection.
                                typeArgumentClass.isAssignableFrom(Int::class.javaObjectType) -> JsonUtils.getIntList(
                                    json,
                                    name
                                )?.map { it.toInt() }
                                typeArgumentClass.isAssignableFrom(Long::class.javaObjectType) -> JsonUtils.getLongList(
                                    json,
                                    name
                                )?.map { it.toLong() }
                                else -> {
                                    val entry: MutableList<Any?> = mutableListOf()
                                    // optJSONArray gives null when the key is missing or its value
                                    // is not an array, and the property then reads as null.
                                    val array = json.optJSONArray(name)
                                    if (array != null) {
                                        val length = array.length()
                                        var i = 0
                                        // collectField adds the parsed element and returns the next index
                                        while (i < length) {
                                            // getJSONObject throws JSONException if an element is
                                            // not an object.
                                            i = PropertyCollector.collectField(
                                                typeArgumentClass,
                                                array.getJSONObject(i).toString(),
                                                entry,
                                                i,
                                                1
                                            )
                                        }
                                        // The result is a list of the elements collectField has
                                        // added.
                                        entry
                                    } else {
                                        null
                                    }
                                }
                            }
                        } else {
                            // A raw, non-parameterised List type yields null.
                            null
                        }
                    }
                    else -> if (!json.isNull(name)) {
                        // getJSONObject throws JSONException when the value is present but not an
                        // object.
                        val jsonString = json.getJSONObject(name).toString()
                        // The nested object is handed on as text, together with the property, so
                        // that PropertyReader can build its value.
                        PropertyReader.readPropertyValue(
                            this@readValue,
                            jsonString
                        )
                    } else {
                        null
                    }
                }
        }
        // The value is untyped here; the constructor call in parse checks it against the
        // parameter's type.
        return value
    }
}
