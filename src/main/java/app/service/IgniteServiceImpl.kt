/*
 * Adapts the IIgniteService interface onto the ServiceClient held in connection, which is the
 * class's only state. Query, connect and disconnect calls are passed straight to that client.
 * Every install overload reflects over the declared properties of RequestConfig and builds one
 * JSON object from them. It stores that JSON's text under the "requestConfig" key of a Bundle and
 * hands the package names to fetchApplicationData. Task, inventory, property and action calls take
 * an endpoint from the client, work out whether a session exists and let validateMetadata decide
 * whether a command is run through CommandRunner. version reads a reply from the client and
 * rebuilds a Version from its JSON; if that fails, it parses an Error instead and throws it.
 */
package app.service

import android.os.Bundle
import android.util.Log
import app.action.PerformActionCommand
import app.action.PerformActionParams
import app.forceclose.host.ServiceClient
import app.inventory.InventoryCommand
import app.inventory.InventoryParams
import app.install2.CommandRunner
import app.property.PropertyCommand
import app.property.PropertyParams
import app.task.TaskCancelCommand
import app.task.TaskCancelParams
import app.taskinfo.TaskInfoCommand
import app.taskinfo.TaskInfoParams
import com.welsavel.ignite.cl.aidl.IIgniteService
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.common.RequestConfig
import com.welsavel.ignite.cl.aidl.client.models.Version
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.exceptions.IgniteServiceSdkException
import com.welsavel.ignite.cl.aidl.internal.models.Data
import json.JsonField
import json.JsonUtils
import kotlin.reflect.full.createType
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure
import java.lang.reflect.ParameterizedType
import org.json.JSONException
import org.json.JSONObject

/**
 * The connection passed in is kept as the only field. Every method asks it for endpoints, session
 * state or data at the time of the call, so nothing is cached here between calls.
 */
class IgniteServiceImpl(val connection: ServiceClient): IIgniteService
{
    // The getApplicationDetails and getApplications overloads add no logic of their own. The
    // arguments, including a null callback, reach the client unchanged.
    override fun getApplicationDetails(data: String, callback: IResponseCallback?)
    {
        connection.getApplicationDetails(data, callback)
    }

    override fun getApplications(callback: IResponseCallback?)
    {
        connection.getApplications(callback)
    }

    // Serializes the RequestConfig properties into JSON and passes it under "requestConfig".
    @Throws(JSONException::class)
    override fun install(data: String,
                         config: RequestConfig)
    {
        // This overload takes no metadata Bundle, so a fresh one is created and the serialized
        // config becomes its only entry.
        val requestConfig = Bundle()
        // Collects one entry per RequestConfig property. Keys come from the property name or its
        // JsonField annotation.
        var jsonObject = JSONObject()

        // declaredMemberProperties lists only properties declared in RequestConfig itself, so
        // inherited properties are not serialized.
        val props = RequestConfig::class.declaredMemberProperties

        for (property in props)
        {
            // Reads the property through its getter on the given config. An exception thrown by a
            // getter leaves install before anything is sent.
            val value = property.call(config)

            // The Kotlin property name is the default JSON key. It is replaced only when an
            // annotation on the backing field supplies one.
            var key = property.name

            // javaField is null for a property without a backing field, such as one with a
            // computed getter, and then the annotation lookup is skipped.
            val field = property.javaField
            if (field != null)
            {
                // Only the first JsonField on the backing field counts. For example, a property
                // named timeout whose field carries JsonField with value "time_out" is written
                // under "time_out".
                val annotation = field.annotations?.filterIsInstance<JsonField>()?.firstOrNull()

                if (annotation != null)
                {
                    if (annotation.value != null)
                    {
                        key = annotation.value
                    }
                }
            }

            // returnType keeps nullability, so String and String? are different types. The checks
            // below therefore list both forms of each scalar.
            val type = property.returnType

            when
            {
                // Boolean, Int, String, Double and Long, nullable or not, are put as is.
                // JSONObject.put with a null value removes the key, so a null scalar leaves its
                // key out of the JSON rather than writing JSON null.
                type == Boolean::class.java.kotlin.createType() ||
                type == Int::class.java.kotlin.createType() ||
                type == String::class.createType() ||
                type == Double::class.java.kotlin.createType() ||
                type == Long::class.java.kotlin.createType() ||
                type == Boolean::class.java.kotlin.createType().withNullability(true) ||
                type == String::class.createType().withNullability(true) ||
                type == Int::class.java.kotlin.createType().withNullability(true) ||
                type == Double::class.java.kotlin.createType().withNullability(true) ||
                type == Long::class.java.kotlin.createType().withNullability(true) ->
                {
                    jsonObject.put(key, value)
                }

                // List-typed properties are detected through PropertyTypeChecker, with List as the
                // target class, before the generic fallback below can treat them as nested
                // objects.
                PropertyTypeChecker.isAssignableProperty(property, List::class.java) ->
                {
                    // The Java getter's generic return type still carries the element type. For
                    // example, List<String> gives a ParameterizedType whose argument is String. If
                    // there is no getter, or the type is not parameterized, no key is written for
                    // this property.
                    val genericType = property.javaGetter?.genericReturnType

                    if (genericType is ParameterizedType)
                    {
                        // Only the first type argument is read, because List has exactly one, and
                        // it is used as a Class.
                        val typeArg =
                                genericType.actualTypeArguments.first() as Class<*>

                        when
                        {
                            // isAssignableFrom is true when the element class is String or one of
                            // its supertypes. The list itself is then handed to put as is.
                            typeArg.isAssignableFrom(String::class.java) ->
                            {
                                jsonObject.put(key, value)
                            }

                            // The same direct put is used when the element class accepts
                            // Int::class.java, the primitive int class.
                            typeArg.isAssignableFrom(Int::class.java) ->
                            {
                                jsonObject.put(key, value)
                            }

                            else ->
                            {
                                // Any other element type goes through a cast to List<*>, which
                                // requires value to be a non-null list.
                                jsonObject.put(key, value as List<*>)
                            }
                        }
                    }
                }

                else ->
                {
                    // Every remaining type is treated as a nested object. A null value is written
                    // as JSONObject.NULL, so the key stays present with JSON null, unlike the
                    // scalar branch where a null drops the key.
                    if (value == null)
                    {
                        jsonObject.put(key, JSONObject.NULL)
                    }
                    else
                    {
                        // A non-null nested value is converted by JsonUtils.toJson, using the
                        // erased class of the declared property type.
                        jsonObject.put(key, JsonUtils.toJson(value, property.returnType.jvmErasure))
                    }
                }
            }
        }

        // The whole config travels as a single string under "requestConfig", so the receiver must
        // parse that string to read any field.
        requestConfig.putString("requestConfig", jsonObject.toString())

        // The single package name is wrapped in a one-element list. Naming the metadata argument
        // lets the callback parameter take its default, because this overload has none.
        connection.fetchApplicationData(listOf(data),
            metadata = requestConfig)
    }

    // Forwards the details query together with the caller's metadata Bundle.
    override fun getApplicationDetails(data: String,
                                       callback: IResponseCallback?,
                                       metadata: Bundle)
    {
        connection.getApplicationDetails(data, callback, metadata)
    }

    // Forwards the applications query with the caller's metadata Bundle.
    override fun getApplications(callback: IResponseCallback?,
                                 metadata: Bundle)
    {
        connection.getApplications(callback, metadata)
    }

    // Forwards the details query with both metadata and action Bundles, in that order.
    override fun getApplicationDetails(data: String,
                                       callback: IResponseCallback?,
                                       metadata: Bundle,
                                       action: Bundle)
    {
        connection.getApplicationDetails( data, callback, metadata, action )
    }

    // Forwards the applications query with metadata and action Bundles.
    override fun getApplications(callback: IResponseCallback?,
                                 metadata: Bundle,
                                 action: Bundle)
    {
        connection.getApplications( callback, metadata, action )
    }

    // Builds the same requestConfig JSON as the single-package install, but it also passes a
    // callback for the result.
    @Throws(JSONException::class)
    override fun install(data: String,
                         callback: IResponseCallback?,
                         config: RequestConfig)
    {
        // No metadata parameter here either, so the JSON text goes into a fresh Bundle that holds
        // nothing else.
        val requestConfig = Bundle()
        var jsonObject = JSONObject()

        // The property walk, key selection and type dispatch below follow the same rules as the
        // first install. A change to serialization has to be made in each overload to keep the
        // JSON identical across them.
        val props = RequestConfig::class.declaredMemberProperties

        for (property in props)
        {
            val value = property.call(config)

            var key = property.name

            val field = property.javaField
            if (field != null)
            {
                val annotation = field.annotations?.filterIsInstance<JsonField>()?.firstOrNull()

                if (annotation != null)
                {
                    if (annotation.value != null)
                    {
                        key = annotation.value
                    }
                }
            }

            // Compared against both the non-null and nullable forms of the supported scalars.
            val type = property.returnType

            when
            {
                type == Boolean::class.java.kotlin.createType() ||
                type == Int::class.java.kotlin.createType() ||
                type == String::class.createType() ||
                type == Double::class.java.kotlin.createType() ||
                type == Long::class.java.kotlin.createType() ||
                type == Boolean::class.java.kotlin.createType().withNullability(true) ||
                type == String::class.createType().withNullability(true) ||
                type == Int::class.java.kotlin.createType().withNullability(true) ||
                type == Double::class.java.kotlin.createType().withNullability(true) ||
                type == Long::class.java.kotlin.createType().withNullability(true) ->
                {
                    jsonObject.put(key, value)
                }

                // A list property whose getter lacks a parameterized return type produces no key
                // at all.
                PropertyTypeChecker.isAssignableProperty(property, List::class.java) ->
                {
                    val genericType = property.javaGetter?.genericReturnType

                    if (genericType is ParameterizedType)
                    {
                        val typeArg =
                                genericType.actualTypeArguments.first() as Class<*>

                        when
                        {
                            typeArg.isAssignableFrom(String::class.java) ->
                            {
                                jsonObject.put(key, value)
                            }

                            typeArg.isAssignableFrom(Int::class.java) ->
                            {
                                jsonObject.put(key, value)
                            }

                            else ->
                            {
                                jsonObject.put(key, value as List<*>)
                            }
                        }
                    }
                }

                else ->
                {
                    // Nested values get an explicit JSON null when unset, so the receiver sees the
                    // key either way.
                    if (value == null)
                    {
                        jsonObject.put(key, JSONObject.NULL)
                    }
                    else
                    {
                        jsonObject.put(key, JsonUtils.toJson(value, property.returnType.jvmErasure))
                    }
                }
            }
        }

        // Stored under the same "requestConfig" key that every install overload uses.
        requestConfig.putString("requestConfig", jsonObject.toString())

        // The callback is passed positionally, between the package list and the Bundle, so the
        // client can report the outcome to it.
        connection.fetchApplicationData(listOf(data),
            callback,
            requestConfig)
    }

    // This variant writes into the caller's metadata Bundle instead of creating a new one.
    @Throws(JSONException::class)
    override fun install(data: String,
                         callback: IResponseCallback?,
                         metadata: Bundle,
                         config: RequestConfig)
    {
        // No Bundle is created here. The serialized config is added to the metadata Bundle the
        // caller supplied.
        var jsonObject = JSONObject()

        // The properties come from the RequestConfig class, not from the runtime class of config,
        // so properties of a subclass are not serialized.
        val props = RequestConfig::class.declaredMemberProperties

        for (property in props)
        {
            val value = property.call(config)

            var key = property.name

            val field = property.javaField
            if (field != null)
            {
                val annotation = field.annotations?.filterIsInstance<JsonField>()?.firstOrNull()

                if (annotation != null)
                {
                    if (annotation.value != null)
                    {
                        key = annotation.value
                    }
                }
            }

            // The scalar list below decides whether a value is put directly or treated as a list
            // or nested object.
            val type = property.returnType

            when
            {
                type == Boolean::class.java.kotlin.createType() ||
                        type == Int::class.java.kotlin.createType() ||
                        type == String::class.createType() ||
                        type == Double::class.java.kotlin.createType() ||
                        type == Long::class.java.kotlin.createType() ||
                        type == Boolean::class.java.kotlin.createType().withNullability(true) ||
                        type == String::class.createType().withNullability(true) ||
                        type == Int::class.java.kotlin.createType().withNullability(true) ||
                        type == Double::class.java.kotlin.createType().withNullability(true) ||
                        type == Long::class.java.kotlin.createType().withNullability(true) ->
                {
                    jsonObject.put(key, value)
                }

                // For list properties, the element type read from the getter decides whether the
                // value is put directly or cast first.
                PropertyTypeChecker.isAssignableProperty(property, List::class.java) ->
                {
                    val genericType = property.javaGetter?.genericReturnType

                    if (genericType is ParameterizedType)
                    {
                        val typeArg =
                            genericType.actualTypeArguments.first() as Class<*>

                        when
                        {
                            typeArg.isAssignableFrom(String::class.java) ->
                            {
                                jsonObject.put(key, value)
                            }

                            typeArg.isAssignableFrom(Int::class.java) ->
                            {
                                jsonObject.put(key, value)
                            }

                            else ->
                            {
                                jsonObject.put(key, value as List<*>)
                            }
                        }
                    }
                }

                else ->
                {
                    // A null nested value becomes JSON null rather than a missing key.
                    if (value == null)
                    {
                        jsonObject.put(key, JSONObject.NULL)
                    }
                    else
                    {
                        jsonObject.put(key, JsonUtils.toJson(value, property.returnType.jvmErasure))
                    }
                }
            }
        }

        // putString adds to the caller's Bundle in place and replaces any "requestConfig" entry it
        // already had. The caller therefore sees this key after the call returns.
        metadata.putString("requestConfig", jsonObject.toString())

        // Sends the one package with the callback and the now-extended metadata.
        connection.fetchApplicationData(listOf(data), callback, metadata)
    }

    // Same as the metadata variant, plus an action Bundle that is passed through untouched.
    @Throws(JSONException::class)
    override fun install(data: String,
                         callback: IResponseCallback?,
                         metadata: Bundle,
                         action: Bundle,
                         config: RequestConfig)
    {
        // As in the metadata variant, the JSON is written into the caller's Bundle rather than a
        // new one.
        var jsonObject = JSONObject()

        val props = RequestConfig::class.declaredMemberProperties

        for (property in props)
        {
            val value = property.call(config)

            var key = property.name

            val field = property.javaField
            if (field != null)
            {
                val annotation = field.annotations?.filterIsInstance<JsonField>()?.firstOrNull()

                if (annotation != null)
                {
                    if (annotation.value != null)
                    {
                        key = annotation.value
                    }
                }
            }

            // Uses the same type dispatch as the other overloads, so each one produces the same
            // JSON from the same config.
            val type = property.returnType

            when
            {
                type == Boolean::class.java.kotlin.createType() ||
                        type == Int::class.java.kotlin.createType() ||
                        type == String::class.createType() ||
                        type == Double::class.java.kotlin.createType() ||
                        type == Long::class.java.kotlin.createType() ||
                        type == Boolean::class.java.kotlin.createType().withNullability(true) ||
                        type == String::class.createType().withNullability(true) ||
                        type == Int::class.java.kotlin.createType().withNullability(true) ||
                        type == Double::class.java.kotlin.createType().withNullability(true) ||
                        type == Long::class.java.kotlin.createType().withNullability(true) ->
                {
                    jsonObject.put(key, value)
                }

                PropertyTypeChecker.isAssignableProperty(property, List::class.java) ->
                {
                    val genericType = property.javaGetter?.genericReturnType

                    if (genericType is ParameterizedType)
                    {
                        val typeArg =
                            genericType.actualTypeArguments.first() as Class<*>

                        when
                        {
                            typeArg.isAssignableFrom(String::class.java) ->
                            {
                                jsonObject.put(key, value)
                            }

                            typeArg.isAssignableFrom(Int::class.java) ->
                            {
                                jsonObject.put(key, value)
                            }

                            else ->
                            {
                                jsonObject.put(key, value as List<*>)
                            }
                        }
                    }
                }

                else ->
                {
                    // Nested objects are converted only when non-null. Otherwise JSON null is
                    // stored.
                    if (value == null)
                    {
                        jsonObject.put(key, JSONObject.NULL)
                    }
                    else
                    {
                        jsonObject.put(key, JsonUtils.toJson(value, property.returnType.jvmErasure))
                    }
                }
            }
        }

        // Overwrites any earlier "requestConfig" entry in the caller's metadata.
        metadata.putString("requestConfig", jsonObject.toString())

        // The action Bundle goes to the client unchanged. Only metadata is modified by this
        // method.
        connection.fetchApplicationData( listOf( data ), callback, metadata, action )
    }

    // Array form of the install without a callback. It accepts several package names in one
    // request.
    @Throws(JSONException::class)
    override fun install(data: Array<String>,
                         config: RequestConfig)
    {
        // A fresh Bundle receives the config, because the caller gives none.
        val requestConfig = Bundle()
        var jsonObject = JSONObject()

        val props = RequestConfig::class.declaredMemberProperties

        for (property in props)
        {
            val value = property.call(config)

            var key = property.name

            val field = property.javaField
            if (field != null)
            {
                val annotation = field.annotations?.filterIsInstance<JsonField>()?.firstOrNull()

                if (annotation != null)
                {
                    if (annotation.value != null)
                    {
                        key = annotation.value
                    }
                }
            }

            // Scalars, lists and nested objects are told apart by the declared return type, not by
            // the runtime class of the value.
            val type = property.returnType

            when
            {
                type == Boolean::class.java.kotlin.createType() ||
                        type == Int::class.java.kotlin.createType() ||
                        type == String::class.createType() ||
                        type == Double::class.java.kotlin.createType() ||
                        type == Long::class.java.kotlin.createType() ||
                        type == Boolean::class.java.kotlin.createType().withNullability(true) ||
                        type == String::class.createType().withNullability(true) ||
                        type == Int::class.java.kotlin.createType().withNullability(true) ||
                        type == Double::class.java.kotlin.createType().withNullability(true) ||
                        type == Long::class.java.kotlin.createType().withNullability(true) ->
                {
                    jsonObject.put(key, value)
                }

                PropertyTypeChecker.isAssignableProperty(property, List::class.java) ->
                {
                    val genericType = property.javaGetter?.genericReturnType

                    if (genericType is ParameterizedType)
                    {
                        val typeArg =
                            genericType.actualTypeArguments.first() as Class<*>

                        when
                        {
                            typeArg.isAssignableFrom(String::class.java) ->
                            {
                                jsonObject.put(key, value)
                            }

                            typeArg.isAssignableFrom(Int::class.java) ->
                            {
                                jsonObject.put(key, value)
                            }

                            else ->
                            {
                                jsonObject.put(key, value as List<*>)
                            }
                        }
                    }
                }

                else ->
                {
                    // A null nested value is stored as JSONObject.NULL.
                    if (value == null)
                    {
                        jsonObject.put(key, JSONObject.NULL)
                    }
                    else
                    {
                        jsonObject.put(key, JsonUtils.toJson(value, property.returnType.jvmErasure))
                    }
                }
            }
        }

        // The one config applies to every package in the array.
        requestConfig.putString("requestConfig", jsonObject.toString())

        // toList keeps the array's order. An empty array becomes an empty list that is still sent
        // along with the config. Naming metadata skips the callback parameter.
        connection.fetchApplicationData(data.toList(),
            metadata = requestConfig)
    }

    // Array form with a callback. Here the callback comes first in the parameter list, unlike the
    // single-package overloads.
    @Throws(JSONException::class)
    override fun install(callback: IResponseCallback?,
                         data: Array<String>,
                         config: RequestConfig)
    {
        // Because no metadata is supplied, the config goes into a new Bundle.
        val requestConfig = Bundle()
        var jsonObject = JSONObject()

        val props = RequestConfig::class.declaredMemberProperties

        for (property in props)
        {
            val value = property.call(config)

            var key = property.name

            val field = property.javaField
            if (field != null)
            {
                val annotation = field.annotations?.filterIsInstance<JsonField>()?.firstOrNull()

                if (annotation != null)
                {
                    if (annotation.value != null)
                    {
                        key = annotation.value
                    }
                }
            }

            // Nullable and non-null scalar types are both matched below.
            val type = property.returnType

            when
            {
                type == Boolean::class.java.kotlin.createType() ||
                        type == Int::class.java.kotlin.createType() ||
                        type == String::class.createType() ||
                        type == Double::class.java.kotlin.createType() ||
                        type == Long::class.java.kotlin.createType() ||
                        type == Boolean::class.java.kotlin.createType().withNullability(true) ||
                        type == String::class.createType().withNullability(true) ||
                        type == Int::class.java.kotlin.createType().withNullability(true) ||
                        type == Double::class.java.kotlin.createType().withNullability(true) ||
                        type == Long::class.java.kotlin.createType().withNullability(true) ->
                {
                    jsonObject.put(key, value)
                }

                PropertyTypeChecker.isAssignableProperty(property, List::class.java) ->
                {
                    val genericType = property.javaGetter?.genericReturnType

                    if (genericType is ParameterizedType)
                    {
                        val typeArg =
                            genericType.actualTypeArguments.first() as Class<*>

                        when
                        {
                            typeArg.isAssignableFrom(String::class.java) ->
                            {
                                jsonObject.put(key, value)
                            }

                            typeArg.isAssignableFrom(Int::class.java) ->
                            {
                                jsonObject.put(key, value)
                            }

                            else ->
                            {
                                jsonObject.put(key, value as List<*>)
                            }
                        }
                    }
                }

                else ->
                {
                    // JSON null marks an unset nested value.
                    if (value == null)
                    {
                        jsonObject.put(key, JSONObject.NULL)
                    }
                    else
                    {
                        jsonObject.put(key, JsonUtils.toJson(value, property.returnType.jvmErasure))
                    }
                }
            }
        }

        // Placed under "requestConfig" in the new Bundle.
        requestConfig.putString("requestConfig", jsonObject.toString())

        // All package names share the callback and the Bundle holding the config.
        connection.fetchApplicationData(data.toList(),
            callback,
            requestConfig)
    }

    // Array form with a callback and caller metadata. The JSON is added to that metadata.
    @Throws(JSONException::class)
    override fun install(callback: IResponseCallback?,
                         metadata: Bundle,
                         data: Array<String>,
                         config: RequestConfig)
    {
        // The caller's metadata receives the entry, so no Bundle is created here.
        var jsonObject = JSONObject()

        val props = RequestConfig::class.declaredMemberProperties

        for (property in props)
        {
            val value = property.call(config)

            var key = property.name

            val field = property.javaField
            if (field != null)
            {
                val annotation = field.annotations?.filterIsInstance<JsonField>()?.firstOrNull()

                if (annotation != null)
                {
                    if (annotation.value != null)
                    {
                        key = annotation.value
                    }
                }
            }

            // The declared type, including nullability, drives the choice of branch.
            val type = property.returnType

            when
            {
                type == Boolean::class.java.kotlin.createType() ||
                        type == Int::class.java.kotlin.createType() ||
                        type == String::class.createType() ||
                        type == Double::class.java.kotlin.createType() ||
                        type == Long::class.java.kotlin.createType() ||
                        type == Boolean::class.java.kotlin.createType().withNullability(true) ||
                        type == String::class.createType().withNullability(true) ||
                        type == Int::class.java.kotlin.createType().withNullability(true) ||
                        type == Double::class.java.kotlin.createType().withNullability(true) ||
                        type == Long::class.java.kotlin.createType().withNullability(true) ->
                {
                    jsonObject.put(key, value)
                }

                PropertyTypeChecker.isAssignableProperty(property, List::class.java) ->
                {
                    val genericType = property.javaGetter?.genericReturnType

                    if (genericType is ParameterizedType)
                    {
                        val typeArg =
                            genericType.actualTypeArguments.first() as Class<*>

                        when
                        {
                            typeArg.isAssignableFrom(String::class.java) ->
                            {
                                jsonObject.put(key, value)
                            }

                            typeArg.isAssignableFrom(Int::class.java) ->
                            {
                                jsonObject.put(key, value)
                            }

                            else ->
                            {
                                jsonObject.put(key, value as List<*>)
                            }
                        }
                    }
                }

                else ->
                {
                    // Unset nested objects are written as JSON null.
                    if (value == null)
                    {
                        jsonObject.put(key, JSONObject.NULL)
                    }
                    else
                    {
                        jsonObject.put(key, JsonUtils.toJson(value, property.returnType.jvmErasure))
                    }
                }
            }
        }

        // Modifies the caller's metadata in place and replaces any existing "requestConfig".
        metadata.putString("requestConfig", jsonObject.toString())

        // The package list keeps the array order and shares one callback and one metadata Bundle.
        connection.fetchApplicationData( data.toList(), callback, metadata )
    }

    // The fullest array form: callback, metadata, action and packages, with the config serialized
    // into metadata.
    @Throws(JSONException::class)
    override fun install(callback: IResponseCallback?,
                         metadata: Bundle,
                         action: Bundle,
                         data: Array<String>,
                         config: RequestConfig)
    {
        // Serialized into the caller's metadata, as in the other overloads that take one.
        var jsonObject = JSONObject()

        val props = RequestConfig::class.declaredMemberProperties

        for (property in props)
        {
            val value = property.call(config)

            var key = property.name

            val field = property.javaField
            if (field != null)
            {
                val annotation = field.annotations?.filterIsInstance<JsonField>()?.firstOrNull()

                if (annotation != null)
                {
                    if (annotation.value != null)
                    {
                        key = annotation.value
                    }
                }
            }

            // Scalars go in directly, lists by element type, anything else through JsonUtils.
            val type = property.returnType

            when
            {
                type == Boolean::class.java.kotlin.createType() ||
                        type == Int::class.java.kotlin.createType() ||
                        type == String::class.createType() ||
                        type == Double::class.java.kotlin.createType() ||
                        type == Long::class.java.kotlin.createType() ||
                        type == Boolean::class.java.kotlin.createType().withNullability(true) ||
                        type == String::class.createType().withNullability(true) ||
                        type == Int::class.java.kotlin.createType().withNullability(true) ||
                        type == Double::class.java.kotlin.createType().withNullability(true) ||
                        type == Long::class.java.kotlin.createType().withNullability(true) ->
                {
                    jsonObject.put(key, value)
                }

                PropertyTypeChecker.isAssignableProperty(property, List::class.java) ->
                {
                    val genericType = property.javaGetter?.genericReturnType

                    if (genericType is ParameterizedType)
                    {
                        val typeArg =
                            genericType.actualTypeArguments.first() as Class<*>

                        when
                        {
                            typeArg.isAssignableFrom(String::class.java) ->
                            {
                                jsonObject.put(key, value)
                            }

                            typeArg.isAssignableFrom(Int::class.java) ->
                            {
                                jsonObject.put(key, value)
                            }

                            else ->
                            {
                                jsonObject.put(key, value as List<*>)
                            }
                        }
                    }
                }

                else ->
                {
                    // A null nested value is stored as JSONObject.NULL.
                    if (value == null)
                    {
                        jsonObject.put(key, JSONObject.NULL)
                    }
                    else
                    {
                        jsonObject.put(key, JsonUtils.toJson(value, property.returnType.jvmErasure))
                    }
                }
            }
        }

        // After this line, the caller's metadata also carries the serialized config.
        metadata.putString("requestConfig", jsonObject.toString())

        // action is forwarded unchanged, after metadata, matching the client's parameter order.
        connection.fetchApplicationData( data.toList(), callback, metadata, action )
    }

    // Has no callback, so nothing reports the outcome back to the caller. The command runs only
    // when validateMetadata accepts the call for this taskId.
    override fun cancelTask(taskId: String,
                            metadata: Bundle)
    {
        // The cancel endpoint comes from the client and supplies the logger and the client used
        // below.
        val endpoint = connection.taskCancelEndpoint
        val params = TaskCancelParams(taskId, metadata)

        val client = endpoint.client
        // A session counts only when the endpoint has a client and that client reports hasSession.
        // A null client gives false without calling anything.
        val connected = client != null && client.hasSession()

        // validateMetadata receives the session flag, the metadata, the taskId and a label for
        // debug logging. Its result alone decides whether the command is built.
        if (endpoint.validateMetadata(connected, metadata, taskId = taskId, loggerDebugMessage = "cancelTask():") && taskId != null)
        {
            // Unit is passed as the first argument, with the endpoint's logger and a
            // TaskCancelCommand holding the endpoint, the params and the task id.
            CommandRunner.runCommand(Unit, endpoint.logger, TaskCancelCommand(endpoint, params, taskId))
        }
    }

    // Connection setup is left entirely to the client. The callback is handed over unchanged.
    override fun connect(callback: IConnectionCallback)
    {
        connection.connect(callback)
    }

    // Disconnection is also delegated. A null callback is passed through as is.
    override fun disconnect(callback: IConnectionCallback?)
    {
        connection.disconnect(callback)
    }

    // Params are built before validation, but they reach the command only if validateMetadata
    // returns true.
    override fun getInventory(callback: IResponseCallback?,
                              metadata: Bundle,
                              action: Bundle)
    {
        val endpoint = connection.inventoryEndpoint
        val params = InventoryParams(callback, metadata, action)

        val client = endpoint.client

        // Here the callback is given to validateMetadata together with the metadata and the
        // session flag.
        if (endpoint.validateMetadata(client != null && client.hasSession(), metadata, callback, loggerDebugMessage = "getInventory():"))
        {
            // Runs the inventory command with the endpoint's logger and the params built above.
            CommandRunner.runCommand(Unit, endpoint.logger, InventoryCommand(endpoint, params))
        }
    }

    // Unlike the inventory and task calls, this one first checks that the endpoint has a service
    // connection or a client at all.
    override fun getProperty(data: String,
                             metadata: Bundle,
                             action: Bundle,
                             callback: IResponseCallback?)
    {
        val endpoint = connection.propertyEndpoint
        val params = PropertyParams(data, metadata, action, callback)

        // Neither a service nor a client is available: report the method as unsupported.
        if (endpoint.connection == null && endpoint.client == null)
        {
            // Logged only when the endpoint has a logger. The level argument is passed through to
            // that logger.
            endpoint.logger?.log("DefaultPropertyEndpoint: Requested method not available in this version", 2)

            // The caller learns about the missing method through onError with an Error of code 1
            // and the same text as the log. A null callback gets nothing.
            callback?.onError(Error(1, "Requested method not available in this version", null, null))
        }
        else
        {
            // Reached only when at least one of the endpoint's connection and client exists. If
            // only the connection exists, the session flag below is false.
            val client = endpoint.client

            // The debug label given here is "getProperties():".
            if (endpoint.validateMetadata(client != null && client.hasSession(), metadata, callback, loggerDebugMessage = "getProperties():"))
            {
                // Runs the property command with the data, metadata, action and callback bundled
                // in params.
                CommandRunner.runCommand(Unit, endpoint.logger, PropertyCommand(endpoint, params))
            }
        }
    }

    // Differs from cancelTask in that the callback is passed both to validation and, inside
    // params, to the command.
    override fun getTaskInfo(taskId: String,
                             callback: IResponseCallback?,
                             metadata: Bundle)
    {
        val endpoint = connection.taskInfoEndpoint
        val params = TaskInfoParams(taskId, callback, metadata)

        val client = endpoint.client
        // A missing client counts as no session.
        val connected = client != null && client.hasSession()

        // Arguments go to validateMetadata in the order session flag, metadata, callback, taskId,
        // label.
        if (endpoint.validateMetadata(connected, metadata, callback, taskId, "getTaskInfo():") && taskId != null)
        {
            // Runs TaskInfoCommand with the endpoint, the task id and the params.
            CommandRunner.runCommand(Unit, endpoint.logger, TaskInfoCommand(endpoint, taskId, params))
        }
    }

    // Reports the client's own view of the connection. version relies on the same check.
    override fun isConnected(): Boolean
    {
        return connection.isConnected()
    }

    // Follows the same pattern as getProperty: report a missing method first, then validate and
    // run.
    override fun performAction(packageName: String,
                               actionType: String,
                               metadata: Bundle,
                               callback: IResponseCallback?)
    {
        val endpoint = connection.performActionEndpoint
        val params = PerformActionParams(packageName, actionType, metadata, callback)

        // Neither a service nor a client is available: report the method as unsupported.
        if (endpoint.connection == null && endpoint.client == null)
        {
            // Logged only when the endpoint has a logger.
            endpoint.logger?.log("DefaultPerformActionEndpoint: Requested method not available in this version", 2)

            // Reports Error code 1 to the callback, if there is one, and returns without running a
            // command.
            callback?.onError(Error(1, "Requested method not available in this version", null, null))
        }
        else
        {
            val client = endpoint.client
            // hasSession is read only when a client exists, and a null client counts as false.
            val connected = client?.hasSession() ?: false

            val bundle = Bundle()
            bundle.putString("com.welsavel.ignite.service.extras.SDK_VERSION_NAME", "4.1.3")

            // The command runs only when validation passes for the session flag and metadata.
            if (endpoint.validateMetadata(connected, metadata, callback, loggerDebugMessage = "performAction():"))
            {
                CommandRunner.runCommand(Unit, endpoint.logger, PerformActionCommand(endpoint, params))
            }
        }
    }

    // Builds a Version from the service reply via its primary constructor; on failure the reply is read as an Error.
    @Throws(IgniteServiceSdkException::class, JSONException::class)
    override fun version(): Version?
    {
        // Read once, so the log and the return below agree.
        val connected = connection.isConnected()

        // Logs under the "[Ignite Services SDK]" tag before returning null.
        if (!connected) Log.e("[Ignite Services SDK]", "Ignite Service is not connected")

        if (!connected) return null

        // A null reply from readVersion also gives null.
        val json = connection.readVersion() ?: return null

        // Data.fromJson unwraps the reply, and jsonData holds the payload that is parsed below.
        val data = Data.fromJson(json)

        try
        {
            // A payload that is not a JSON object throws here and again at the same parse in the
            // catch block, so that JSONException leaves version.
            val jsonObject = JSONObject(data.jsonData)

            // memberProperties also includes inherited properties, unlike the
            // declaredMemberProperties used by install.
            val props = Version::class.memberProperties

            // Builds one argument per primary-constructor parameter, in parameter order, by
            // finding the property with the same name. A parameter with no matching property gets
            // null.
            val args = Version::class.primaryConstructor?.parameters?.map { parameter ->
                val property = props.find { it.name == parameter.name }

                if (property != null)
                {
                    // Keys are resolved as in install: the property name, unless the backing field
                    // has a JsonField with a value.
                    var key = property.name

                    val field = property.javaField
                    if (field != null)
                    {
                        val annotation = field.annotations?.filterIsInstance<JsonField>()?.firstOrNull()

                        if (annotation != null)
                        {
                            if (annotation.value != null)
                            {
                                key = annotation.value
                            }
                        }
                    }

                    // The declared type picks the reader. Non-null scalars use the strict getters,
                    // and nullable ones use the JsonUtils OrNull helpers.
                    val type = property.returnType

                    when
                    {
                        // The strict getters throw JSONException when the key is missing or its
                        // value does not fit. That moves control to the catch block, which reads
                        // the payload as an Error.
                        type == Boolean::class.java.kotlin.createType() -> jsonObject.getBoolean(key)
                        type == Int::class.java.kotlin.createType() -> jsonObject.getInt(key)
                        type == String::class.createType() -> jsonObject.getString(key)
                        type == Double::class.java.kotlin.createType() -> jsonObject.getDouble(key)
                        type == Long::class.java.kotlin.createType() -> jsonObject.getLong(key)
                        // Nullable scalars are read through JsonUtils helpers that return null as
                        // their result.
                        type == String::class.createType().withNullability(true) ->
                            JsonUtils.getStringOrNull(jsonObject, key)
                        type == Int::class.java.kotlin.createType().withNullability(true) ->
                            JsonUtils.getIntOrNull(jsonObject, key)
                        type == Double::class.java.kotlin.createType().withNullability(true) ->
                            JsonUtils.getDoubleOrNull(jsonObject, key)
                        type == Long::class.java.kotlin.createType().withNullability(true) ->
                            JsonUtils.getLongOrNull(jsonObject, key)
                        type == Boolean::class.java.kotlin.createType().withNullability(true) ->
                            JsonUtils.getBooleanOrNull(jsonObject, key)

                        // Here a list is recognised when the erased declared class accepts List,
                        // so declared types such as List or Collection take this branch.
                        property.returnType.jvmErasure.java.isAssignableFrom(List::class.java) ->
                        {
                            val genericType = property.javaGetter?.genericReturnType

                            if (genericType is ParameterizedType)
                            {
                                // The first type argument selects how the elements are read.
                                val typeArg = genericType.actualTypeArguments.first() as Class<*>

                                when
                                {
                                    typeArg.isAssignableFrom(String::class.java) ->
                                        JsonUtils.getStringList(jsonObject, key)
                                    // javaObjectType is java.lang.Integer, the class a generic
                                    // argument uses. Each element from getIntList is converted
                                    // with toInt.
                                    typeArg.isAssignableFrom(Int::class.javaObjectType) ->
                                        JsonUtils.getIntList(jsonObject, key)?.map { it.toInt() }
                                    // Long elements are read with getLongList and converted with
                                    // toLong.
                                    typeArg.isAssignableFrom(Long::class.javaObjectType) ->
                                        JsonUtils.getLongList(jsonObject, key)?.map { it.toLong() }
                                    else ->
                                    {
                                        // For other element types, each array entry must be a JSON
                                        // object, which is rebuilt by JsonUtils.fromJson as the
                                        // element class. The elements are collected in array
                                        // order.
                                        val list = ArrayList<Any?>()
                                        // optJSONArray gives null when the key is absent or its
                                        // value is not an array, and the argument is then null.
                                        val array = jsonObject.optJSONArray(key)

                                        if (array == null)
                                        {
                                            null
                                        }
                                        else
                                        {
                                            for (i in 0 until array.length())
                                            {
                                                // getJSONObject throws for an entry that is not an
                                                // object, which sends the whole parse to the catch
                                                // block.
                                                list.add(JsonUtils.fromJson(array.getJSONObject(i).toString(), typeArg.kotlin))
                                            }
                                            list
                                        }
                                    }
                                }
                            }
                            else
                            {
                                // A getter without a parameterized return type gives a null
                                // argument.
                                null
                            }
                        }

                        // Any other declared type is parsed as a nested object when the key holds
                        // a value. isNull is true for both a missing key and JSON null, and either
                        // gives null.
                        !jsonObject.isNull(key) ->
                            JsonUtils.fromJson(jsonObject.getJSONObject(key).toString(), property.returnType.jvmErasure)

                        else -> null
                    }
                }
                else
                {
                    null
                }
            }?.toTypedArray()

            // The arguments are spread into the primary constructor. With no primary constructor,
            // the call yields null and a JSONException is thrown, which the catch block below
            // handles.
            return Version::class.primaryConstructor?.call(*(args ?: emptyArray<Any?>()))
                ?: throw JSONException("Unable to parse json")
        }
        catch (e: Exception)
        {
            // Catches any exception from the Version parse, including one raised by the
            // constructor, and reads the same payload as an Error.
            val jsonObject = JSONObject(data.jsonData)

            // Error is rebuilt with the same name-matching and key rules that were used for
            // Version.
            val props = Error::class.memberProperties

            // The arguments follow Error's primary-constructor order, and a parameter with no
            // matching property gets null.
            val args = Error::class.primaryConstructor?.parameters?.map { parameter ->
                val property = props.find { it.name == parameter.name }

                if (property != null)
                {
                    var key = property.name

                    val field = property.javaField
                    if (field != null)
                    {
                        val annotation = field.annotations?.filterIsInstance<JsonField>()?.firstOrNull()

                        if (annotation != null)
                        {
                            if (annotation.value != null)
                            {
                                key = annotation.value
                            }
                        }
                    }

                    // Non-null scalars are read strictly. An exception here is not caught again
                    // and leaves version.
                    val type = property.returnType

                    when
                    {
                        // A missing key for a non-null scalar throws JSONException out of version.
                        type == Boolean::class.java.kotlin.createType() -> jsonObject.getBoolean(key)
                        type == Int::class.java.kotlin.createType() -> jsonObject.getInt(key)
                        type == String::class.createType() -> jsonObject.getString(key)
                        type == Double::class.java.kotlin.createType() -> jsonObject.getDouble(key)
                        type == Long::class.java.kotlin.createType() -> jsonObject.getLong(key)
                        // Nullable fields of Error are filled through the JsonUtils OrNull
                        // helpers.
                        type == String::class.createType().withNullability(true) ->
                            JsonUtils.getStringOrNull(jsonObject, key)
                        type == Int::class.java.kotlin.createType().withNullability(true) ->
                            JsonUtils.getIntOrNull(jsonObject, key)
                        type == Double::class.java.kotlin.createType().withNullability(true) ->
                            JsonUtils.getDoubleOrNull(jsonObject, key)
                        type == Long::class.java.kotlin.createType().withNullability(true) ->
                            JsonUtils.getLongOrNull(jsonObject, key)
                        type == Boolean::class.java.kotlin.createType().withNullability(true) ->
                            JsonUtils.getBooleanOrNull(jsonObject, key)

                        // Unlike the Version branch, lists are detected here with
                        // PropertyTypeChecker.
                        PropertyTypeChecker.isAssignableProperty(property, List::class.java) ->
                        {
                            val genericType = property.javaGetter?.genericReturnType

                            if (genericType is ParameterizedType)
                            {
                                // The element class chooses among string, Int, Long and object
                                // lists.
                                val typeArg = genericType.actualTypeArguments.first() as Class<*>

                                when
                                {
                                    typeArg.isAssignableFrom(String::class.java) ->
                                        JsonUtils.getStringList(jsonObject, key)
                                    // Integer elements from getIntList are converted with toInt.
                                    typeArg.isAssignableFrom(Int::class.javaObjectType) ->
                                        JsonUtils.getIntList(jsonObject, key)?.map { it.toInt() }
                                    typeArg.isAssignableFrom(Long::class.javaObjectType) ->
                                        JsonUtils.getLongList(jsonObject, key)?.map { it.toLong() }
                                    else ->
                                    {
                                        // Object elements are rebuilt one by one from the JSON
                                        // array, and a missing array gives null.
                                        val list = ArrayList<Any?>()
                                        val array = jsonObject.optJSONArray(key)

                                        if (array == null)
                                        {
                                            null
                                        }
                                        else
                                        {
                                            for (i in 0 until array.length())
                                            {
                                                list.add(JsonUtils.fromJson(array.getJSONObject(i).toString(), typeArg.kotlin))
                                            }
                                            list
                                        }
                                    }
                                }
                            }
                            else
                            {
                                // No parameterized getter type gives a null argument.
                                null
                            }
                        }

                        // The null test comes before the nested read, so a missing or JSON-null
                        // key gives null instead of making getJSONObject throw.
                        jsonObject.isNull(key) -> null

                        else ->
                            JsonUtils.fromJson(jsonObject.getJSONObject(key).toString(), property.returnType.jvmErasure)
                    }
                }
                else
                {
                    null
                }
            }?.toTypedArray()

            // If no Error can be built, a JSONException with "Unable to parse json" leaves
            // version.
            val error = Error::class.primaryConstructor?.call(*(args ?: emptyArray<Any?>()))
                ?: throw JSONException("Unable to parse json")

            // The message is the code and message joined by " - ". For example, code 1 with
            // "Requested method not available in this version" becomes "1 - Requested method not
            // available in this version".
            throw IgniteServiceSdkException("${error.code} - ${error.message}")
        }
    }
}
