package app.analytics

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.welsavel.ignite.cl.aidl.internal.models.AnalyticsEvent
import app.service.PropertyTypeChecker
import json.JsonField
import json.JsonUtils
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure

/**
 * Helper class to build and broadcast analytics events.
 *
 * This class is responsible for:
 * - Constructing [AnalyticsEvent] objects with appropriate context information
 * - Resolving the target broadcast receiver
 * - Serializing the event to JSON using reflection
 * - Sending the broadcast intent with the serialized event
 */
object AnalyticsBroadcaster {
    /**
     * Sends an analytics event via broadcast.
     *
     * This method:
     * 1. Builds an [AnalyticsEvent] with the given parameters and the client id from SharedPreferences
     * 2. Resolves the first broadcast receiver registered for the client data action
     * 3. Serializes the event properties to JSON
     * 4. Sends the broadcast intent with the event JSON
     *
     * @param context Context for resolving package names and SharedPreferences
     * @param event The type of analytics event
     * @param property Optional property string for additional event context
     */
    @JvmStatic
    @JvmOverloads
    fun sendEvent(context: Context, event: Int, property: String? = null) {
        val appContext = context.applicationContext
        val preferences = appContext.getSharedPreferences(
            "SERVICE_LAYER_SHARED_PREF",
            Context.MODE_PRIVATE
        )

        val packageName = context.packageName
        val clientId = if (preferences.contains("KEY_CLIENT_ID")) {
            preferences.getString("KEY_CLIENT_ID", "") ?: ""
        } else {
            ""
        }

        // Build the analytics event object that will be serialized to JSON
        val analyticsEvent = AnalyticsEvent(
            eventType = event,
            packageName = packageName,
            clientId = clientId,
            property = property
        )

        // Build the broadcast intent, addressed explicitly to the resolved receiver
        val intent = Intent().apply {
            action = "com.welsavel.ignite.service.action.CLIENT_DATA"
        }
        
        val broadcastIntent = Intent("com.welsavel.ignite.service.action.CLIENT_DATA")
        val receivers = context.packageManager.queryBroadcastReceivers(broadcastIntent, 0)
        val actualActivityInfo = receivers.firstOrNull()?.activityInfo ?: return
        intent.component = ComponentName(actualActivityInfo.packageName, actualActivityInfo.name)

        // Serialize the event properties via reflection
        val jsonObject = JSONObject()
        
        AnalyticsEvent::class.declaredMemberProperties.forEach { prop ->
            val value = prop.call(analyticsEvent)
            val jsonKey = prop.javaField?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value ?: prop.name
            
            when (prop.returnType) {
                Boolean::class.createType() -> jsonObject.put(jsonKey, value)
                Int::class.createType() -> jsonObject.put(jsonKey, value)
                String::class.createType() -> jsonObject.put(jsonKey, value)
                Double::class.createType() -> jsonObject.put(jsonKey, value)
                Long::class.createType() -> jsonObject.put(jsonKey, value)
                Boolean::class.createType().withNullability(true) -> jsonObject.put(jsonKey, value)
                String::class.createType().withNullability(true) -> jsonObject.put(jsonKey, value)
                Int::class.createType().withNullability(true) -> jsonObject.put(jsonKey, value)
                Double::class.createType().withNullability(true) -> jsonObject.put(jsonKey, value)
                Long::class.createType().withNullability(true) -> jsonObject.put(jsonKey, value)
                else -> {
                    if (PropertyTypeChecker.isAssignableProperty(prop, List::class.java)) {
                        val genericType = (prop.javaGetter)?.genericReturnType
                        if (genericType is ParameterizedType) {
                            val elementType = genericType.actualTypeArguments[0] as Class<*>
                            when {
                                elementType.isAssignableFrom(String::class.java) -> jsonObject.put(jsonKey, value)
                                elementType.isAssignableFrom(Int::class.java) -> jsonObject.put(jsonKey, value)
                                else -> jsonObject.put(jsonKey, value as List<*>)
                            }
                        }
                    } else if (value == null) {
                        jsonObject.put(jsonKey, JSONObject.NULL)
                    } else {
                        val fieldJson = JsonUtils.toJson(value, prop.returnType.jvmErasure)
                        jsonObject.put(jsonKey, fieldJson)
                    }
                }
            }
        }
        val eventDataJson: String = jsonObject.toString()

        // Add the serialized event JSON as an extra in the intent
        intent.putExtra("com.dt.ignite.service.extras.ANALYTICS_EVENT", eventDataJson)

        context.sendBroadcast(intent)
    }
}
