package admon.mediation

import android.app.Activity
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import listeners.AudioMediationListener
import listeners.FeatureListeners
import listeners.MediationListeners
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections

/**
 * For tests: the game's side of the ad SDK, as app/notif/AdmonBridge plays it. It starts the SDK
 * the way AdmonBridge.init does (activity, the three listeners, AdmonMediation.initialize with the
 * game's settings) and records what the SDK reports to the game. The SDK's servers (config,
 * tracking) are a local one. The SDK is a process-wide singleton: a test class that starts it runs
 * in a Robolectric sandbox of its own (a distinct @Config(instrumentedPackages)), as a new process.
 */
object AdmonTestApp {
    /** Listener calls, as "name[args]", in order. */
    val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /** Requests the local server got, as "METHOD path body". */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /** The game's runtimes and experiment variants, read by the SDK through its settings. */
    val runtimes: MutableMap<String, String> = mutableMapOf()
    val variants: MutableMap<String, Int> = mutableMapOf()
    /** The game's answer to a tracking sync, given the request's first track id. */
    var trackingReply: (firstTrackId: String, count: Int) -> String = { id, count ->
        // lastSync: the server's mark of what it has, here the next track id it expects.
        """{"s":"true","a":"sync","d":{"savedCount":$count,"trackId":$id,"lastSync":${id.toInt() + count}}}"""
    }
    var adsOnInactivity = false
    /** The game's MAX config (config.json), as its config server gives it. */
    var config = """{"maxAds":[{"interstitial":{},"video":{},"banner":{},"appOpen":{}}]}"""
    var multiMediation = false
    var testMode = false
    var email = ""
    var automation = false
    /** What a previous session left for this one (files, settings), set up once the activity is known. */
    var previousSession: () -> Unit = {}
    lateinit var activity: Activity

    private val server: HttpServer by lazy {
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
                requests.add(ex.requestMethod + " " + ex.requestURI + " " + URLDecoder.decode(body, "UTF-8"))
                val reply = when {
                    ex.requestURI.path.endsWith("/config.json") -> config
                    ex.requestURI.path.endsWith("/tracking/rest") -> {
                        val tr = Regex("\"tr\":\"([^\"]*)\"").find(URLDecoder.decode(body, "UTF-8"))?.groupValues?.get(1) ?: ""
                        val tid = Regex("\"tid\":\"([^\"]*)\"").find(URLDecoder.decode(body, "UTF-8"))?.groupValues?.get(1) ?: "0"
                        trackingReply(tid, tr.count { it == '^' })
                    }
                    else -> ""
                }.toByteArray()
                ex.sendResponseHeaders(200, reply.size.toLong())
                ex.responseBody.use { it.write(reply) }
            }
            start()
        }
    }

    val settings = object : AppSettings() {
        override fun getRuntime(key: String): String = runtimes[key] ?: ""
        override fun gameId(): Int = 39
        override fun trackingId(): String = "tracking-1"
        override fun syncId(): String = "sync-1"
        override fun userHashParams(): String = ""
        override fun installTimestamp(): Long = 1700000000
        override fun purchaseTimestamp(): Long = -1
        override fun totalIAPAmount(): Double = 0.0
        override fun isSubscriber(): Boolean = false
        override fun hasConsent(): Boolean = true
        override fun walletBalance(): Int = 0
        override fun getExperimentVariant(category: String): Int = variants[category] ?: 0
        override fun trackCounter(
            eventId: String, subEventId: String, action: String, level: String, level2: String,
            level3: String, level4: String, level5: String, extras: String
        ) {
            events.add("trackCounter[$eventId, $subEventId, $action, $level]")
        }
        override fun logException(exception: Exception) {
            events.add("logException[$exception]")
        }
        // The switches AdmonBridge's settings turn on.
        override fun featureMultipleBannerCachingEnabled() = true
        override fun featureSelectiveInitEnabled() = true
        override fun featureForceClose() = true
        override fun featureITCachingV3Enabled() = true
        override fun featureEarlyCohortEnabled() = true
        override fun featureUIDIntegration() = true
        override fun featureRVCachingEnabled() = true
        override fun featurePriceCeilingBannerEnabled() = true
        override fun featureAdsOnInactivityEnabled() = adsOnInactivity
        override fun featureBelvaVoEnabled() = multiMediation
        override fun testMode() = testMode
        override fun userEmail() = email
        override fun automationEnabled() = automation
    }

    private val listener = java.lang.reflect.Proxy.newProxyInstance(
        AdmonTestApp::class.java.classLoader,
        arrayOf(MediationListeners::class.java, FeatureListeners::class.java, AudioMediationListener::class.java)
    ) { _, method, args ->
        events.add(method.name + (args?.joinToString(", ", "[", "]") ?: ""))
        if (method.returnType == Boolean::class.javaPrimitiveType) false else null
    }

    internal val mediation: AdmonMediation get() = AdmonMediation.getInstance()

    /** Starts the SDK once in this process, as AdmonBridge.init does, and waits for its start. */
    fun start(): AdmonTestApp {
        if (mediation.isInitialized) return this
        System.setProperty("admon.config.server", "http://127.0.0.1:${server.address.port}")
        System.setProperty("admon.tracking.server", "http://127.0.0.1:${server.address.port}")
        System.setProperty("admon.adunits.server", "http://127.0.0.1:${server.address.port}")
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityHolder.setActivity(activity)
        ActivityHolder.setActivityClass(Activity::class.java)
        previousSession()
        mediation.setCallbacks(
            listener as MediationListeners, listener as FeatureListeners, listener as AudioMediationListener
        )
        mediation.initialize(settings)
        check(waitFor { has("onInitialized") }) { "the ad SDK did not start: $events" }
        return this
    }

    fun has(event: String): Boolean = synchronized(events) { events.any { it.startsWith(event) } }

    fun count(event: String): Int = synchronized(events) { events.count { it.startsWith(event) } }

    /** Runs the main looper until cond holds or the time is up. */
    fun waitFor(millis: Long = 60000, cond: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return true
            Thread.sleep(20)
        }
        return cond()
    }
}
