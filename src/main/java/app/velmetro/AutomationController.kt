/*
 * Runs a local automation HTTP endpoint and routes its requests into AutomationData. initialize
 * returns early unless both automationEnabled() and testMode() are true and the build number is
 * odd. Otherwise it creates an AutomationHttpServer with itself as the RequestHandler, sets
 * automationRunning, and seeds automation_data.json. The server calls handleRequest for every
 * request, and that method returns false until the flag is set.
 */
package app.velmetro

import admon.mediation.AdmonMediation
import app.velmetro.AutomationData as AdmonSdk
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import app.net2.FileAccess
import app.net2.Logger2

/**
 * Starts the automation HTTP server on test builds with automation enabled
 * and dispatches the requests it receives.
 */
class AutomationController : RequestHandler {
    /**
     * Only initialize sets this to true, and nothing in this class resets it. It gates both
     * setupAutomationFile and handleRequest.
     */
    private var automationRunning = false

    /**
     * A blank file is treated as an empty object, and an empty object, whether blank or "{}", is
     * rewritten as "{}". Malformed JSON, or JSON that is not an object, makes parsing or
     * jsonObject throw, and that is only logged.
     */
    fun setupAutomationFile() {
        if (!automationRunning) {
            Logger2.d("Automation:", "not able to setup file as automation is not running")
            return
        }
        try {
            val fileAccess = FileAccess
            val fileData = fileAccess.readFile("automation_data.json")
            val storedConfig = if (fileData.isBlank()) {
                buildJsonObject { }
            } else {
                Json.parseToJsonElement(fileData).jsonObject
            }
            if (storedConfig.isEmpty()) {
                val configToSave = buildJsonObject { }
                Logger2.d("Automation:", "Automation: saved to local storage")
                fileAccess.writeFile("automation_data.json", configToSave.toString())
            } else {
                Logger2.d("Automation:", "Automation: storage already present data = $storedConfig")
            }
        } catch (e: Exception) {
            Logger2.e("Automation:", "exception while update user details status", e)
        }
    }

    fun getIsAutomationRunning(): Boolean {
        return automationRunning
    }

    /**
     * Any URI not listed returns false, and "/userExperiment" and "/userRuntime" go to the same
     * AutomationData method.
     */
    override fun handleRequest(uri: String, postData: String): Boolean {
        var result = false
        if (!automationRunning) {
            Logger2.d("Automation:", "httpServer: automation is not running returning")
            return result
        }
        Logger2.d("Automation:", "httpServer: uri at automationcontroller = $uri")
        when (uri) {
            "/userExperiment" -> result = AdmonSdk.getInstance().updateRuntimeAndExperimentData(postData)
            "/userRuntime" -> result = AdmonSdk.getInstance().updateRuntimeAndExperimentData(postData)
            "/userLevel" -> result = AdmonSdk.getInstance().updateUserLevelData(postData)
            "/showDebugger" -> {
                // This always reports true once the debugger call returns without throwing.
                AdmonMediation.getInstance().mediation.showMediationDebugger()
                result = true
            }
            "/Actions" -> result = AdmonSdk.getInstance().handleActions(postData)
            "/sessionLevelConfig" -> result = AdmonSdk.getInstance().saveSessionLevelConfig(postData)
        }
        return result
    }

    fun initialize() {
        if (!(AdmonMediation.getInstance().admonConfig.automationEnabled() && AdmonMediation.getInstance().admonConfig.testMode())) {
            Logger2.d("Automation:", "httpServer: automationEnabled ${AdmonMediation.getInstance().admonConfig.automationEnabled()}")
            Logger2.d("Automation:", "httpServer: testMode ${AdmonMediation.getInstance().admonConfig.testMode()}")
            return
        }
        // Automation only runs on odd build numbers.
        val runningOnEvenBuild = AdmonMediation.getInstance().applicationData.buildNumber % 2 == 0
        if (runningOnEvenBuild) {
            Logger2.d(
                "Automation:",
                "httpServer: buildNumber is even hence returning buildnum = ${AdmonMediation.getInstance().applicationData.buildNumber}"
            )
            return
        }
        Logger2.d("Automation:", "setting up automation file")
        // The system property "admon.automation.port" moves the server off 8080 (for runs and tests).
        AutomationHttpServer(
            Integer.getInteger("admon.automation.port", 8080),
            this
        )
        // Requests that arrive between server start and this assignment are answered false.
        automationRunning = true
        Logger2.d("Automation:", "automation set to true")
        // This must follow the flag assignment, because setupAutomationFile returns early while
        // automationRunning is false.
        setupAutomationFile()
    }
}
