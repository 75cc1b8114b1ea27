/*
 * Parses a JSON dialog description into a title, a message and named buttons with scripts. If the
 * activity is not finishing, it records each button's script in the router under the button's
 * name. It then asks the router's dialog presenter to show the dialog, using those names as the
 * buttons. Malformed JSON is only logged, and no dialog is shown.
 */
package app.offer

import app.imagecache.getStringOrNull
import com.hyprmx.android.sdk.utility.HyprMXLog
import org.json.JSONException
import org.json.JSONObject

class ShowDialogAction(
    private val controller: BaseViewController,
    private val dialogData: String
) {
    suspend operator fun invoke() {
        HyprMXLog.d("showDialog")
        val dialogContent =
            try {
                val dialogJson = JSONObject(dialogData)
                val title = dialogJson.getStringOrNull("title")
                val message = dialogJson.getStringOrNull("message")
                val buttons =
                    dialogJson.optJSONArray("buttons")?.let { buttonArray ->
                        arrayListOf<DialogButton>().also {
                            (0 until buttonArray.length()).forEach { index ->
                                val button = buttonArray.getJSONObject(index)
                                it.add(DialogButton(button.getStringOrNull("name"), button.getStringOrNull("script")))
                            }
                        }
                    }
                DialogContent(title, message, buttons)
            } catch (e: JSONException) {
                HyprMXLog.e(e.message)
                // A JSON error ends the whole action here, so a dialog is never shown from partly
                // parsed data.
                return
            }
        if (!controller.activity.isFinishing) {
            with(controller.router) {
                when {
                    // A dialog appears only when there is a message and at least one button; any
                    // other content does nothing.
                    dialogContent.message != null && dialogContent.buttons?.isNotEmpty() == true -> {
                        dialogContent.buttons.forEach {
                            // Buttons without a name are skipped, and a repeated name overwrites
                            // the earlier script under that key.
                            buttonScripts[it.name ?: return@forEach] = it.script
                        }
                        (config as DialogPresenter).show(
                            controller.activity,
                            dialogContent.title,
                            dialogContent.message,
                            buttonScripts.keys.toList()
                        )
                    }
                }
            }
        }
    }
}
